/*
 * Inline size of a form window, as CSS length texts such as "560px". A set width or height replaces
 * the one from the form config in the client config.
 */
package kd.bos.form;

import java.io.Serializable;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class StyleCss implements Serializable {

	private static final long serialVersionUID = 1L;

	private String width;

	private String height;

	@SimplePropertyAttribute
	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	@SimplePropertyAttribute
	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}
}
