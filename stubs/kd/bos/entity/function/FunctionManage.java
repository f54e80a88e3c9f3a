// Stand-in for the platform's FunctionManage: the functions expressions may call, by name; none are registered here.
package kd.bos.entity.function;

import java.util.function.Function;

public class FunctionManage {
    private static final FunctionManage INSTANCE = new FunctionManage();

    /** The shared function set. */
    public static FunctionManage get() {
        return INSTANCE;
    }

    /** Null: no function is registered under any name. */
    public Function<Object[], Object> getFunction(String name) {
        return null;
    }
}
