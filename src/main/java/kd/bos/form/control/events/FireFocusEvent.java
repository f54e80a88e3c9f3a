/*
 * Raised when an input control (text field, rich text editor) reports that it got the focus.
 */
package kd.bos.form.control.events;

import java.util.EventObject;

import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class FireFocusEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public FireFocusEvent(Object source) {
		super(source);
	}
}
