/*
 * Listener told when a control it is registered on is clicked.
 */
package kd.bos.form.control.events;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface ClickListener {

	/** Told before the click is handled; setting cancel on the event stops it. */
	default void beforeClick(BeforeClickEvent evt) {
	}

	void click(ClickEvent evt);
}
