/*
 * Watermark drawn over a form: whether it shows and its text. The client gets it under
 * "watermark" in the form's config.
 */
package kd.bos.form.watermark;

import java.io.Serializable;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class WaterMark implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean enable;

	private String text;

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
