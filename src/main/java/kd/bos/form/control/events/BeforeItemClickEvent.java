package kd.bos.form.control.events;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * Raised before a toolbar item click is handled: a listener that sets cancel stops the item's
 * operation and the item click event.
 */
@KSObject
@SdkPublic
public class BeforeItemClickEvent extends ItemClickEvent {

	private static final long serialVersionUID = 1L;

	private boolean cancel;

	public BeforeItemClickEvent(Object source, String itemKey, String operationKey) {
		super(source, itemKey, operationKey);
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
