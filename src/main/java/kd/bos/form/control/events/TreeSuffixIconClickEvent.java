/*
 * Raised by a tree view when one of the suffix icons shown after a node's text is clicked.
 */
package kd.bos.form.control.events;

import java.util.EventObject;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class TreeSuffixIconClickEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final String nodeId;
	private final String iconId;

	public TreeSuffixIconClickEvent(Object source, String nodeId, String iconId) {
		super(source);
		this.nodeId = nodeId;
		this.iconId = iconId;
	}

	@KSMethod
	public String getNodeId() {
		return nodeId;
	}

	@KSMethod
	public String getIconId() {
		return iconId;
	}
}
