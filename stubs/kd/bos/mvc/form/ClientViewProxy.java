// Stand-in for the platform's ClientViewProxy: records every call for the client, in order, instead of sending it to a browser, and keeps the per-control states.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.ICallParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.EmbedSubEntryGrid;
import kd.bos.form.control.EmbedSubEntryViewProxy;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeView;

public class ClientViewProxy implements IClientViewProxy {

	/** One recorded call: method or action name, control key (null for form actions), arguments. */
	public static class ClientAction implements ICallParameter {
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
		public String getkey() {
			return key;
		}

		@Override
		public String getmethodname() {
			return method;
		}

		@Override
		public Object[] getargs() {
			return args.toArray();
		}

		@Override
		public String toString() {
			return method + (key == null ? "" : "[" + key + "]") + args;
		}
	}

	/** Calls queued with preInvokeControlMethod; the client runs them first. */
	private final List<ClientAction> preActions = new ArrayList<>();
	private final List<ClientAction> actions = new ArrayList<>();
	/** Values posted back, by control key. */
	private final Map<String, Object> viewStates = new HashMap<>();
	private final Map<String, TreeView.TreeState> treeStates = new HashMap<>();
	private final Map<String, Map<String, Object>> gridStates = new HashMap<>();
	private final Map<String, Map<String, Object>> controlMetaStates = new HashMap<>();
	private final Map<String, List<Map<String, Object>>> lockStates = new HashMap<>();
	private final Map<String, List<Map<String, Object>>> visibleStates = new HashMap<>();
	private final Map<String, List<Map<String, Object>>> mustInputStates = new HashMap<>();
	private final Set<String> lazySummaryGrids = new LinkedHashSet<>();
	private final Map<Class<?>, Object> controlViewProxies = new HashMap<>();

	@Override
	public void invokeControlMethod(String key, String methodName, Object... args) {
		actions.add(new ClientAction(methodName, key, args == null ? new Object[] { null } : args));
	}

	@Override
	public void preInvokeControlMethod(String key, String methodName, Object... args) {
		preActions.add(new ClientAction(methodName, key, args == null ? new Object[] { null } : args));
	}

	@Override
	public void removeInvokeControlMethod(Predicate<ICallParameter> filter) {
		removeInvokeControlMethod(filter, false);
	}

	@Override
	public void removeInvokeControlMethod(Predicate<ICallParameter> filter, boolean includePreInvoke) {
		actions.removeIf(a -> a.getKey() != null && filter.test(a));
		if (includePreInvoke) {
			preActions.removeIf(filter::test);
		}
	}

	@Override
	public void removeInvokeControlMethod(String key, String methodName) {
		removeInvokeControlMethod(p -> key != null && key.equals(p.getkey()) && methodName.equals(p.getmethodname()));
	}

	@Override
	public void addAction(String actionName, Object param) {
		actions.add(new ClientAction(actionName, null, param));
	}

