package kd.bos.form.control.events;

import kd.sdk.annotation.SdkPublic;

/**
 * Listener told when the enter key is pressed in a text field.
 */
@SdkPublic
public interface EnterKeyListener {

	void enterKeyEvent(EnterKeyEvent evt);
}
