package kd.bos.form.control.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * Raised when the lookup list opened for a filter grid row returns: the field name, the rows
 * picked and the parts of the callback's action id. A listener that sets cancel sends its own
 * values to the client instead of the picked base data.
 */
@KSObject
@SdkPublic
public class FilterGridF7CloseCallBackEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final String fieldName;
	private transient ListSelectedRowCollection rows;
	private String[] actionIds;
	private transient List<Object> values = new ArrayList<>();
	private boolean cancel;

	public FilterGridF7CloseCallBackEvent(Object source, String fieldName) {
		super(source);
		this.fieldName = fieldName;
	}

	@KSMethod
	public String getFieldName() {
		return fieldName;
	}

	@KSMethod
	public ListSelectedRowCollection getRows() {
		return rows;
	}

	public void setRows(ListSelectedRowCollection rows) {
		this.rows = rows;
	}

	@KSMethod
	public String[] getActionIds() {
		return actionIds;
	}

	public void setActionIds(String[] actionIds) {
		this.actionIds = actionIds;
	}

	/** The values a cancelling listener sends to the client; empty unless it sets some. */
	@KSMethod
	public List<Object> getValues() {
		return values;
	}

	@KSMethod
	public void setValues(List<Object> values) {
		this.values = values == null ? new ArrayList<>() : values;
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
