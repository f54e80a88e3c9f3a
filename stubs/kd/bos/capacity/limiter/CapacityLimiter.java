// Stand-in for the platform's CapacityLimiter: counts uses per scene and key, refuses amounts over the scene limit.
package kd.bos.capacity.limiter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class CapacityLimiter {
    private static final Map<String, AtomicLong> counts = new ConcurrentHashMap<>();

    public static void limit(CapacityScene scene, long amount, String key) {
        if (!scene.isEnabled()) {
            return;
        }
        counts.computeIfAbsent(scene.getId() + "|" + key, x -> new AtomicLong()).incrementAndGet();
        if (amount > scene.getLimit() && scene.isReject()) {
            throw new IllegalStateException(scene.getName() + ": " + amount + " > " + scene.getLimit());
        }
    }

    public static long getCount(String sceneId, String key) {
        AtomicLong c = counts.get(sceneId + "|" + key);
        return c == null ? 0 : c.get();
    }
}
