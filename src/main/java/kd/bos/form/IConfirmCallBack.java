package kd.bos.form;

import kd.bos.form.events.MessageBoxClosedEvent;
import kd.sdk.annotation.SdkPublic;

/**
 * Implemented by plugins and controls that receive the answer to a confirm box they showed with a
 * ConfirmCallBackListener.
 */
@SdkPublic
public interface IConfirmCallBack {

	void confirmCallBack(MessageBoxClosedEvent e);
}
