// Stand-in for the platform's ISimpleProperty: a scalar property, possibly the primary key, with an optional default value, a database type and privacy settings.
package kd.bos.dataentity.metadata;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.Date;

public interface ISimpleProperty extends IDataEntityProperty {
    boolean isPrimaryKey();

    /** True when the value equals the declared default (such values are left out when serializing). */
    boolean isDefaultValue(Object value);

    /**
     * The java.sql.Types code of the value class: BIGINT, INTEGER, SMALLINT, DECIMAL, BOOLEAN,
     * TIMESTAMP, VARCHAR, else OTHER.
     */
    default int getDbType() {
        Class<?> type = getPropertyType();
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

    /** True when the stored value is encrypted. */
    default boolean isEncrypt() {
        return false;
    }

    /** The privacy (desensitising) type; 0 when the field is not private. */
    default int getPrivacyType() {
        return 0;
    }
}
