// Stand-in for the platform's ResManager: returns the given (zh_CN) text with {0}, {1}... replaced by the arguments; no translation tables.
package kd.bos.dataentity.resource;

import kd.bos.dataentity.entity.LocaleString;

public final class ResManager {
    private ResManager() {
    }

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        if (text == null || args == null) {
            return text;
        }
        String result = text;
        for (int i = 0; i < args.length; i++) {
            result = result.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return result;
    }

    /** Without a resource table the resource id itself is the text. */
    public static String getKDString(String resourceId, String project, Object... args) {
        return loadKDString(resourceId, resourceId, project, args);
    }

    public static LocaleString getLocaleString(String text, String resourceId, String project) {
        LocaleString ls = new LocaleString();
        ls.setItem(LocaleString.DEFAULT_LOCALE, text);
        ls.setResName(project);
        ls.setResourceId(resourceId);
        return ls;
    }
}
