// Stand-in for the platform's ColumnKeyUtil: turns a field key into the key of a report/list column (dots of a reference path become underscores: "org.name" -> "org_name").
package kd.bos.entity.report.util;

public class ColumnKeyUtil {
    public static String getColumnKey(String fieldKey) {
        return fieldKey == null ? null : fieldKey.replace('.', '_');
    }
}
