/*
 * Raised by a form designer after an element has been added: the element's parameters and the
 * entity items that came with it.
 */
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.Map;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class AddElementEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final transient Map<String, Object> params;

	private final transient Map<String, Object> entityItems;

	public AddElementEvent(Object source, Map<String, Object> params, Map<String, Object> entityItems) {
		super(source);
		this.params = params;
		this.entityItems = entityItems;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public Map<String, Object> getEntityItems() {
		return entityItems;
	}
}
