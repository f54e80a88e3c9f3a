// Stand-in for the platform's AppMetadataCache: app infos held in memory, looked up by app id or number.
package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppMetadataCache {
    private static final Map<String, AppInfo> apps = new ConcurrentHashMap<>();

    public static void putAppInfo(AppInfo appInfo) {
        apps.put(appInfo.getId(), appInfo);
    }

    public static AppInfo getAppInfo(String appId) {
        if (appId == null) {
            return null;
        }
        AppInfo info = apps.get(appId);
        if (info != null) {
            return info;
        }
        for (AppInfo app : apps.values()) {
            if (appId.equals(app.getNumber())) {
                return app;
            }
        }
        return null;
    }
}
