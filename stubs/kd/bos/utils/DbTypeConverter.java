// Stand-in for the platform's DbTypeConverter: converts a value to the Java type of a java.sql.Types column type.
package kd.bos.utils;

import java.math.BigDecimal;
import java.sql.Types;

public class DbTypeConverter {
    private DbTypeConverter() {
    }

    /**
     * The value as the column type's Java value (BIGINT Long, INTEGER/SMALLINT/TINYINT Integer,
     * DECIMAL/NUMERIC BigDecimal, text types String; other types unchanged); null when the value is
     * null, blank or cannot be converted.
     */
    public static Object safeConvert(int dbType, Object value) {
        if (value == null || value.toString().trim().isEmpty()) {
            return null;
        }
        String text = value.toString().trim();
        try {
            switch (dbType) {
                case Types.BIGINT:
                    return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(text);
                case Types.INTEGER:
                case Types.SMALLINT:
                case Types.TINYINT:
                    return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(text);
                case Types.DECIMAL:
                case Types.NUMERIC:
                    return value instanceof BigDecimal ? value : new BigDecimal(text);
                case Types.CHAR:
                case Types.VARCHAR:
                case Types.NCHAR:
                case Types.NVARCHAR:
                case Types.LONGVARCHAR:
                case Types.LONGNVARCHAR:
                    return value.toString();
                default:
                    return value;
            }
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
