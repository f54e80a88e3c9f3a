// Stand-in for the platform's DistributeSessionlessCache: the shared (cross-node) cache, here an in-process map per region.
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public interface DistributeSessionlessCache {
    Object get(String key);

    /** Stores value under key for timeoutSeconds seconds (0 or less: no expiry). */
    void put(String key, Object value, int timeoutSeconds);

    /** Stores value under key for timeout in unit. */
    void put(String key, Object value, int timeout, TimeUnit unit);

    /** Removes key (a plain value or a whole type with all its keys). */
    void remove(String key);

    /** Removes each of the keys. */
    void remove(String[] keys);

    /** Sets key inside type (a map of keys to values); the type does not expire. */
    void put(String type, String key, String value);

    /** Sets key inside type (a map of keys to values); the whole type expires after timeout in unit. */
    void put(String type, String key, String value, int timeout, TimeUnit unit);

    /** The value of key inside type, or null. */
    String get(String type, String key);

    /** Removes the given keys from type; the other keys stay. */
    void remove(String type, String[] keys);

    /** A copy of all keys and values of type; empty when the type is missing. */
    Map<String, String> getAll(String type);
}
