// Stand-in for the platform's DynamicSimpleProperty: a scalar property of a DynamicObjectType, possibly the primary key.
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.Date;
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

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public boolean isDefaultValue(Object value) {
        return defaultValue != null && Objects.equals(defaultValue, value);
    }

    /** The java.sql.Types code of the value class. */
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
