/*
 * Sends an event name and optional attached data to a web Office control under the webOfficeAction
 * method.
 */
package kd.bos.form.builder;

import kd.sdk.annotation.SdkPublic;

/**
 * 网页Office控件动作构建器
 *
 */
@SdkPublic
public class WebOfficeActionBuilder extends ActionBuilder {

	@Override
	public String getMethodName() {
		return "webOfficeAction";
	}

	/**
	 * 指定事件
	 *
	 * @param event
	 * @return
	 */
	public WebOfficeActionBuilder setEvent(String event) {
		setProperty("event", event);
		return this;
	}

	/**
	 * 设置提交的附加数据
	 *
	 * @param data
	 * @return
	 */
	public WebOfficeActionBuilder setData(Object data) {
		// Any object is accepted and stored as given under data.
		setProperty("data", data);
		return this;
	}

}
