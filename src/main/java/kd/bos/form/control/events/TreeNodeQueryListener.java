/*
 * Listener asked for a tree node's children when the node is expanded; it answers by adding
 * nodes to the tree view.
 */
package kd.bos.form.control.events;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface TreeNodeQueryListener {

	void queryTreeNodeChildren(TreeNodeEvent e);
}
