package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * Raised before a flex field's panel closes: the basedata field the flex field belongs to and the
 * flex field. A plugin that sets cancel keeps the panel open.
 */
@KSObject
@SdkPublic
public class FlexBeforeClosedEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private String basedataKey;
	private String flexKey;
	private boolean cancel;

	public FlexBeforeClosedEvent(Object source) {
		super(source);
	}

	@KSMethod
	public String getBasedataKey() {
		return basedataKey;
	}

	public void setBasedataKey(String basedataKey) {
		this.basedataKey = basedataKey;
	}

	@KSMethod
	public String getFlexKey() {
		return flexKey;
	}

	public void setFlexKey(String flexKey) {
		this.flexKey = flexKey;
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
