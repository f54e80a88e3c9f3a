package kd.bos.form.control.events;

import kd.sdk.annotation.SdkPublic;

/**
 * Listener told when a grid column header is clicked.
 */
@SdkPublic
public interface HeaderCellClickListener {

	void headerCellClick(HeaderCellClickEvent evt);
}
