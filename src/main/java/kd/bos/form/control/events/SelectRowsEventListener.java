package kd.bos.form.control.events;

import kd.sdk.annotation.SdkPublic;

/**
 * Listener told when a grid's row selection changes.
 */
@SdkPublic
public interface SelectRowsEventListener {

	void selectRowsChange(SelectRowsEvent evt);
}
