package kd.bos.form.control.events;

import java.util.EventObject;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * Raised when a filter grid row's value is looked up (F7) or checked: the field name, and, when
 * the lookup comes from the client, the entity, compare type, client control type and row. A
 * listener may name the entity that owns the field (entityNumber) or cancel.
 */
@KSObject
@SdkPublic
public class FilterGridF7ClickEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final String fieldName;
	private String entityId;
	private String compareTypeId;
	private int clientType;
	private int rowIndex;
	private String entityNumber;
	private boolean cancel;

	public FilterGridF7ClickEvent(Object source, String fieldName) {
		super(source);
		this.fieldName = fieldName;
	}

	/** Records where the lookup comes from: the field's entity, compare type, control type and row. */
	public void setF7ClickArgs(String entityId, String compareTypeId, int clientType, int rowIndex) {
		this.entityId = entityId;
		this.compareTypeId = compareTypeId;
		this.clientType = clientType;
		this.rowIndex = rowIndex;
	}

	@KSMethod
	public String getFieldName() {
		return fieldName;
	}

	@KSMethod
	public String getEntityId() {
		return entityId;
	}

	@KSMethod
	public String getCompareTypeId() {
		return compareTypeId;
	}

	@KSMethod
	public int getClientType() {
		return clientType;
	}

	@KSMethod
	public int getRowIndex() {
		return rowIndex;
	}

	@KSMethod
	public String getEntityNumber() {
		return entityNumber;
	}

	@KSMethod
	public void setEntityNumber(String entityNumber) {
		this.entityNumber = entityNumber;
	}

	@KSMethod
	public boolean isCancel() {
		return cancel;
	}

	@KSMethod
	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
