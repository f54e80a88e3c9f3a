// Stand-in for the platform's SimpleProperty: a reflective scalar bean property with an optional text default.
package kd.bos.dataentity.metadata.clr;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Types;
import java.util.Date;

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

    /** The java.sql.Types code of the getter's return class. */
    @Override
    public int getDbType() {
        return dbTypeOf(getPropertyType());
    }

    /** The java.sql.Types code for the value class: BIGINT, INTEGER, SMALLINT, DECIMAL, BOOLEAN, TIMESTAMP, VARCHAR, else OTHER. */
    private static int dbTypeOf(Class<?> type) {
        if (type == Long.class || type == long.class) {
            return Types.BIGINT;
        }
        if (type == Integer.class || type == int.class) {
            return Types.INTEGER;
        }
        if (type == Short.class || type == short.class) {
            return Types.SMALLINT;
        }
        if (type == BigDecimal.class || type == Double.class || type == double.class || type == Float.class
                || type == float.class) {
            return Types.DECIMAL;
        }
        if (type == Boolean.class || type == boolean.class) {
            return Types.BOOLEAN;
        }
        if (type != null && Date.class.isAssignableFrom(type)) {
            return Types.TIMESTAMP;
        }
        return type == String.class ? Types.VARCHAR : Types.OTHER;
    }
}
