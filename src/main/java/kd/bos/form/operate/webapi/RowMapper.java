package kd.bos.form.operate.webapi;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * One row of a web API request as the property converters see it: the values posted for the row
 * (by property name), the row object they are written to, the row's index in its entry and the
 * row number of the request's source (such as the import sheet) that errors are reported on.
 */
public class RowMapper {

    private final Map<String, Object> sourceObj;

    private final DynamicObject targetObj;

    private final int rowIndex;

    private int excelRowIndex;

    public RowMapper(Map<String, Object> sourceObj, DynamicObject targetObj, int rowIndex) {
        this.sourceObj = sourceObj == null ? new HashMap<>() : sourceObj;
        this.targetObj = targetObj;
        this.rowIndex = rowIndex;
        this.excelRowIndex = rowIndex;
    }

    /**
     * The value posted under the key, or null. With remove set, the value is taken out of the
     * posted row so that no other converter reads it again.
     */
    public Object getValueFromSourceObj(String key, boolean remove) {
        if (key == null) {
            return null;
        }
        return remove ? sourceObj.remove(key) : sourceObj.get(key);
    }

    public DynamicObject getTargetObj() {
        return targetObj;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public int getExcelRowIndex() {
        return excelRowIndex;
    }

    public void setExcelRowIndex(int excelRowIndex) {
        this.excelRowIndex = excelRowIndex;
    }
}
