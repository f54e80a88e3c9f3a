// Stand-in for the platform's ConfigurationUtil: configuration values are System properties; nothing here changes a key, so a listener observing one is never told and is not kept.
package kd.bos.util;

public class ConfigurationUtil {
    private ConfigurationUtil() {
    }

    /** Nothing here changes a key, so the listener would never be called: it is not kept. */
    public static void observeChange(String key, ConfigurationChangeListener listener) {
    }
}
