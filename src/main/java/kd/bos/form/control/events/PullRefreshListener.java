package kd.bos.form.control.events;

import kd.sdk.annotation.SdkPublic;

/**
 * Listener told when a mobile card list is pulled down to refresh.
 */
@SdkPublic
public interface PullRefreshListener {

	void pullRefesh(PullRefreshEvent evt);
}
