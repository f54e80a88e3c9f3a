/*
 * Raised to form plugins before a form's client config is built. A plugin can cancel the opening
 * with a message, and can name another form to show instead; the client then gets only the cancel
 * entries.
 */
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class PreOpenFormEventArgs extends EventObject {

	private static final long serialVersionUID = 1L;

	private boolean cancel;

	private String cancelMessage;

	private String cancelFormShowParameter;

	public PreOpenFormEventArgs(FormShowParameter source) {
		super(source);
	}

	@KSMethod
	public boolean isCancel() {
		return cancel;
	}

	@KSMethod
	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	@KSMethod
	public String getCancelMessage() {
		return cancelMessage;
	}

	@KSMethod
	public void setCancelMessage(String cancelMessage) {
		this.cancelMessage = cancelMessage;
	}

	/**
	 * The form to show instead, as the JSON text of its show parameter; null when none is set.
	 */
	@KSMethod
	public String getCancelFormShowParameter() {
		return cancelFormShowParameter;
	}

	@KSMethod
	public void setCancelFormShowParameter(FormShowParameter parameter) {
		this.cancelFormShowParameter = parameter == null ? null : FormShowParameter.toJsonString(parameter);
	}
}
