// Stand-in for the platform's MapLocalMemoryCache (local cache implementation): a concurrent map; entries stay until removed (no size or time eviction).
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class MapLocalMemoryCache implements LocalMemoryCache {
    private final Map<String, Object> map = new ConcurrentHashMap<>();

    public void put(String key, Object value) {
        if (value == null) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
    }

    public Object get(String key) {
        return map.get(key);
    }

    public void remove(String... keys) {
        for (String key : keys) {
            map.remove(key);
        }
    }

    public void removeMapFields(String key, String... fields) {
        Object value = map.get(key);
        if (value instanceof Map) {
            for (String field : fields) {
                ((Map<?, ?>) value).remove(field);
            }
        }
    }

    public boolean contains(String key) {
        return map.containsKey(key);
    }

    public void clear() {
        map.clear();
    }
}
