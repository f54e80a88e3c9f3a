package kd.bos.form.control.events;

import kd.sdk.annotation.SdkPublic;

/**
 * Listener told when an entry grid binds a page of rows.
 */
@SdkPublic
public interface EntryGridBindDataListener {

	void entryGridBindData(EntryGridBindDataEvent e);
}
