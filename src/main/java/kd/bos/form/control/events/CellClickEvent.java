package kd.bos.form.control.events;

import java.util.EventObject;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * Raised when a grid cell is clicked or double clicked: the row index and the field key of the
 * cell.
 */
@KSObject
@SdkPublic
public class CellClickEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final int row;
	private final String fieldKey;

	public CellClickEvent(Object source, int row, String fieldKey) {
		super(source);
		this.row = row;
		this.fieldKey = fieldKey;
	}

	@KSMethod
	public int getRow() {
		return row;
	}

	@KSMethod
	public String getFieldKey() {
		return fieldKey;
	}
}
