package kd.bos.form.control.events;

import java.util.EventObject;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * Raised when a grid row is clicked or double clicked: the row index.
 */
@KSObject
@SdkPublic
public class RowClickEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final int row;

	public RowClickEvent(Object source, int row) {
		super(source);
		this.row = row;
	}

	@KSMethod
	public int getRow() {
		return row;
	}
}
