package kd.bos.form;

import java.io.Serializable;

import kd.bos.form.control.Control;
import kd.sdk.annotation.SdkPublic;

/**
 * Says where the answer to a confirm box goes: the control (by key) or the class that showed it,
 * and a callback id that tells the receiver which of its boxes was answered.
 */
@SdkPublic
public class ConfirmCallBackListener implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String callBackId;

	private final String className;

	private final String controlKey;

	/**
	 * The answer goes to the control: its IConfirmCallBack.confirmCallBack gets the event.
	 */
	public ConfirmCallBackListener(String callBackId, Control control) {
		this.callBackId = callBackId;
		this.className = control.getClass().getName();
		this.controlKey = control.getKey();
	}

	public String getCallBackId() {
		return callBackId;
	}

	public String getClassName() {
		return className;
	}

	public String getControlKey() {
		return controlKey;
	}
}
