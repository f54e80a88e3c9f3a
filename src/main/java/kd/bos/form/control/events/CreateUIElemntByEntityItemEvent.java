/*
 * Asks listeners of a form designer to create the UI element for an entity item inside a
 * container.
 */
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.Map;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class CreateUIElemntByEntityItemEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final transient Map<String, Object> item;

	private final transient Map<String, Object> container;

	public CreateUIElemntByEntityItemEvent(Object source, Map<String, Object> item, Map<String, Object> container) {
		super(source);
		this.item = item;
		this.container = container;
	}

	public Map<String, Object> getItem() {
		return item;
	}

	public Map<String, Object> getContainer() {
		return container;
	}
}
