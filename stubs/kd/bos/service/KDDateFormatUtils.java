// Stand-in for the platform's KDDateFormatUtils: date and date-time formats ("yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss") set to a time zone.
package kd.bos.service;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class KDDateFormatUtils {
    public static final String DATE_PATTERN = "yyyy-MM-dd";
    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private KDDateFormatUtils() {
    }

    private static DateFormat format(String pattern, TimeZone zone) {
        SimpleDateFormat df = new SimpleDateFormat(pattern);
        df.setTimeZone(zone);
        return df;
    }

    /** "yyyy-MM-dd HH:mm:ss" in the given zone. */
    public static DateFormat getDateTimeFormat(TimeZone zone) {
        return format(DATE_TIME_PATTERN, zone);
    }

    /** "yyyy-MM-dd" in the current user's zone. */
    public static DateFormat getUserZoneDateFormat() {
        return format(DATE_PATTERN, KDDateUtils.getUserTimeZone());
    }
}
