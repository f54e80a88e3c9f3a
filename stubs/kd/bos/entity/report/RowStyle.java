// Stand-in for the platform's RowStyle: one style (back colour, font size) applied to a set of list rows.
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RowStyle {
    private List<Integer> rows = new ArrayList<>();
    private String backColor;
    private Integer fontSize;

    public List<Integer> getRows() {
        return rows;
    }

    public void setRows(List<Integer> rows) {
        this.rows = rows;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    public void setFontSize(Integer fontSize) {
        this.fontSize = fontSize;
    }

    /** The client style map: "bc" back colour, "fs" font size; unset values are left out. */
    public Map<String, Object> getStyles() {
        Map<String, Object> styles = new HashMap<>();
        if (backColor != null) {
            styles.put("bc", backColor);
        }
        if (fontSize != null) {
            styles.put("fs", fontSize);
        }
        return styles;
    }
}
