package kd.bos.form.control.events;

import kd.sdk.annotation.SdkPublic;

/**
 * Listener told when the header check box of a grid column is checked or cleared.
 */
@SdkPublic
public interface EntryGridColAllCheckedListener {

	void entryGridColAllChecked(EntryGridColAllCheckedEvent e);
}
