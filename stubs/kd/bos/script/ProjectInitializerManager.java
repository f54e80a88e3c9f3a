// Stand-in for the platform's ProjectInitializerManager: which script paths start their engine in auto-debug mode (an in-process set, off unless set).
package kd.bos.script;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ProjectInitializerManager {
    private static final Set<String> AUTO_DEBUG = ConcurrentHashMap.newKeySet();

    public static void setEngineAutoDebug(String scriptPath, boolean autoDebug) {
        if (autoDebug) {
            AUTO_DEBUG.add(scriptPath);
        } else {
            AUTO_DEBUG.remove(scriptPath);
        }
    }

    public static boolean getEngineAutoDebug(String scriptPath) {
        return AUTO_DEBUG.contains(scriptPath);
    }
}
