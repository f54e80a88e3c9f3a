// Stand-in for the platform's ThreadCache: a per-thread map of values for the current request.
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class ThreadCache {
    private static final ThreadLocal<Map<String, Object>> MAP = ThreadLocal.withInitial(HashMap::new);

    public static void put(String key, Object value) {
        MAP.get().put(key, value);
    }

    /** The value cached on this thread under key; on a miss the loader's value is cached (when not null) and returned. */
    @SuppressWarnings("unchecked")
    public static <T> T get(String key, Supplier<T> loader) {
        Map<String, Object> map = MAP.get();
        if (map.containsKey(key)) {
            return (T) map.get(key);
        }
        T value = loader.get();
        if (value != null) {
            map.put(key, value);
        }
        return value;
    }

    /** Drops the value cached on this thread under key. */
    public static void remove(String key) {
        MAP.get().remove(key);
    }
}
