// Stand-in for the platform's FilterCondition: the ordered rows of a filter; createMetaData gives them in the client's row-map form.
package kd.bos.entity.filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterCondition implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<SimpleFilterRow> filterRow = new ArrayList<>();

    public FilterCondition() {
    }

    public List<SimpleFilterRow> getFilterRow() {
        return filterRow;
    }

    public void setFilterRow(List<SimpleFilterRow> filterRow) {
        this.filterRow = filterRow == null ? new ArrayList<>() : filterRow;
    }

    public void addFilterRow(SimpleFilterRow row) {
        filterRow.add(row);
    }

    /**
     * One map per row with the keys the client posts back: id, leftBracket, compareType,
     * fieldName, rightBracket, logic, value (list of raw values) and baseDataIds (list of ids).
     */
    public List<Map<String, Object>> createMetaData() {
        List<Map<String, Object>> rows = new ArrayList<>(filterRow.size());
        for (SimpleFilterRow row : filterRow) {
            Map<String, Object> map = new HashMap<>();
            map.put("id", row.getId());
            map.put("leftBracket", row.getLeftBracket());
            map.put("compareType", row.getCompareType());
            map.put("fieldName", row.getFieldName());
            map.put("rightBracket", row.getRightBracket());
            map.put("logic", row.getLogic());
            map.put("value", rawValues(row.getValue()));
            map.put("baseDataIds", rawValues(row.getBaseDataIds()));
            rows.add(map);
        }
        return rows;
    }

    private static List<Object> rawValues(List<FilterValue> values) {
        List<Object> raw = new ArrayList<>();
        if (values != null) {
            for (FilterValue v : values) {
                raw.add(v == null ? null : v.getValue());
            }
        }
        return raw;
    }
}
