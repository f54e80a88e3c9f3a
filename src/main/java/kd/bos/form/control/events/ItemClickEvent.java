package kd.bos.form.control.events;

import java.util.EventObject;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * Raised when an item of a control's toolbar is clicked: the item key and the operation key it
 * runs (blank when it runs none).
 */
@KSObject
@SdkPublic
public class ItemClickEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final String itemKey;
	private final String operationKey;

	public ItemClickEvent(Object source, String itemKey, String operationKey) {
		super(source);
		this.itemKey = itemKey;
		this.operationKey = operationKey;
	}

	@KSMethod
	public String getItemKey() {
		return itemKey;
	}

	@KSMethod
	public String getOperationKey() {
		return operationKey;
	}
}