	@Override
	public void removeAction(String actionName) {
		actions.removeIf(a -> a.getKey() == null && actionName.equals(a.getMethod()));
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
	public void setFieldProperty(String key, String property, Object value) {
		actions.add(new ClientAction("setFieldProperty", key, property, value));
	}

	@Override
	public void setEntryFieldProperty(String entryKey, String fieldKey, String property, Object value) {
		actions.add(new ClientAction("setEntryFieldProperty", entryKey, fieldKey, property, value));
	}

	@Override
	public void setEntryProperty(String key, String property, Object value) {
		actions.add(new ClientAction("setEntryProperty", key, property, value));
	}

	@Override
	public void setEntryFieldValue(EntryGrid grid, String fieldKey, int rowIndex, Object value) {
		actions.add(new ClientAction("setEntryFieldValue", grid.getKey(), fieldKey, rowIndex, value));
	}

	/** Records the call; the grid's state keeps the selected rows and the focus row, as the client will. */
	@Override
	public void selectRows(String key, int[] rowIndexes, int focusRowIndex) {
		actions.add(new ClientAction("selectRows", key, rowIndexes, focusRowIndex));
		keepSelection(key, rowIndexes, focusRowIndex);
	}

	@Override
	public void selectRows(String key, int[] rowIndexes, int focusRowIndex, Integer parentRowIndex) {
		actions.add(new ClientAction("selectRows", key, rowIndexes, focusRowIndex, parentRowIndex));
		keepSelection(key, rowIndexes, focusRowIndex);
	}

	private void keepSelection(String key, int[] rowIndexes, int focusRowIndex) {
		AbstractGrid.GridState state = getEntryState(key);
		state.selectRow(rowIndexes);
		state.setFocusRow(focusRowIndex);
	}

	@Override
	public void focusCell(String key, int rowIndex, String fieldKey) {
		actions.add(new ClientAction("focusCell", key, rowIndex, fieldKey));
	}

	@Override
	public void setNumFmtInfo(String key, Object fmtInfo) {
		actions.add(new ClientAction("setNumFmtInfo", key, fmtInfo));
	}

	@Override
	public void updateCellFmt(String key, Map<Integer, List<String>> rowsFmtMapping) {
		actions.add(new ClientAction("updateCellFmt", key, rowsFmtMapping));
	}

	@Override
	public void stopUpdateGridCell(String key, boolean stop) {
		actions.add(new ClientAction("stopUpdateGridCell", key, stop));
	}

	@Override
	public void stopSelectGridRow(String key, boolean stop) {
		actions.add(new ClientAction("stopSelectGridRow", key, stop));
	}

	@Override
	public void setLockState(String key, Map<String, Object> fieldMap) {
		actions.add(new ClientAction("setLockState", key, fieldMap));
		lockStates.computeIfAbsent(key, k -> new ArrayList<>()).add(fieldMap);
	}

	@Override
	public Object getLockState(String key) {
		return lockStates.get(key);
	}

	@Override
	public void setVisibleState(String key, Map<String, Object> fieldMap) {
		actions.add(new ClientAction("setVisibleState", key, fieldMap));
		visibleStates.computeIfAbsent(key, k -> new ArrayList<>()).add(fieldMap);
	}

	@Override
	public Object getVisibleState(String key) {
		return visibleStates.get(key);
	}

	@Override
	public void setMustInputState(String key, Map<String, Object> fieldMap) {
		actions.add(new ClientAction("setMustInputState", key, fieldMap));
		mustInputStates.computeIfAbsent(key, k -> new ArrayList<>()).add(fieldMap);
	}

	@Override
	public void setFlexSplitLockState(String key, Map<String, Object> lockMap) {
		actions.add(new ClientAction("setFlexSplitLockState", key, lockMap));
	}

	@Override
	public void setFlexSplitUnLockState(String key, Map<String, Object> unlockMap) {
		actions.add(new ClientAction("setFlexSplitUnLockState", key, unlockMap));
	}

	/** Forgets the lock, visibility and must-input results kept for the grid. */
	@Override
	public void clearEntryRuleActions(String key, int parentRowIndex) {
		actions.add(new ClientAction("clearEntryRuleActions", key, parentRowIndex));
		lockStates.remove(key);
		visibleStates.remove(key);
		mustInputStates.remove(key);
	}

	/** Drops the queued cell values and cell properties of the grid. */
	@Override
	public void clearEntryRowActions(String key) {
		actions.removeIf(a -> key != null && key.equals(a.getKey())
				&& ("setEntryFieldValue".equals(a.getMethod()) || "setEntryFieldProperty".equals(a.getMethod())));
		actions.add(new ClientAction("clearEntryRowActions", key));
	}

	@Override
	public void addLazySummaryGrid(String key) {
		actions.add(new ClientAction("addLazySummaryGrid", key));
		lazySummaryGrids.add(key);
	}

	/** The grids registered for end-of-request totals, in order. */
	public Set<String> getLazySummaryGrids() {
		return lazySummaryGrids;
	}

	@Override
	public Map<String, Object> getControlMetaState(String key) {
		return controlMetaStates.get(key);
	}

	@Override
	public void setControlMetaState(String key, String property, Object value) {
		actions.add(new ClientAction("setControlMetaState", key, property, value));
		controlMetaStates.computeIfAbsent(key, k -> new LinkedHashMap<>()).put(property, value);
	}

	/** An EmbedSubEntryViewProxy for embedded sub-entry grids (one per class); null for other controls. */
	@Override
	public Object getControlViewProxy(Class<?> controlClass) {
		if (!EmbedSubEntryGrid.class.isAssignableFrom(controlClass)) {
			return null;
		}
		return controlViewProxies.computeIfAbsent(controlClass, c -> new EmbedSubEntryViewProxy(this));
	}

	@Override
	public AbstractGrid.GridState getEntryState(String key) {
		return new AbstractGrid.GridState(key, gridStates.computeIfAbsent(key, k -> new HashMap<>()));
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

	/** Every recorded call: the pre-invoked control calls first, then the others, each in order. */
	public List<ClientAction> getActions() {
		List<ClientAction> all = new ArrayList<>(preActions.size() + actions.size());
		all.addAll(preActions);
		all.addAll(actions);
		return all;
	}

	public void clear() {
		preActions.clear();
		actions.clear();
	}
}
