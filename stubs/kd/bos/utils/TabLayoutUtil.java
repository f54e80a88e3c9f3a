// Stand-in for the platform's TabLayoutUtil: tab-layout switch read from a System property (off by default).
package kd.bos.utils;

public class TabLayoutUtil {
    public static boolean enable() {
        return Boolean.parseBoolean(System.getProperty("bos.tablayout.enable", "false"));
    }
}
