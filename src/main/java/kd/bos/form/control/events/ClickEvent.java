/*
 * Raised when a control is clicked: the control, and the parameters the click carried (empty when
 * it carried none).
 */
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.plugin.manager.IConditionEvent;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class ClickEvent extends EventObject implements IConditionEvent {

	private static final long serialVersionUID = 1L;

	private final transient Map<String, Object> paramsMap;

	public ClickEvent(Object source) {
		this(source, new HashMap<>());
	}

	public ClickEvent(Object source, Map<String, Object> paramsMap) {
		super(source);
		this.paramsMap = paramsMap;
	}

	@KSMethod
	public Map<String, Object> getParamsMap() {
		return paramsMap;
	}

	/** The click's parameters are the variables plugin API overrides are matched against. */
	@Override
	public Map<String, Object> getVarMap() {
		return paramsMap;
	}
}
