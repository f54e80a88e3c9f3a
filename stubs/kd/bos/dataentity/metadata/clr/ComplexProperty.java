// Stand-in for the platform's ComplexProperty: a reflective bean property holding one nested annotated object.
package kd.bos.dataentity.metadata.clr;

import java.lang.reflect.Method;

import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;

public class ComplexProperty extends ClrProperty implements IComplexProperty {
    public ComplexProperty(String name, Method getter, Method setter) {
        super(name, getter, setter);
    }

    @Override
    public IDataEntityType getComplexType() {
        return OrmUtils.getDataEntityType(getPropertyType());
    }
}
