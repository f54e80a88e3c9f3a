// Stand-in for the platform's StringUtils (kd.bos.util): emptiness tests of text, the same as kd.bos.dataentity.utils.StringUtils.
package kd.bos.util;

public class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String value) {
        return kd.bos.dataentity.utils.StringUtils.isEmpty(value);
    }

    public static boolean isNotEmpty(String value) {
        return kd.bos.dataentity.utils.StringUtils.isNotEmpty(value);
    }
}
