package kd.bos.form.control.events;

import java.util.EventObject;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * Raised when the check box in a grid column's header is checked or cleared: the column key and
 * the new state. A listener that sets cancel keeps the rows unchanged.
 */
@KSObject
@SdkPublic
public class EntryGridColAllCheckedEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final String colKey;
	private final boolean checked;
	private boolean cancel;

	public EntryGridColAllCheckedEvent(Object source, String colKey, boolean checked) {
		super(source);
		this.colKey = colKey;
		this.checked = checked;
	}

	@KSMethod
	public String getColKey() {
		return colKey;
	}

	@KSMethod
	public boolean isChecked() {
		return checked;
	}

	@KSMethod
	public boolean isCancel() {
		return cancel;
	}

	@KSMethod
	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
