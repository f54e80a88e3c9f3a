// Stand-in for the platform's MulBasedataDynamicObjectCollection: the value of a multi-basedata field, a row per selected basedata object, in order.
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {
    private static final long serialVersionUID = 1L;

    public MulBasedataDynamicObjectCollection() {
    }

    public MulBasedataDynamicObjectCollection(DynamicObjectType dynamicObjectType, Object parent) {
        super(dynamicObjectType, parent);
    }

    /** Rows of the field's item type are owned by it; shared basedata objects keep their own parent. */
    @Override
    protected void adopt(DynamicObject row) {
        if (row != null && row.getDataEntityType() == getDynamicObjectType()) {
            super.adopt(row);
        }
    }
}
