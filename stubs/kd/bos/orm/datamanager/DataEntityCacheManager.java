// Stand-in for the platform's DataEntityCacheManager: remembers, per entity type, the primary keys a set of filters selected (in-process map keyed by the filters' text), forgotten when those records change.
package kd.bos.orm.datamanager;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class DataEntityCacheManager {
    private static final Map<String, Object[]> PKS = new ConcurrentHashMap<>();

    private final DynamicObjectType type;

    public DataEntityCacheManager(DynamicObjectType type) {
        this.type = type;
    }

    private String key(QFilter[] filters) {
        return type.getName() + "|" + Arrays.toString(filters);
    }

    /** The keys cached for these filters, or null when none were cached. */
    public Object[] getCachePks(QFilter[] filters) {
        return PKS.get(key(filters));
    }

    public void putCachePks(QFilter[] filters, Object[] pks) {
        PKS.put(key(filters), pks);
    }

    /** Forgets every cached key list of this type that holds one of the keys (compared as text). */
    public void removeByPrimaryKey(Object[] pks) {
        java.util.Set<String> removed = new java.util.HashSet<>();
        for (Object pk : pks) {
            removed.add(String.valueOf(pk));
        }
        String prefix = type.getName() + "|";
        PKS.entrySet().removeIf(e -> e.getKey().startsWith(prefix)
                && Arrays.stream(e.getValue()).anyMatch(pk -> removed.contains(String.valueOf(pk))));
    }
}
