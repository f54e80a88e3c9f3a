/*
 * Carries a CustomDesigner's request to delete an entity item: the item id, its key and whether it
 * is an entry entity. All three are fixed in the constructor, and there are no setters.
 */
package kd.bos.form.control.customdesigner;

import java.util.EventObject;

import kd.bos.form.control.CustomDesigner;

public class DeleteEntityItemEvent extends EventObject {
    private String itemId;
    private String key;
    private boolean isEntry;

    public DeleteEntityItemEvent(CustomDesigner source, String itemId, String key, boolean isEntryEntity) {
        super(source);
        this.itemId = itemId;
        this.key = key;
        this.isEntry = isEntryEntity;
    }

    public String getItemId() {
        return this.itemId;
    }

    public String getKey() {
        return this.key;
    }

    public boolean isEntry() {
        return this.isEntry;
    }

}
