// Stand-in for the platform's EnginePoolNotReadyException: an engine was asked for before the engine pool was ready.
package kd.sdk.kingscript.exception;

public class EnginePoolNotReadyException extends ScriptException {
    private static final long serialVersionUID = 1L;

    public EnginePoolNotReadyException(String message) {
        super(message);
    }
}
