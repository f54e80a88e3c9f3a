package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * Raised in a form's plugins when a client callback the form registered comes back: the name it
 * was registered under.
 */
@KSObject
@SdkPublic
public class ClientCallBackEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final String name;

	public ClientCallBackEvent(Object source, String name) {
		super(source);
		this.name = name;
	}

	@KSMethod
	public String getName() {
		return name;
	}
}
