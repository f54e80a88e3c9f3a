// Stand-in for the platform's FmtField: a grid column whose values are formatted (its property, its control key, and the field its format comes from: a currency/unit field or an org field for time zones).
package kd.bos.entity.datamodel;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class FmtField {
    private final IDataEntityProperty prop;
    private final String key;
    private final String controlPropName;

    public FmtField(IDataEntityProperty prop, String key, String controlPropName) {
        this.prop = prop;
        this.key = key;
        this.controlPropName = controlPropName;
    }

    public IDataEntityProperty getProp() {
        return prop;
    }

    public String getKey() {
        return key;
    }

    /** The field whose value decides the format (null when the column's own settings do). */
    public String getControlPropName() {
        return controlPropName;
    }
}
