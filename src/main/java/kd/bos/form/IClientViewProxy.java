package kd.bos.form;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeView;

/**
 * The channel from the server-side view to the browser: control method calls and actions queued
 * for the client, values posted back by a control, and the per-control state (grid, tree, meta,
 * lock and visible states) the view keeps between requests.
 */
public interface IClientViewProxy {

	void invokeControlMethod(String key, String methodName, Object... args);

	/**
	 * Queues a control method call that the client runs before the ordinary ones of the response
	 * (formats the row data needs, for example).
	 */
	void preInvokeControlMethod(String key, String methodName, Object... args);

	/**
	 * Drops the queued control method calls the filter matches.
	 */
	void removeInvokeControlMethod(Predicate<ICallParameter> filter);

	/**
	 * Drops the queued control method calls the filter matches; with includePreInvoke the calls
	 * queued by preInvokeControlMethod are searched too.
	 */
	void removeInvokeControlMethod(Predicate<ICallParameter> filter, boolean includePreInvoke);

	/**
	 * Drops the queued calls of the method on the control with this key.
	 */
	void removeInvokeControlMethod(String key, String methodName);

	void addAction(String actionName, Object param);

	/**
	 * Drops the queued form actions with this name.
	 */
	void removeAction(String actionName);

	void postBack(String key, Object value);

	void setFieldProperty(String key, String property, Object value);

	/** Sets a property of a field of an entry grid (for every row) on the client. */
	void setEntryFieldProperty(String entryKey, String fieldKey, String property, Object value);

	/** Sets a property of an entry grid (its data, format info, flex metadata...) on the client. */
	void setEntryProperty(String key, String property, Object value);

	/** Sets the value shown in one cell of an entry grid. */
	void setEntryFieldValue(EntryGrid grid, String fieldKey, int rowIndex, Object value);

	/** Selects the rows of the grid and moves its focus row. */
	void selectRows(String key, int[] rowIndexes, int focusRowIndex);

	/** Selects the rows of a sub-entry grid under the parent row, and moves its focus row. */
	void selectRows(String key, int[] rowIndexes, int focusRowIndex, Integer parentRowIndex);

	/** Moves the grid's focus to the cell of the row and column. */
	void focusCell(String key, int rowIndex, String fieldKey);

	/** Sends number formats (precision, currency sign...) under the format key. */
	void setNumFmtInfo(String key, Object fmtInfo);

	/** Asks the client to refresh the formats of the listed fields, by row index. */
	void updateCellFmt(String key, Map<Integer, List<String>> rowsFmtMapping);

	/** Pauses (true) or resumes the grid's cell updates on the client. */
	void stopUpdateGridCell(String key, boolean stop);

	/** Pauses (true) or resumes the grid's row selection on the client. */
	void stopSelectGridRow(String key, boolean stop);

	/** Records a lock setting of entry cells ({o: policy, k: field, r: row, l: locked}). */
	void setLockState(String key, Map<String, Object> fieldMap);

	/** The lock settings recorded under the key, or null. */
	Object getLockState(String key);

	/** Records a visibility setting of entry fields ({o: policy, k: fields, vi: visible}). */
	void setVisibleState(String key, Map<String, Object> fieldMap);

	/** The visibility settings recorded under the key, or null. */
	Object getVisibleState(String key);

	/** Records a must-input setting of entry cells. */
	void setMustInputState(String key, Map<String, Object> fieldMap);

	/** Locks the split columns of a flex field in an entry row. */
	void setFlexSplitLockState(String key, Map<String, Object> lockMap);

	/** Unlocks the split columns of a flex field in an entry row. */
	void setFlexSplitUnLockState(String key, Map<String, Object> unlockMap);

	/**
	 * Drops the business-rule results (locks, visibility, must-input) recorded for the entry grid,
	 * before the rules run again for a new page (parentRowIndex -1 for every parent row).
	 */
	void clearEntryRuleActions(String key, int parentRowIndex);

	/** Drops the queued row-level cell calls of the entry grid, before it sends a new page. */
	void clearEntryRowActions(String key);

	/** Registers an entry grid whose footer totals are computed at the end of the request. */
	void addLazySummaryGrid(String key);

	/** The meta state kept for the key (properties set with setControlMetaState), or null. */
	Map<String, Object> getControlMetaState(String key);

	/** Keeps a property in the meta state of the key, and sends it to the client. */
	void setControlMetaState(String key, String property, Object value);

	/**
	 * The proxy that handles client calls of a kind of control (EmbedSubEntryViewProxy for
	 * embedded sub-entry grids), or null for a control class with none.
	 */
	Object getControlViewProxy(Class<?> controlClass);

	/** The value last posted back for the control key (by the client or through postBack), or null. */
	Object getViewState(String key);

	/** The grid state (page, selection, focus...) kept for the entry key; created empty on first use. */
	AbstractGrid.GridState getEntryState(String key);

	/** The tree view state (focus, checked nodes) kept for the control key; created empty on first use. */
	TreeView.TreeState getTreeState(String key);

	/** Checks the nodes and the children they carry on the client, and records them as checked. */
	void checkNodes(String key, List<TreeNode> nodes);

	/** Records the nodes alone, without their children, as checked. */
	void checkNodesWithoutChild(String key, List<TreeNode> nodes);
}
