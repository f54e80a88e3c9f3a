// Stand-in for the platform's ProjectInitializerManager: the KingScript engine pool (ready unless set otherwise); the stand-in host has no script debugger, so no script path starts in auto-debug mode.
package kd.bos.script;

import kd.sdk.kingscript.engine.KingScriptEngine;
import kd.sdk.kingscript.exception.EnginePoolNotReadyException;

public class ProjectInitializerManager {
    private static volatile boolean enginePoolReady = true;

    public static boolean getEngineAutoDebug(String scriptPath) {
        return false;
    }

    public static void setEnginePoolReady(boolean ready) {
        enginePoolReady = ready;
    }

    /** An engine from the pool; the caller closes it to give it back. */
    public static KingScriptEngine getEngine(boolean debug) {
        if (!enginePoolReady) {
            throw new EnginePoolNotReadyException("KingScript engine pool is not ready");
        }
        return new KingScriptEngine();
    }
}
