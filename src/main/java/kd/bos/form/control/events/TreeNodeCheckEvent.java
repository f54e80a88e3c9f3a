/*
 * Raised by a tree view when a node's check box is checked or unchecked.
 */
package kd.bos.form.control.events;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class TreeNodeCheckEvent extends TreeNodeEvent {

	private static final long serialVersionUID = 1L;

	private final Boolean checked;

	public TreeNodeCheckEvent(Object source, Object parentNodeId, Object nodeId, Boolean checked) {
		super(source, parentNodeId, nodeId);
		this.checked = checked;
	}

	/** True when the node became checked, false when unchecked, null when the client sent none. */
	@KSMethod
	public Boolean getChecked() {
		return checked;
	}
}
