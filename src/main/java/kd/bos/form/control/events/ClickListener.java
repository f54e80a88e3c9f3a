/*
 * Listener told when a control it is registered on is clicked.
 */
package kd.bos.form.control.events;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface ClickListener {

	void click(ClickEvent evt);
}
