// Stand-in for the platform's CellStyle: the style of one list cell (row, column key, fore colour).
package kd.bos.entity.report;

import java.util.HashMap;
import java.util.Map;

public class CellStyle {
    private int row;
    private String columnKey;
    private String foreColor;

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public String getColumnKey() {
        return columnKey;
    }

    public void setColumnKey(String columnKey) {
        this.columnKey = columnKey;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    /** Builds the client style map: "fc" fore colour, left out when unset. */
    public Map<String, Object> setStyles() {
        Map<String, Object> styles = new HashMap<>();
        if (foreColor != null) {
            styles.put("fc", foreColor);
        }
        return styles;
    }
}
