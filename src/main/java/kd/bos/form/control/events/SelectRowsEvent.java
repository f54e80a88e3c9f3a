/*
 * Keeps one selection change as two lists of row indexes, both set in the constructor; the getters
 * return those same list objects without copying, sorting or comparing them.
 */
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * Raised when a grid's row selection changes: the indexes selected now and those selected before.
 */
@KSObject
@SdkPublic
public class SelectRowsEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Both lists are transient, so serializing the event drops them, and after deserialization
	 * both getters return null.
	 */
	private final transient List<Integer> newRows;
	private final transient List<Integer> oldRows;

	public SelectRowsEvent(Object source, List<Integer> newRows, List<Integer> oldRows) {
		super(source);
		this.newRows = newRows;
		this.oldRows = oldRows;
	}

	@KSMethod
	public List<Integer> getNewRows() {
		return newRows;
	}

	@KSMethod
	public List<Integer> getOldRows() {
		return oldRows;
	}
}
