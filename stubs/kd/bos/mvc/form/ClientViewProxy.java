// Stand-in for the platform's ClientViewProxy: records every call for the client, in order, instead of sending it to a browser.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.form.IClientViewProxy;

public class ClientViewProxy implements IClientViewProxy {

	/** One recorded call: method or action name, control key (null for form actions), arguments. */
	public static class ClientAction {
		private final String method;
		private final String key;
		private final List<Object> args;

		public ClientAction(String method, String key, Object... args) {
			this.method = method;
			this.key = key;
			this.args = Arrays.asList(args);
		}

		public String getMethod() {
			return method;
		}

		public String getKey() {
			return key;
		}

		public List<Object> getArgs() {
			return args;
		}

		@Override
		public String toString() {
			return method + (key == null ? "" : "[" + key + "]") + args;
		}
	}

	private final List<ClientAction> actions = new ArrayList<>();

	@Override
	public void invokeControlMethod(String key, String methodName, Object... args) {
		actions.add(new ClientAction(methodName, key, args == null ? new Object[] { null } : args));
	}

	@Override
	public void addAction(String actionName, Object param) {
		actions.add(new ClientAction(actionName, null, param));
	}

	@Override
	public void postBack(String key, Object value) {
		actions.add(new ClientAction("postBack", key, value));
	}

	public List<ClientAction> getActions() {
		return actions;
	}

	public List<ClientAction> getActions(String method) {
		List<ClientAction> found = new ArrayList<>();
		for (ClientAction action : actions) {
			if (action.getMethod().equals(method)) {
				found.add(action);
			}
		}
		return found;
	}

	public void clear() {
		actions.clear();
	}
}
