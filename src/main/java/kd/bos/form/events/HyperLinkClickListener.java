package kd.bos.form.events;

import kd.sdk.annotation.SdkPublic;

/**
 * Listener told when a hyperlink field or grid cell is clicked.
 */
@SdkPublic
public interface HyperLinkClickListener {

	void hyperLinkClick(HyperLinkClickEvent evt);
}
