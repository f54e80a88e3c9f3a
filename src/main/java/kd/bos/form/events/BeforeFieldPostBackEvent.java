package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * Raised before a value posted for a field is written to the model: the field edit (source), the
 * field key, the value, its row and its parent row (-1 when the field is not in a sub-entry). A
 * plugin that sets cancel keeps the value out of the model.
 */
@KSObject
@SdkPublic
public class BeforeFieldPostBackEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private String key;
	private final transient Object value;
	private final int rowIndex;
	private final int parentRowIndex;
	private boolean cancel;

	public BeforeFieldPostBackEvent(Object source, Object value, int rowIndex, int parentRowIndex) {
		super(source);
		this.value = value;
		this.rowIndex = rowIndex;
		this.parentRowIndex = parentRowIndex;
	}

	@KSMethod
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@KSMethod
	public Object getValue() {
		return value;
	}

	@KSMethod
	public int getRowIndex() {
		return rowIndex;
	}

	@KSMethod
	public int getParentRowIndex() {
		return parentRowIndex;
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
