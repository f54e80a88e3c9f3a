package kd.bos.form;

/**
 * The channel from the server-side view to the browser: control method calls and actions queued
 * for the client, and values posted back by a control.
 */
public interface IClientViewProxy {

	void invokeControlMethod(String key, String methodName, Object... args);

	void addAction(String actionName, Object param);

	void postBack(String key, Object value);
}
