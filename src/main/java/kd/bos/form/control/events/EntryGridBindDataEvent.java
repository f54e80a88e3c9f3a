package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * Raised while an entry grid binds a page: the page's rows, the data map sent to the client and
 * the index of the first row. A listener that changes the rows sets reloadRows so the grid builds
 * the row payload again.
 */
@KSObject
@SdkPublic
public class EntryGridBindDataEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final transient List<RowDataEntity> rows;
	private final transient Map<String, Object> data;
	private final int startIndex;
	private boolean reloadRows;

	public EntryGridBindDataEvent(Object source, List<RowDataEntity> rows, Map<String, Object> data, int startIndex) {
		super(source);
		this.rows = rows;
		this.data = data;
		this.startIndex = startIndex;
	}

	@KSMethod
	public List<RowDataEntity> getRows() {
		return rows;
	}

	@KSMethod
	public Map<String, Object> getData() {
		return data;
	}

	@KSMethod
	public int getStartIndex() {
		return startIndex;
	}

	@KSMethod
	public boolean isReloadRows() {
		return reloadRows;
	}

	@KSMethod
	public void setReloadRows(boolean reloadRows) {
		this.reloadRows = reloadRows;
	}
}
