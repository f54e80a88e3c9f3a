/*
 * The content part of a timeline item: a title and a description.
 */
package kd.bos.form.control;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class TimelineContentOption {

    private String title;
    private String description;

    /**
     * Leaves title and description null until the setters fill them.
     */
    public TimelineContentOption() {
    }

    public TimelineContentOption(String title, String description) {
        this.title = title;
        this.description = description;
    }

    @SimplePropertyAttribute
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @SimplePropertyAttribute
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Each call builds a new map in which both keys are always present. A field that was never set
     * goes in as a null value rather than being left out, unlike OpenStyle.getConfig, which skips
     * unset entries. Changing the map does not change this option.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>(2);
        map.put("title", title);
        map.put("description", description);
        return map;
    }
}
