/*
 * Passed to EntryGridSetRowDataListener before and after rows are pasted into an entry grid: the
 * entry's row type, the pasted values per column as (row index, value) pairs, and a map where
 * listeners put extra filters, per column, for looking up referenced data.
 */
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.orm.query.QFilter;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class EntryGridSetRowDataEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final transient IDataEntityType entryType;
    private final transient Map<String, List<Tuple<Integer, Object>>> columnMap;
    private final transient Map<String, List<QFilter>> qFilters = new LinkedHashMap<>();

    public EntryGridSetRowDataEvent(Object source, IDataEntityType entryType,
            Map<String, List<Tuple<Integer, Object>>> columnMap) {
        super(source);
        this.entryType = entryType;
        this.columnMap = columnMap;
    }

    public IDataEntityType getEntryType() {
        return entryType;
    }

    public Map<String, List<Tuple<Integer, Object>>> getColumnMap() {
        return columnMap;
    }

    public Map<String, List<QFilter>> getQFilters() {
        return qFilters;
    }
}
