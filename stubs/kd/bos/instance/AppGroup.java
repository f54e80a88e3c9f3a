// Stand-in for the platform's AppGroup: gray-upgrade switch read from a System property.
package kd.bos.instance;

public class AppGroup {
    public static boolean isGrayUpgrade() {
        return Boolean.parseBoolean(System.getProperty("appgroup.grayupgrade", "false"));
    }
}
