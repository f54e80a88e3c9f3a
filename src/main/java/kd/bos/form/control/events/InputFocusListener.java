/*
 * Listener told when an input control gets the focus in the client.
 */
package kd.bos.form.control.events;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface InputFocusListener {

	void inputFocus(FireFocusEvent e);
}
