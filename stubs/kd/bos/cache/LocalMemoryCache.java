// Stand-in for the platform's LocalMemoryCache: a per-region key/value cache in this process.
package kd.bos.cache;

public interface LocalMemoryCache {
    void put(String key, Object value);

    Object get(String key);

    void remove(String... keys);

    /** Removes the given fields from the map stored under key. */
    void removeMapFields(String key, String... fields);

    boolean contains(String key);

    void clear();
}
