package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.MessageBoxResult;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * Raised in the form that showed a confirm box when the user answers it: the view (source), the
 * callback id given with the box and the button the user pressed.
 */
@KSObject
@SdkPublic
public class MessageBoxClosedEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final String callBackId;
	private final MessageBoxResult result;
	private String customVaule;

	public MessageBoxClosedEvent(Object source, String callBackId, MessageBoxResult result) {
		super(source);
		this.callBackId = callBackId;
		this.result = result;
	}

	@KSMethod
	public String getCallBackId() {
		return callBackId;
	}

	@KSMethod
	public MessageBoxResult getResult() {
		return result;
	}

	/** The value a custom confirm form returned with the answer, or null. */
	@KSMethod
	public String getCustomVaule() {
		return customVaule;
	}

	public void setCustomVaule(String customVaule) {
		this.customVaule = customVaule;
	}
}
