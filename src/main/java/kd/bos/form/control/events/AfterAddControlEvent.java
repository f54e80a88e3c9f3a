/*
 * Raised by a form designer after a control has been added, with the parameters the client sent.
 */
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.Map;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class AfterAddControlEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final transient Map<String, Object> params;

	public AfterAddControlEvent(Object source, Map<String, Object> params) {
		super(source);
		this.params = params;
	}

	public Map<String, Object> getParams() {
		return params;
	}
}
