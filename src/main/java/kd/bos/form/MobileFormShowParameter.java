/*
 * Parameters for opening a dynamic form on a mobile client: shown by the mobile form view, with the
 * client config marked "mobile".
 */
package kd.bos.form;

import java.util.Map;

import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class MobileFormShowParameter extends FormShowParameter {

	private static final long serialVersionUID = 1L;

	@Override
	@SdkInternal
	protected String getViewClass() {
		return "kd.bos.mvc.form.MobileFormView";
	}

	@Override
	@SdkInternal
	public Map<String, Object> createClientConfig(Map<String, Object> setting) {
		Map<String, Object> config = super.createClientConfig(setting);
		config.put("clienttype", "mobile");
		return config;
	}
}
