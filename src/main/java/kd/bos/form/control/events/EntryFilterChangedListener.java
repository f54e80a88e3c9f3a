package kd.bos.form.control.events;

import kd.sdk.annotation.SdkPublic;

/**
 * Listener told when the client changes an entry grid's filter.
 */
@SdkPublic
public interface EntryFilterChangedListener {

	void entryFilterChanged(EntryFilterChangedEvent e);
}
