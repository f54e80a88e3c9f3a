package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * Raised when the client changes an entry grid's filter: the filter arguments it posted. A
 * listener that sets cancelSum stops the grid from refreshing its summaries.
 */
@KSObject
@SdkPublic
public class EntryFilterChangedEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final transient List<Map<String, Object>> entryFilterArgs;
	private boolean cancelSum;

	public EntryFilterChangedEvent(Object source, List<Map<String, Object>> entryFilterArgs) {
		super(source);
		this.entryFilterArgs = entryFilterArgs;
	}

	@KSMethod
	public List<Map<String, Object>> getEntryFilterArgs() {
		return entryFilterArgs;
	}

	@KSMethod
	public boolean isCancelSum() {
		return cancelSum;
	}

	@KSMethod
	public void setCancelSum(boolean cancelSum) {
		this.cancelSum = cancelSum;
	}
}
