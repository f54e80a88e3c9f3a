/*
 * An action of the script code editor: its name (key) and the parameters the client sent with it.
 */
package kd.bos.form.control.events;

import java.util.Map;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class KingScriptEditorEvent {

	private String key;

	private Map<String, Object> param;

	@KSMethod
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@KSMethod
	public Map<String, Object> getParam() {
		return param;
	}

	public void setParam(Map<String, Object> param) {
		this.param = param;
	}
}
