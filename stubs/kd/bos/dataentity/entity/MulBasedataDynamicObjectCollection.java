// Stand-in for the platform's MulBasedataDynamicObjectCollection: the value of a multi-basedata field, the selected basedata objects in order.
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {
    private static final long serialVersionUID = 1L;

    public MulBasedataDynamicObjectCollection() {
    }

    public MulBasedataDynamicObjectCollection(DynamicObjectType dynamicObjectType, Object parent) {
        super(dynamicObjectType, parent);
    }

    /** The items are shared basedata objects: they keep their own parent. */
    @Override
    protected void adopt(DynamicObject row) {
        // basedata objects are not owned by the field holding them
    }
}
