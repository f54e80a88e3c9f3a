/*
 * Builds data grid rows over a list of columns: values are set by column key, and build returns
 * one row keyed by each column's dataIndex (the key with dots as underscores), in column order,
 * with null for columns left unset. Keys that name no column are left out. build starts a new row.
 */
package kd.bos.form.control.grid;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.grid.column.DataGridColumn;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class DataGridRowBuilder {

    private final List<DataGridColumn> columns;
    private Map<String, Object> values = new HashMap<>();

    public DataGridRowBuilder(List<DataGridColumn> columns) {
        this.columns = columns;
    }

    public DataGridRowBuilder setValue(String columnKey, Object value) {
        values.put(columnKey, value);
        return this;
    }

    public Map<String, Object> build() {
        Map<String, Object> row = new LinkedHashMap<>();
        for (DataGridColumn column : columns) {
            row.put(column.getKey().replace(".", "_"), values.get(column.getKey()));
        }
        values = new HashMap<>();
        return row;
    }
}
