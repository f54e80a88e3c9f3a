// Stand-in for the platform's MapDistributeSessionlessCache (distributed cache implementation): a concurrent map whose entries (plain values, or types holding a map of keys) expire after their timeout.
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

class MapDistributeSessionlessCache implements DistributeSessionlessCache {
    private static final class Entry {
        final Object value;
        final long expireAt;

        Entry(Object value, long expireAt) {
            this.value = value;
            this.expireAt = expireAt;
        }
    }

    private final Map<String, Entry> map = new ConcurrentHashMap<>();

    public Object get(String key) {
        Entry e = map.get(key);
        if (e == null) {
            return null;
        }
        if (e.expireAt > 0 && System.currentTimeMillis() >= e.expireAt) {
            map.remove(key, e);
            return null;
        }
        return e.value;
    }

    public void put(String key, Object value, int timeoutSeconds) {
        put(key, value, timeoutSeconds, TimeUnit.SECONDS);
    }

    public void put(String key, Object value, int timeout, TimeUnit unit) {
        long expireAt = timeout > 0 ? System.currentTimeMillis() + unit.toMillis(timeout) : 0;
        map.put(key, new Entry(value, expireAt));
    }

    public void remove(String key) {
        map.remove(key);
    }

    public void remove(String[] keys) {
        for (String key : keys) {
            map.remove(key);
        }
    }

    public void put(String type, String key, String value) {
        put(type, key, value, 0, TimeUnit.SECONDS);
    }

    @SuppressWarnings("unchecked")
    private Map<String, String> typeMap(String type) {
        Object value = get(type);
        return value instanceof Map ? (Map<String, String>) value : null;
    }

    public synchronized void put(String type, String key, String value, int timeout, TimeUnit unit) {
        Map<String, String> fields = typeMap(type);
        if (fields == null) {
            fields = new ConcurrentHashMap<>();
        }
        fields.put(key, value);
        put(type, fields, timeout, unit);
    }

    public String get(String type, String key) {
        Map<String, String> fields = typeMap(type);
        return fields == null ? null : fields.get(key);
    }

    public synchronized void remove(String type, String[] keys) {
        Map<String, String> fields = typeMap(type);
        if (fields != null) {
            for (String key : keys) {
                fields.remove(key);
            }
        }
    }

    public Map<String, String> getAll(String type) {
        Map<String, String> fields = typeMap(type);
        return fields == null ? new HashMap<>() : new HashMap<>(fields);
    }
}
