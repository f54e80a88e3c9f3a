package kd.bos.form.control.events;

import java.util.EventObject;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * Raised when the value cell of a filter grid row is clicked: the row index.
 */
@KSObject
@SdkPublic
public class FilterGridValueClickEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final int row;

	public FilterGridValueClickEvent(Object source, int row) {
		super(source);
		this.row = row;
	}

	@KSMethod
	public int getRow() {
		return row;
	}
}
