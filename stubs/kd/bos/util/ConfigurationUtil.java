// Stand-in for the platform's ConfigurationUtil: configuration values are System properties; setting one through here tells the listeners observing its key.
package kd.bos.util;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConfigurationUtil {
    private static final Map<String, List<ConfigurationChangeListener>> LISTENERS = new ConcurrentHashMap<>();

    private ConfigurationUtil() {
    }

    /** Calls the listener each time the key is changed through setProperty. */
    public static void observeChange(String key, ConfigurationChangeListener listener) {
        LISTENERS.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    /** Sets the System property (null clears it), then tells the key's listeners in the order they came. */
    public static void setProperty(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
        List<ConfigurationChangeListener> listeners = LISTENERS.get(key);
        if (listeners != null) {
            for (ConfigurationChangeListener listener : listeners) {
                listener.onChange(key, value);
            }
        }
    }
}
