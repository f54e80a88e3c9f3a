// Stand-in for the platform's ShowColumn: one column of a basedata lookup's drop-down (field, caption, width).
package kd.bos.entity.param;

import java.io.Serializable;

/** preset: the column belongs to the lookup's configured setting rather than being added for one query. */
public class ShowColumn implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String caption;
    private float width;
    private boolean preset;

    public ShowColumn() {
    }

    public ShowColumn(String id, String caption, boolean preset) {
        this.id = id;
        this.caption = caption;
        this.preset = preset;
    }

    public ShowColumn(String id, String caption, float width, boolean preset) {
        this(id, caption, preset);
        this.width = width;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public boolean isPreset() {
        return preset;
    }

    public void setPreset(boolean preset) {
        this.preset = preset;
    }
}
