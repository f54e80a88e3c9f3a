// Stand-in for the platform's FlexColumnDesc: a list column showing a flex field, with the key of the basedata property the flex field belongs to.
package kd.bos.entity.list.column;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class FlexColumnDesc extends AbstractColumnDesc {
    private final String basePropKey;

    public FlexColumnDesc(String key, IDataEntityProperty flexProp, String basePropKey) {
        super(key, flexProp);
        this.basePropKey = basePropKey;
    }

    public String getBasePropKey() {
        return basePropKey;
    }
}
