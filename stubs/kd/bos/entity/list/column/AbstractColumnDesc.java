// Stand-in for the platform's AbstractColumnDesc: the description of one list column (its key and the property whose values it shows).
package kd.bos.entity.list.column;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public abstract class AbstractColumnDesc {
    private final String key;
    private final IDataEntityProperty fieldProp;

    protected AbstractColumnDesc(String key, IDataEntityProperty fieldProp) {
        this.key = key;
        this.fieldProp = fieldProp;
    }

    public IDataEntityProperty getFieldProp() {
        return fieldProp;
    }
}
