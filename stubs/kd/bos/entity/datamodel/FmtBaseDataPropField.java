// Stand-in for the platform's FmtBaseDataPropField: a grid column showing a property of a referenced basedata object, formatted by that property.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class FmtBaseDataPropField {
    private final IDataEntityProperty prop;
    private final String key;
    private final String refPropName;
    private final String displayPropName;

    public FmtBaseDataPropField(IDataEntityProperty prop, String key, String refPropName, String displayPropName) {
        this.prop = prop;
        this.key = key;
        this.refPropName = refPropName;
        this.displayPropName = displayPropName;
    }

    public IDataEntityProperty getProp() {
        return prop;
    }

    public String getKey() {
        return key;
    }

    /** The basedata's property the column reads. */
    public String getRefPropName() {
        return refPropName;
    }
}
