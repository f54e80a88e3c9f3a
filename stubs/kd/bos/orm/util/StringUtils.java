// Stand-in for the platform's StringUtils (kd.bos.orm.util): blank checks of text.
package kd.bos.orm.util;

public class StringUtils {
    /** True for null, empty and whitespace-only text. */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
