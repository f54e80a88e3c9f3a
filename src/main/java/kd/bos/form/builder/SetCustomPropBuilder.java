/*
 * Carries its property map to the client under the setCustomProperties method name.
 */
package kd.bos.form.builder;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class SetCustomPropBuilder extends ActionBuilder {

	public String getMethodName() {
		return "setCustomProperties";
	}
}
