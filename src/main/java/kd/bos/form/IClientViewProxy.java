package kd.bos.form;

import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;

/**
 * The channel from the server-side view to the browser: control method calls and actions queued
 * for the client, and values posted back by a control.
 */
public interface IClientViewProxy {

	void invokeControlMethod(String key, String methodName, Object... args);

	void addAction(String actionName, Object param);

	void postBack(String key, Object value);

	void setFieldProperty(String key, String property, Object value);

	/** The value last posted back for the control key (by the client or through postBack), or null. */
	Object getViewState(String key);

	/** The tree view state (focus, checked nodes) kept for the control key; created empty on first use. */
	TreeView.TreeState getTreeState(String key);

	/** Checks the nodes and the children they carry on the client, and records them as checked. */
	void checkNodes(String key, List<TreeNode> nodes);

	/** Records the nodes alone, without their children, as checked. */
	void checkNodesWithoutChild(String key, List<TreeNode> nodes);
}
