// Stand-in for the platform's ScriptPathFormat: normalises a script path to "/a/b/c" form (slashes only, one leading slash, no repeats, trimmed).
package kd.sdk.kingscript.lib;

public class ScriptPathFormat {
    public static String format(String path) {
        String p = path.trim().replace('\\', '/').replaceAll("/{2,}", "/");
        return p.startsWith("/") ? p : "/" + p;
    }
}
