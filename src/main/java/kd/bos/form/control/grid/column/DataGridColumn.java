/*
 * Describes one grid column: caption, width, a visibility string, alignment, colours and font
 * size. createColumn turns these settings into an ordered map of short client keys. The visibility
 * string is a comma-separated list of form states, and getVisibleValue turns it into a bitmask
 * through mapVis. Subclasses keep createColumn as it is and override only createEditor to tag the
 * editor map with their own type.
 */
package kd.bos.form.control.grid.column;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.Control;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
@KSObject
public class DataGridColumn extends Control implements IDataGridColumn {

    private LocaleString caption;
    private LocaleString width;
    private String visible;
    private String textAlign;
    private String foreColor;
    private String backColor;
    /**
     * Defaults to 12 when no size is set, and createColumn sends it under "fs".
     */
    private int fontsize = 12;

    private final static String VISIBLE_DEFAULT_VALUE = "init,new,edit,view,submit,audit";
    private final static String DEFAULT = "default";
    private final static String LOOKUP = "lookup";
    private final static String INIT = "init";

    /**
     * Maps each form-state name to one bit, and the six bits OR together to 63 (0x3F). A token that
     * is none of these six exact names adds no bit in getVisibleValue.
     */
    private static Map<String, Integer> mapVis = new HashMap<>(11);

    static {
        mapVis.put("new", 0x01);
        mapVis.put("edit", 0x02);
        mapVis.put("view", 0x04);
        mapVis.put("init", 0x08);
        mapVis.put("submit", 0x10);
        mapVis.put("audit", 0x20);
    }

    @SimplePropertyAttribute
    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    @SimplePropertyAttribute
    public LocaleString getWidth() {
        return width;
    }

    public void setWidth(LocaleString width) {
        this.width = width;
    }

    @SimplePropertyAttribute
    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        // A null argument is stored as the list of all six states, so the column then counts as
        // visible everywhere rather than holding null.
        this.visible = visible == null ? VISIBLE_DEFAULT_VALUE : visible;
    }

    @SimplePropertyAttribute
    public String getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }

    @SimplePropertyAttribute
    public String getForeColor() {
        return foreColor;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    @SimplePropertyAttribute
    public String getBackColor() {
        return backColor;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    @SimplePropertyAttribute
    public int getFontSize() {
        return fontsize;
    }


    public void setFontSize(int fontSize) {
        this.fontsize = fontSize;
    }

    /**
     * Returns 63 when no visibility is set and 0 for an empty string. Otherwise it ORs the bit of
     * each comma-separated token, so "edit,view" gives 0x02 | 0x04 = 6.
     */
    public int getVisibleValue() {
        String visible = this.getVisible();
        if (visible == null)
            return 63;
        // A string that mentions default or lookup but not init gets ",init" appended before it is
        // split.
        if (visible.contains(DEFAULT)  || visible.contains(LOOKUP)) {
            visible = StringUtils.isNotBlank(visible) && !visible.contains(INIT) ? String.format("%s,%s", visible,
                    INIT) : visible;
        }
        if (StringUtils.isEmpty(visible))
            return 0;
        // split does not trim, so tokens such as " view" with a leading space will not match a key
        // in mapVis and add nothing.
        String[] vs = visible.split(",");
        int ret = 0;
        for (String v : vs) {
            // default and lookup (list states) have no bit of their own: they stand for init, added above
            Integer bit = mapVis.get(v);
            ret |= bit == null ? 0 : bit;
        }
        return ret;
    }

    @Override
    public Map<String, Object> createColumn() {
        Map<String, Object> column = new LinkedHashMap<>();
        // Dots in the key become underscores, so "entry.name" is sent as "entry_name".
        column.put("dataIndex", getKey().replace(".", "_"));
        column.put("header", getCaption());
        column.put("editor", createEditor());
        column.put("w", getWidth());
        // When the control is marked invisible, "vi" is forced to 0 whatever the visibility string
        // says.
        if (isInvisible()) {
            column.put("vi", 0);
        } else {
            column.put("vi", getVisibleValue());
        }
        column.put("text-align", getTextAlign());
        column.put("fc", getForeColor());
        column.put("bc", getBackColor());
        column.put("fs", getFontSize());
        return column;
    }

    /**
     * Returns a new empty LinkedHashMap on each call, so subclasses can add entries without
     * touching any shared state.
     */
    protected Map<String, Object> createEditor() {
        return new LinkedHashMap<>();
    }
}
