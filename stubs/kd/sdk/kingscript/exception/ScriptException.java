// Stand-in for the platform's ScriptException: a KingScript engine failure.
package kd.sdk.kingscript.exception;

public class ScriptException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ScriptException(String message) {
        super(message);
    }
}
