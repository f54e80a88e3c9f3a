// Stand-in for the platform's FunctionManage: the functions expressions may call, by name (registered by the host, held in memory).
package kd.bos.entity.function;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class FunctionManage {
    private static final FunctionManage INSTANCE = new FunctionManage();

    private final Map<String, Function<Object[], Object>> functions = new ConcurrentHashMap<>();

    /** The shared function set. */
    public static FunctionManage get() {
        return INSTANCE;
    }

    /** Registers (or replaces) the function called name; it gets the evaluated arguments. */
    public void register(String name, Function<Object[], Object> function) {
        functions.put(name.toUpperCase(), function);
    }

    /** The function called name (ignoring case), or null. */
    public Function<Object[], Object> getFunction(String name) {
        return functions.get(name.toUpperCase());
    }
}
