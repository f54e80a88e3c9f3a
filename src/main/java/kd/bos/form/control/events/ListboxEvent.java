/*
 * Event from a list box naming the item it concerns.
 */
package kd.bos.form.control.events;

import java.util.EventObject;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ListboxEvent extends EventObject {

	private static final long serialVersionUID = -3698104547677386697L;

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	/**
	 * Stays null when the one-argument constructor is used, until setItemId is called.
	 */
	private String itemId;		// 控件Key

	public ListboxEvent(Object source, String itemId) {
		super(source);
		this.itemId = itemId;
	}

	public ListboxEvent(Object source) {
		super(source);
	}

	/**
	 * Returns the same object as EventObject.getSource.
	 */
	@Override
	public Object getSource() {
		return super.getSource();
	}

}
