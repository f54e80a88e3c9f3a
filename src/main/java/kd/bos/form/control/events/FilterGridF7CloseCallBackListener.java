package kd.bos.form.control.events;

import kd.sdk.annotation.SdkPublic;

/**
 * Listener told when the lookup list opened for a filter grid row returns.
 */
@SdkPublic
public interface FilterGridF7CloseCallBackListener {

	void filterGridF7CloseCallBack(FilterGridF7CloseCallBackEvent e);
}
