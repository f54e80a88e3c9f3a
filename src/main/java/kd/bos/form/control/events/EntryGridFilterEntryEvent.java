package kd.bos.form.control.events;

import java.util.EventObject;

import kd.bos.entity.property.entryfilter.EntryQueryParam;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * Raised before an entry grid applies a sort or filter to the model: the query parameter about to
 * be applied. A listener that sets cancel keeps the model's rows as they are.
 */
@KSObject
@SdkPublic
public class EntryGridFilterEntryEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final transient EntryQueryParam queryParam;
	private boolean cancel;

	public EntryGridFilterEntryEvent(Object source, EntryQueryParam queryParam) {
		super(source);
		this.queryParam = queryParam;
	}

	@KSMethod
	public EntryQueryParam getQueryParam() {
		return queryParam;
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
