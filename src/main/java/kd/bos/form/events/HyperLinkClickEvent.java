package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * Raised when a hyperlink field or grid cell is clicked: the field name and the row index (-1 for
 * a field of the form's head).
 */
@KSObject
@SdkPublic
public class HyperLinkClickEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final String fieldName;
	private final int rowIndex;

	public HyperLinkClickEvent(Object source, String fieldName, int rowIndex) {
		super(source);
		this.fieldName = fieldName;
		this.rowIndex = rowIndex;
	}

	@KSMethod
	public String getFieldName() {
		return fieldName;
	}

	@KSMethod
	public int getRowIndex() {
		return rowIndex;
	}
}
