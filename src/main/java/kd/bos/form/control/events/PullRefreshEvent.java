package kd.bos.form.control.events;

import java.util.EventObject;

import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * Raised when a mobile card list is pulled down to refresh.
 */
@KSObject
@SdkPublic
public class PullRefreshEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public PullRefreshEvent(Object source) {
		super(source);
	}
}
