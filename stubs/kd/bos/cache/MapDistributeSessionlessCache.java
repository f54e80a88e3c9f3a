// Stand-in for the platform's MapDistributeSessionlessCache (distributed cache implementation): a concurrent map whose entries expire after their timeout.
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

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
        long expireAt = timeoutSeconds > 0 ? System.currentTimeMillis() + timeoutSeconds * 1000L : 0;
        map.put(key, new Entry(value, expireAt));
    }
}
