// Stand-in for the platform's KingScriptEngine: an engine taken from the pool; it answers module type files from the modules registered here and is given back by close.
package kd.sdk.kingscript.engine;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.sdk.kingscript.exception.ScriptException;

public class KingScriptEngine implements AutoCloseable {
    /** Module name -> the type files (paths) that describe it. */
    private static final Map<String, List<String>> MODULE_TYPES = new LinkedHashMap<>();

    private boolean closed;

    public static synchronized void registerModuleTypes(String moduleName, List<String> typeFiles) {
        MODULE_TYPES.put(moduleName, new ArrayList<>(typeFiles));
    }

    public static synchronized void clearModules() {
        MODULE_TYPES.clear();
    }

    /** For each requested module that is known, its type files; unknown modules are left out. */
    public Map<String, List<String>> listModuleTypes(String... modules) {
        if (closed) {
            throw new ScriptException("engine is closed");
        }
        Map<String, List<String>> result = new LinkedHashMap<>();
        synchronized (KingScriptEngine.class) {
            for (String module : modules) {
                List<String> files = MODULE_TYPES.get(module);
                if (files != null) {
                    result.put(module, new ArrayList<>(files));
                }
            }
        }
        return result;
    }

    @Override
    public void close() {
        closed = true;
    }
}
