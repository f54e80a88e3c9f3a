package kd.bos.form.control.events;

import kd.sdk.annotation.SdkPublic;

/**
 * Listener told when the value cell of a filter grid row is clicked.
 */
@SdkPublic
public interface FilterGridValueClickListener {

	void filterGridValueClick(FilterGridValueClickEvent e);
}
