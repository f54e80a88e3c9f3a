/*
 * Raised by a form designer before a control is added, with the type of field being added.
 */
package kd.bos.form.control.events;

import java.util.EventObject;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class BeforeAddControlEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final String filedType;

	public BeforeAddControlEvent(Object source, String filedType) {
		super(source);
		this.filedType = filedType;
	}

	public String getFiledType() {
		return filedType;
	}
}
