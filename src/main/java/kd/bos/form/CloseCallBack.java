/*
 * Says where the result of a form goes when the form closes: the class of the plugin or control that
 * opened it (or the control key that routes it to a control) and an action id that tells the
 * receiver which of its forms returned.
 */
package kd.bos.form;

import java.io.Serializable;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class CloseCallBack implements Serializable {

	private static final long serialVersionUID = 1L;

	private String className;

	private String actionId;

	private String controlKey;

	public CloseCallBack() {
	}

	public CloseCallBack(String className, String actionId) {
		this.className = className;
		this.actionId = actionId;
	}

	/**
	 * The result goes to the plugin: its class name is kept, so the host finds it among the
	 * opening form's plugins.
	 */
	public CloseCallBack(IFormPlugin plugin, String actionId) {
		this(plugin.getClass().getName(), actionId);
	}

	@SimplePropertyAttribute
	@KSMethod
	public String getClassName() {
		return className;
	}

	@KSMethod
	public void setClassName(String className) {
		this.className = className;
	}

	@SimplePropertyAttribute
	@KSMethod
	public String getActionId() {
		return actionId;
	}

	@KSMethod
	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

	@SimplePropertyAttribute
	@KSMethod
	public String getControlKey() {
		return controlKey;
	}

	@KSMethod
	public void setControlKey(String controlKey) {
		this.controlKey = controlKey;
	}
}
