/*
 * Raised in the opening form when a form opened with a CloseCallBack closes: the opening view, the
 * callback's action id and the data the closed form returned.
 */
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class ClosedCallBackEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final transient IFormView view;

	private final String actionId;

	private final transient Object returnData;

	public ClosedCallBackEvent(IFormView view, String actionId, Object returnData) {
		super(view);
		this.view = view;
		this.actionId = actionId;
		this.returnData = returnData;
	}

	@KSMethod
	public IFormView getView() {
		return view;
	}

	@KSMethod
	public String getActionId() {
		return actionId;
	}

	@KSMethod
	public Object getReturnData() {
		return returnData;
	}
}
