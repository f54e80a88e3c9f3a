/*
 * Listener told when a tree view node is clicked or double clicked.
 */
package kd.bos.form.control.events;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface TreeNodeClickListener {

	void treeNodeClick(TreeNodeEvent e);

	default void treeNodeDoubleClick(TreeNodeEvent e) {
	}
}
