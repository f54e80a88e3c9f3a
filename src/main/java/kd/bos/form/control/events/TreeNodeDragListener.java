/*
 * Listener told when a tree view node was dragged to another parent.
 */
package kd.bos.form.control.events;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface TreeNodeDragListener {

	void treeNodeDragged(TreeNodeDragEvent e);
}
