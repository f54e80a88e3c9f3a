// Stand-in for the platform's SimpleProperty: a reflective scalar bean property with an optional text default.
package kd.bos.dataentity.metadata.clr;

import java.lang.reflect.Method;
import java.math.BigDecimal;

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
                return new BigDecimal(value.toString()).compareTo(new BigDecimal(defaultValue)) == 0;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return value instanceof Boolean ? defaultValue.equalsIgnoreCase(value.toString()) : defaultValue.equals(value.toString());
    }
}
