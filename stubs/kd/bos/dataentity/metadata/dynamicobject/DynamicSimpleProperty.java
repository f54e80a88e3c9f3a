// Stand-in for the platform's DynamicSimpleProperty: a scalar property of a DynamicObjectType, possibly the primary key.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Objects;

import kd.bos.dataentity.metadata.ISimpleProperty;

public class DynamicSimpleProperty extends DynamicProperty implements ISimpleProperty {
    private boolean primaryKey;
    private Object defaultValue;

    public DynamicSimpleProperty() {
    }

    public DynamicSimpleProperty(String name, Class<?> propertyType) {
        super(name, propertyType);
    }

    @Override
    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }

    @Override
    public boolean isDefaultValue(Object value) {
        return defaultValue != null && Objects.equals(defaultValue, value);
    }
}
