// Stand-in for the platform's DistributeSessionlessCache: the shared (cross-node) cache, here an in-process map per region.
package kd.bos.cache;

public interface DistributeSessionlessCache {
    Object get(String key);

    /** Stores value under key for timeoutSeconds seconds (0 or less: no expiry). */
    void put(String key, Object value, int timeoutSeconds);
}
