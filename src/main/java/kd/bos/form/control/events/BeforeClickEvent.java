package kd.bos.form.control.events;

import java.util.HashMap;
import java.util.Map;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * Raised before a control's click is handled: a listener that sets cancel stops the click.
 */
@KSObject
@SdkPublic
public class BeforeClickEvent extends ClickEvent {

	private static final long serialVersionUID = 1L;

	private boolean cancel;

	public BeforeClickEvent(Object source) {
		this(source, new HashMap<>());
	}

	public BeforeClickEvent(Object source, Map<String, Object> paramsMap) {
		super(source, paramsMap);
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
