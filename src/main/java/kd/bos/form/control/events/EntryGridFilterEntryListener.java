package kd.bos.form.control.events;

import kd.sdk.annotation.SdkPublic;

/**
 * Listener told before an entry grid applies a sort or filter to the model.
 */
@SdkPublic
public interface EntryGridFilterEntryListener {

	void beforeFilterEntry(EntryGridFilterEntryEvent e);
}
