// Stand-in for the platform's CellStyle: the style of one list cell (row, column key, back/fore colour, font size).
package kd.bos.entity.report;

import java.util.HashMap;
import java.util.Map;

public class CellStyle {
    private int row;
    private String columnKey;
    private String backColor;
    private String foreColor;
    private Integer fontSize;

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

    public String getBackColor() {
        return backColor;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    public String getForeColor() {
        return foreColor;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    public Integer getFontSize() {
        return fontSize;
    }

    public void setFontSize(Integer fontSize) {
        this.fontSize = fontSize;
    }

    /** Builds the client style map: "bc" back colour, "fc" fore colour, "fs" font size; unset values are left out. */
    public Map<String, Object> setStyles() {
        Map<String, Object> styles = new HashMap<>();
        if (backColor != null) {
            styles.put("bc", backColor);
        }
        if (foreColor != null) {
            styles.put("fc", foreColor);
        }
        if (fontSize != null) {
            styles.put("fs", fontSize);
        }
        return styles;
    }
}
