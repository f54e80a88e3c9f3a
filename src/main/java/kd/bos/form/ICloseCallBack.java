/*
 * Implemented by plugins and controls that receive the result of a form they opened with a
 * CloseCallBack.
 */
package kd.bos.form;

import kd.bos.form.events.ClosedCallBackEvent;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface ICloseCallBack {

	void closedCallBack(ClosedCallBackEvent e);
}
