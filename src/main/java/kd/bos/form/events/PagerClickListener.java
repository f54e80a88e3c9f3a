package kd.bos.form.events;

import kd.sdk.annotation.SdkPublic;

/**
 * Listener told when a grid's pager moves.
 */
@SdkPublic
public interface PagerClickListener {

	void pagerClick(PagerClickEvent evt);
}
