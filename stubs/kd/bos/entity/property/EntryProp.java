// Stand-in for the platform's EntryProp: an entry (row collection) of an entity, whose item type is the entry's row type.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntryProp extends DynamicCollectionProperty {
    private LocaleString displayName;

    public EntryProp() {
    }

    public EntryProp(String name, DynamicObjectType itemType, LocaleString displayName) {
        super(name, itemType);
        this.displayName = displayName;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }
}
