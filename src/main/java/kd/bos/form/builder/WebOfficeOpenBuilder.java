/*
 * Prepares the open request for a web Office control: an event name plus a data map that carries
 * the document url and the upload url.
 */
package kd.bos.form.builder;

import java.util.HashMap;
import java.util.Map;

import kd.sdk.annotation.SdkPublic;

/**
 * 开始编辑，设置编辑文档
 *
 */
@SdkPublic
public class WebOfficeOpenBuilder extends ActionBuilder {

	@Override
	public String getMethodName() {
		return "open";
	}

	/**
	 * 指定事件
	 *
	 * @param event
	 * @return
	 */
	public WebOfficeOpenBuilder setEvent(String event) {
		setProperty("event", event);
		return this;
	}

	/**
	 * 打开文档的路径
	 *
	 * @param url
	 * @param uploadUrl
	 * @return
	 */
	public WebOfficeOpenBuilder setData(String url, String uploadUrl) {

		// Both values are stored even when null, and calling again replaces the whole data map.
		Map<String, Object> dataMap = new HashMap<>();
		dataMap.put("url", url);
		dataMap.put("uploadUrl", uploadUrl);

		setProperty("data", dataMap);
		return this;
	}
}
