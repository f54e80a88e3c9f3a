// Stand-in for the platform's MasterBasedataProp: the master-id field of a basedata, pointing at its master record; its complex type is the reference type of the master entity.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.RefEntityTypeCache;

public class MasterBasedataProp extends BasedataProp {
    /** The reference type of the master entity. */
    @Override
    protected DynamicObjectType resolveComplexType() {
        return RefEntityTypeCache.getRefEntityType(getBaseEntityId(), false);
    }
}
