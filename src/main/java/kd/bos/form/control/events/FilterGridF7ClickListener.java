package kd.bos.form.control.events;

import kd.sdk.annotation.SdkPublic;

/**
 * Listener told when a filter grid row's value is looked up or checked.
 */
@SdkPublic
public interface FilterGridF7ClickListener {

	void filterGridF7Click(FilterGridF7ClickEvent e);
}
