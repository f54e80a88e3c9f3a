// Stand-in for the platform's BasedataProp: a field referring to a basedata object, whose type is the basedata's entity type.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class BasedataProp extends DynamicComplexProperty {
    private LocaleString displayName;

    public BasedataProp() {
    }

    public BasedataProp(String name, DynamicObjectType complexType, LocaleString displayName) {
        super(name, complexType);
        this.displayName = displayName;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }
}
