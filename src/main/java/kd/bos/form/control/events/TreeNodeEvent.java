/*
 * Raised by a tree view for a node: clicked, double clicked or expanded. Carries the node id and
 * its parent's id as the client sent them.
 */
package kd.bos.form.control.events;

import java.util.EventObject;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class TreeNodeEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final transient Object parentNodeId;
	private final transient Object nodeId;

	public TreeNodeEvent(Object source, Object parentNodeId, Object nodeId) {
		super(source);
		this.parentNodeId = parentNodeId;
		this.nodeId = nodeId;
	}

	@KSMethod
	public Object getParentNodeId() {
		return parentNodeId;
	}

	@KSMethod
	public Object getNodeId() {
		return nodeId;
	}
}
