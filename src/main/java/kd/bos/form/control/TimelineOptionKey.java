/*
 * One option of a timeline item: its key and its display name.
 */
package kd.bos.form.control;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class TimelineOptionKey {

    private String key;
    private String name;

    /**
     * Leaves key and name null until the setters fill them.
     */
    public TimelineOptionKey() {
    }

    public TimelineOptionKey(String key, String name) {
        this.key = key;
        this.name = name;
    }

    @SimplePropertyAttribute
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @SimplePropertyAttribute
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Builds a new map on each call with exactly the keys "key" and "name". Either value may be
     * null when it was never set, and edits to the returned map do not reach this object.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>(2);
        map.put("key", key);
        map.put("name", name);
        return map;
    }
}
