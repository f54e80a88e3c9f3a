/*
 * Parameters for opening a bill form on a mobile client: a bill show parameter shown by the mobile
 * bill view, whose client config is marked "mobile".
 */
package kd.bos.bill;

import java.util.Map;

import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class MobileBillShowParameter extends BillShowParameter {

	private static final long serialVersionUID = 1L;

	@Override
	@SdkInternal
	protected String getViewClass() {
		return "kd.bos.mvc.bill.MobileBillView";
	}

	@Override
	@SdkInternal
	public Map<String, Object> createClientConfig(Map<String, Object> setting) {
		Map<String, Object> config = super.createClientConfig(setting);
		config.put("clienttype", "mobile");
		return config;
	}
}
