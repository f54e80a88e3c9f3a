/*
 * Raised by a tree view when a node was dragged from one parent to another.
 */
package kd.bos.form.control.events;

import java.util.EventObject;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * Carries the dragged node's id as a String but both parent ids as plain Objects, handed to
 * listeners unconverted.
 */
@KSObject
@SdkPublic
public class TreeNodeDragEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final String nodeId;
	/**
	 * The parent ids are transient, unlike nodeId: a serialized event keeps the node id and loses
	 * both parents, which then read back as null.
	 */
	private final transient Object fromParentId;
	private final transient Object toParentId;

	public TreeNodeDragEvent(Object source, String nodeId, Object fromParentId, Object toParentId) {
		super(source);
		this.nodeId = nodeId;
		this.fromParentId = fromParentId;
		this.toParentId = toParentId;
	}

	@KSMethod
	public String getNodeId() {
		return nodeId;
	}

	@KSMethod
	public Object getFromParentId() {
		return fromParentId;
	}

	@KSMethod
	public Object getToParentId() {
		return toParentId;
	}
}
