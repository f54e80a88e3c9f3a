/*
 * A control that holds other controls, in order. The child list is a collection property, so
 * children are written to and read from metadata JSON and XML with their own control types. A
 * container can be clicked: it keeps the operation key its click runs and the click listeners
 * plugins register on it.
 */
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class Container extends Control {

	private List<Control> items = new ArrayList<>();

	private String operationKey;

	protected List<ClickListener> clickListeners = new ArrayList<>();

	@CollectionPropertyAttribute(collectionItemPropertyType = Control.class)
	@KSMethod
	public List<Control> getItems() {
		return items;
	}

	public void setItems(List<Control> items) {
		this.items = items;
	}

	/** The operation a click on the container runs (blank for none). */
	@SimplePropertyAttribute
	@KSMethod
	public String getOperationKey() {
		return operationKey;
	}

	@KSMethod
	public void setOperationKey(String operationKey) {
		this.operationKey = operationKey;
	}

	@KSMethod
	public void addClickListener(ClickListener listener) {
		clickListeners.add(listener);
	}
}
