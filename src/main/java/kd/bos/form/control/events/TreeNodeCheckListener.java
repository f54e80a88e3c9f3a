/*
 * Listener told when a tree view node is checked or unchecked.
 */
package kd.bos.form.control.events;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface TreeNodeCheckListener {

	void treeNodeCheck(TreeNodeCheckEvent e);
}
