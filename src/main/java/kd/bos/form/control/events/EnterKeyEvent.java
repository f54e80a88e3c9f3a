package kd.bos.form.control.events;

import java.util.EventObject;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * Raised when the enter key is pressed in a text field: the text the field held.
 */
@KSObject
@SdkPublic
public class EnterKeyEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final String content;

	public EnterKeyEvent(Object source, String content) {
		super(source);
		this.content = content;
	}

	@KSMethod
	public String getContent() {
		return content;
	}
}
