package kd.bos.form.control.events;

import java.util.EventObject;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * Raised when a grid column header is clicked: the field key of the column.
 */
@KSObject
@SdkPublic
public class HeaderCellClickEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final String fieldKey;

	public HeaderCellClickEvent(Object source, String fieldKey) {
		super(source);
		this.fieldKey = fieldKey;
	}

	@KSMethod
	public String getFieldKey() {
		return fieldKey;
	}
}
