/*
 * The label part of a timeline item: its text and an optional icon.
 */
package kd.bos.form.control;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class TimelineLabelOption {

    private String text;
    /**
     * Null when the label has no icon.
     */
    private String icon;

    /**
     * Leaves text and icon null until the setters fill them.
     */
    public TimelineLabelOption() {
    }

    public TimelineLabelOption(String text, String icon) {
        this.text = text;
        this.icon = icon;
    }

    @SimplePropertyAttribute
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @SimplePropertyAttribute
    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Builds a new two-entry map on each call, keyed "text" and "icon". An unset icon is written
     * as a null value rather than dropped, so the map always has both keys.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>(2);
        map.put("text", text);
        map.put("icon", icon);
        return map;
    }
}
