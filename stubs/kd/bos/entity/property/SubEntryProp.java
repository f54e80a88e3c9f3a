// Stand-in for the platform's SubEntryProp: a sub-entry, whose rows hang under the current row of the entry it is declared in (its parent).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class SubEntryProp extends EntryProp {
    public SubEntryProp(String name, DynamicObjectType itemType) {
        super(name, itemType);
    }
}
