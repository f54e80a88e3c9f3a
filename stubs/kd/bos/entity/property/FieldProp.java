// Stand-in for the platform's FieldProp: a scalar field of an entity, with its display name.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class FieldProp extends DynamicSimpleProperty {
    private LocaleString displayName;

    public FieldProp() {
    }

    public FieldProp(String name, Class<?> propertyType, LocaleString displayName) {
        super(name, propertyType);
        this.displayName = displayName;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }
}
