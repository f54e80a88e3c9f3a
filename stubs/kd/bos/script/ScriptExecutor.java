// Stand-in for the platform's ScriptExecutor: runs JavaScript with the Rhino engine in one scope per executor.
package kd.bos.script;

import java.util.function.Consumer;

import org.mozilla.javascript.Context;

/**
 * getOrCreate hands out the executor bound to the current thread, creating it when none is; end
 * drops its scope and unbinds it.
 */
public class ScriptExecutor {
    private static final ThreadLocal<ScriptExecutor> CURRENT = new ThreadLocal<>();

    private ScriptContext context = new ScriptContext();

    public static ScriptExecutor getOrCreate() {
        ScriptExecutor executor = CURRENT.get();
        if (executor == null) {
            executor = new ScriptExecutor();
            CURRENT.set(executor);
        }
        return executor;
    }

    /** Runs the initializer on this executor's context. */
    public void init(Consumer<ScriptContext> initializer) {
        initializer.accept(context);
    }

    public void begin() {
    }

    public void exec(String script) {
        exec(new kd.bos.script.util.SimpleScriptInfo("<inline>", script, true));
    }

    /** Runs the scripts in order in this executor's scope. */
    public void exec(ScriptInfo... scripts) {
        Context cx = Context.enter();
        try {
            for (ScriptInfo info : scripts) {
                if (info.getContent() != null) {
                    cx.evaluateString(context.scope(cx), info.getContent(), info.getName(), 1, null);
                }
            }
        } finally {
            Context.exit();
        }
    }

    public ScriptContext getContext() {
        return context;
    }

    public void end() {
        context = new ScriptContext();
        if (CURRENT.get() == this) {
            CURRENT.remove();
        }
    }
}
