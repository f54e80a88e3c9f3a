/*
 * Collects background colour, foreground colour and font size for a control and queues them as an
 * updateControlMetadata action through build.
 */
package kd.bos.form.builder;

import kd.bos.form.IClientViewProxy;
import kd.sdk.annotation.SdkPublic;

/**
 * 控件样式相关的构建类型
 *
 */
@SdkPublic
public class SetControlStyleBuilder extends ActionBuilder {

	public String getMethodName() {
		return "updateControlMetadata";
	}

	/**
	 * 指定背景色
	 *
	 * @param color
	 * @return
	 */
	public SetControlStyleBuilder setBackColor(String color) {
		setProperty("bc", color);
		return this;
	}

	/**
	 * 指定前景色
	 *
	 * @param color
	 * @return
	 */
	public SetControlStyleBuilder setForeColor(String color) {
		setProperty("fc", color);
		return this;
	}

	/**
	 * 指定字体大小
	 *
	 * @param fontSize
	 * @return
	 */
	public SetControlStyleBuilder setFontSize(int fontSize) {
		setProperty("fs", fontSize);
		return this;
	}

	/**
	 * 构建
	 *
	 * @param proxy
	 * @param control 控件key
	 */
	public void build(IClientViewProxy proxy, String control) {
		// Queues rather than invokes; the properties stay in the builder, so a second build sends
		// them again.
		addAction(proxy, control);
	}
}
