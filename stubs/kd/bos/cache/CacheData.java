// Stand-in for the platform's CacheData: shared attributes kept by type and key (e.g. share-link flags), in an in-process map.
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheData {
    private static final Map<String, String> ATTRIBUTES = new ConcurrentHashMap<>();

    public static String getAttribute(String type, String key) {
        return ATTRIBUTES.get(type + "." + key);
    }

    public static void setAttribute(String type, String key, String value) {
        ATTRIBUTES.put(type + "." + key, value);
    }
}
