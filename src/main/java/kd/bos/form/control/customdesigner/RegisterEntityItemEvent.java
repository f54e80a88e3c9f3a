/*
 * Describes a CustomDesigner request to register an entity item under a parent id, with an isStd
 * flag.
 */
package kd.bos.form.control.customdesigner;

import java.util.EventObject;

import kd.bos.form.control.CustomDesigner;

public class RegisterEntityItemEvent extends EventObject {
    private String parentId;
    /**
     * No setter or constructor argument changes this, so getType always returns "field".
     */
    private String type = "field";
    private boolean isStd;

    public RegisterEntityItemEvent(CustomDesigner source, String parentId, boolean isStd) {
        super(source);
        this.parentId = parentId;
        this.isStd = isStd;
    }

    public String getType() {
        return this.type;
    }

    public String getParentId() {
        return this.parentId;
    }

    public boolean isStd() {
        return this.isStd;
    }
}
