// Stand-in for the platform's SimpleProperty: a reflective scalar bean property with an optional text default.
package kd.bos.dataentity.metadata.clr;

import java.lang.reflect.Method;

import kd.bos.dataentity.metadata.ISimpleProperty;

public class SimpleProperty extends ClrProperty implements ISimpleProperty {
    private final boolean primaryKey;
    private final String defaultValue;

    public SimpleProperty(String name, Method getter, Method setter, boolean primaryKey, String defaultValue) {
        super(name, getter, setter);
        this.primaryKey = primaryKey;
        this.defaultValue = defaultValue;
    }

    @Override
    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    @Override
    public boolean isDefaultValue(Object value) {
        if (defaultValue == null) {
            return false;
        }
        if (value == null) {
            return defaultValue.isEmpty();
        }
        if (value instanceof Enum) {
            return defaultValue.equals(((Enum<?>) value).name()) || defaultValue.equals(String.valueOf(((Enum<?>) value).ordinal()));
        }
        if (value instanceof Number && !defaultValue.isEmpty()) {
            try {
                return new java.math.BigDecimal(value.toString()).compareTo(new java.math.BigDecimal(defaultValue)) == 0;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return defaultValue.equalsIgnoreCase(value.toString()) && (value instanceof Boolean || defaultValue.equals(value.toString()));
    }
}
