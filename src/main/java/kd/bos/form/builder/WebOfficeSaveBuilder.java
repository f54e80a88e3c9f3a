/*
 * Records an event name for a web Office control and sends it under the open method name; setData
 * leaves the property map unchanged.
 */
package kd.bos.form.builder;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class WebOfficeSaveBuilder extends ActionBuilder {

	public String getMethodName() {
		return "open";
	}

	/**
	 * 指定事件
	 *
	 * @param event
	 * @return
	 */
	public WebOfficeSaveBuilder setEvent(String event) {
		setProperty("event", event);
		return this;
	}

	/**
	 * 不设置任何数据，直接返回当前构建器
	 *
	 * @param name
	 * @param uploadUrl
	 * @return
	 */
	public WebOfficeSaveBuilder setData(String name, String uploadUrl) {
		return this;
	}

}
