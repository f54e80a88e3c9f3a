// Stand-in for the platform's AppGroupUtils: the app group this instance runs in, from the System property "appgroup" (none: the default group).
package kd.bos.entity.gray;

public class AppGroupUtils {
    public static final String APPGROUP_PROPERTY = "appgroup";

    private AppGroupUtils() {
    }

    /** The current app group; null when the instance is in the default group. */
    public static String getCurrentAppGroup() {
        return System.getProperty(APPGROUP_PROPERTY);
    }
}
