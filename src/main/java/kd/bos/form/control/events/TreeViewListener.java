/*
 * Listener told which tree nodes the client expanded and collapsed (sent only when the tree view
 * has notifyFoldingStatus on).
 */
package kd.bos.form.control.events;

import java.util.List;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface TreeViewListener {

	void changeFoldingStatus(List<String> expandNodes, List<String> collapseNodes);
}
