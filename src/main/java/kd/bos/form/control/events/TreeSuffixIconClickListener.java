/*
 * Listener told when a suffix icon of a tree view node is clicked.
 */
package kd.bos.form.control.events;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface TreeSuffixIconClickListener {

	void treeSuffixIconClick(TreeSuffixIconClickEvent e);
}
