// Stand-in for the platform's ProjectInitializerManager: which script paths start their engine in auto-debug mode (an in-process set, off unless set), and the KingScript engine pool (ready unless set otherwise).
package kd.bos.script;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.sdk.kingscript.engine.KingScriptEngine;
import kd.sdk.kingscript.exception.EnginePoolNotReadyException;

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

    private static volatile boolean enginePoolReady = true;

    public static void setEnginePoolReady(boolean ready) {
        enginePoolReady = ready;
    }

    /** An engine from the pool; the caller closes it to give it back. */
    public static KingScriptEngine getEngine(boolean debug) {
        if (!enginePoolReady) {
            throw new EnginePoolNotReadyException("KingScript engine pool is not ready");
        }
        return new KingScriptEngine(debug);
    }
}
