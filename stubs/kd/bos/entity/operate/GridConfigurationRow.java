// Stand-in for the platform's GridConfigurationRow: a user's setting of one grid column (caption, width, alignment, hidden, frozen left/right, child columns).
package kd.bos.entity.operate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

public class GridConfigurationRow implements Serializable {
    private static final long serialVersionUID = 1L;

    private LocaleString fieldName;
    private int colWidth;
    private int flexSplit;
    private String textAlign = "default";
    private String fieldKey;
    private boolean hide;
    private boolean freeze;
    private boolean freezer;
    private List<GridConfigurationRow> children = new ArrayList<>();

    public GridConfigurationRow() {
    }

    public GridConfigurationRow(LocaleString fieldName, int width, String textAlign, String fieldKey) {
        this.fieldName = fieldName;
        this.colWidth = width;
        this.textAlign = textAlign;
        this.fieldKey = fieldKey;
    }

    /** Copies every setting of other, children included (the same list). */
    public void copy(GridConfigurationRow other) {
        this.fieldName = other.fieldName;
        this.colWidth = other.colWidth;
        this.flexSplit = other.flexSplit;
        this.textAlign = other.textAlign;
        this.fieldKey = other.fieldKey;
        this.hide = other.hide;
        this.freeze = other.freeze;
        this.freezer = other.freezer;
        this.children = other.children;
    }

    /** The column caption. */
    public LocaleString getFieldName() {
        return fieldName;
    }

    public void setFieldName(LocaleString fieldName) {
        this.fieldName = fieldName;
    }

    /** The saved width in pixels; 0 for none. */
    public int getColWidth() {
        return colWidth;
    }

    public void setColWidth(int colWidth) {
        this.colWidth = colWidth;
    }

    /** For a flex field's column: 1 when the user shows it split into its dimensions, 0 when not. */
    public int getFlexSplit() {
        return flexSplit;
    }

    public void setFlexSplit(int flexSplit) {
        this.flexSplit = flexSplit;
    }

    public String getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }

    /** The column key (dataIndex). */
    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    /** Frozen on the left. */
    public boolean isFreeze() {
        return freeze;
    }

    public void setFreeze(boolean freeze) {
        this.freeze = freeze;
    }

    /** Frozen on the right. */
    public boolean isFreezer() {
        return freezer;
    }

    public void setFreezer(boolean freezer) {
        this.freezer = freezer;
    }

    public List<GridConfigurationRow> getChildren() {
        return children;
    }

    public void setChildren(List<GridConfigurationRow> children) {
        this.children = children == null ? new ArrayList<>() : children;
    }
}
