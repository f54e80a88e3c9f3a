// Stand-in for the platform's RefBillProp: a field referring to a bill; its complex type is the reference type of the bill entity.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.RefEntityTypeCache;

public class RefBillProp extends DynamicComplexProperty implements IRefBillField {
    private String baseEntityId;
    private boolean showOnlyAudited;
    private boolean mustInput;

    @Override
    public String getBaseEntityId() {
        return baseEntityId;
    }

    /** The type set on the property, else the reference type of the bill entity. */
    @Override
    public DynamicObjectType getComplexType() {
        DynamicObjectType type = super.getComplexType();
        if (type == null && baseEntityId != null) {
            type = RefEntityTypeCache.getRefEntityType(baseEntityId, false);
            setComplexType(type);
        }
        return type;
    }

    /** True when only audited bills may be picked. */
    @Override
    public boolean isShowOnlyAudited() {
        return showOnlyAudited;
    }

    @Override
    public boolean isMustInput() {
        return mustInput;
    }
}
