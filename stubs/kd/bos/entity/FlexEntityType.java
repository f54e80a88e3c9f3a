// Stand-in for the platform's FlexEntityType: the type built for a flex field from its flex type's dimensions; keeps the dimensions in their configured order.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.flex.FlexProperty;

public class FlexEntityType extends MainEntityType {
    private int flexTypeId;
    private final List<FlexProperty> flexProperties = new ArrayList<>();

    public FlexEntityType(String name) {
        super(name);
    }

    public int getFlexTypeId() {
        return flexTypeId;
    }

    public void setFlexTypeId(int flexTypeId) {
        this.flexTypeId = flexTypeId;
    }

    /** The dimensions this type was built from, in configured order. */
    public List<FlexProperty> getFlexProperties() {
        return flexProperties;
    }

    /** The dimension properties in the order of the flex properties ("$$<key>__<flexField>"), then any others. */
    public List<IDataEntityProperty> getOrderProperties() {
        List<IDataEntityProperty> ordered = new ArrayList<>();
        for (FlexProperty fp : flexProperties) {
            for (IDataEntityProperty p : getProperties()) {
                if (p.getName().endsWith("__" + fp.getFlexField()) && !ordered.contains(p)) {
                    ordered.add(p);
                }
            }
        }
        for (IDataEntityProperty p : getProperties()) {
            if (!ordered.contains(p) && !p.getName().endsWith("_id") && getPrimaryKey() != p) {
                ordered.add(p);
            }
        }
        return ordered;
    }
}
