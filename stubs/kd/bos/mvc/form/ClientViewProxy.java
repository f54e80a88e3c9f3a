// Stand-in for the platform's ClientViewProxy: records every call for the client, in order, instead of sending it to a browser.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.TreeView;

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
	/** Values posted back, by control key. */
	private final Map<String, Object> viewStates = new HashMap<>();
	private final Map<String, TreeView.TreeState> treeStates = new HashMap<>();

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
		viewStates.put(key, value);
	}

	@Override
	public Object getViewState(String key) {
		return viewStates.get(key);
	}

	@Override
	public TreeView.TreeState getTreeState(String key) {
		return treeStates.computeIfAbsent(key, k -> new TreeView.TreeState(k, new HashMap<>()));
	}

	@Override
	public void checkNodes(String key, List<TreeNode> nodes) {
		invokeControlMethod(key, "checkNodes", nodes);
		List<Map<String, Object>> maps = new ArrayList<>();
		for (TreeNode node : nodes) {
			addWithChildren(node, maps);
		}
		getTreeState(key).check(maps);
	}

	@Override
	public void checkNodesWithoutChild(String key, List<TreeNode> nodes) {
		List<Map<String, Object>> maps = new ArrayList<>();
		for (TreeNode node : nodes) {
			maps.add(nodeMap(node));
		}
		getTreeState(key).check(maps);
	}

	private static void addWithChildren(TreeNode node, List<Map<String, Object>> maps) {
		maps.add(nodeMap(node));
		if (node.getChildren() != null) {
			for (TreeNode child : node.getChildren()) {
				addWithChildren(child, maps);
			}
		}
	}

	/** The node's own properties as a map, without its children. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> nodeMap(TreeNode node) {
		Map<String, Object> map = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(node), Map.class);
		map.remove("children");
		return map;
	}

	@Override
	public void setFieldProperty(String key, String property, Object value) {
		actions.add(new ClientAction("setFieldProperty", key, property, value));
	}

	public List<ClientAction> getActions() {
		return actions;
	}

	public void clear() {
		actions.clear();
	}
}
