// Stand-in for the platform's BaseDataServiceImpl: controlled entities and the records each org may use are registered here; records are read from the ORM stand-in.
package kd.bos.service;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class BaseDataServiceImpl implements IBaseDataService {
    /** entity (lower case) -> org id -> primary keys the org may use. */
    private static final Map<String, Map<Long, Set<Object>>> ASSIGNS = new ConcurrentHashMap<>();

    private static String key(String entityNumber) {
        return String.valueOf(entityNumber).toLowerCase();
    }

    /** Lets the org use the records with these primary keys; the entity comes under control. */
    public static void assign(String entityNumber, long orgId, Collection<?> pkIds) {
        ASSIGNS.computeIfAbsent(key(entityNumber), k -> new ConcurrentHashMap<>())
                .computeIfAbsent(orgId, k -> ConcurrentHashMap.newKeySet()).addAll(pkIds);
    }

    /** Forgets every control setting. */
    public static void clear() {
        ASSIGNS.clear();
    }

    @Override
    public boolean checkBaseDataCtrl(String entityNumber) {
        return ASSIGNS.containsKey(key(entityNumber));
    }

    /** "id in (keys assigned to the org)"; null when the entity is not under control. */
    @Override
    public QFilter getBaseDataFilter(String entityNumber, Long orgId) {
        Map<Long, Set<Object>> byOrg = ASSIGNS.get(key(entityNumber));
        if (byOrg == null) {
            return null;
        }
        Set<Object> ids = orgId == null ? null : byOrg.get(orgId);
        return new QFilter("id", "in", ids == null ? new LinkedHashSet<>() : new LinkedHashSet<>(ids));
    }

    /** The whole stored records are returned; selectFields only names what the caller reads. */
    @Override
    public DynamicObjectCollection queryBaseData(String entityNumber, Long orgId, QFilter filter, String selectFields) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        QFilter orgFilter = getBaseDataFilter(entityNumber, orgId);
        for (DynamicObject obj : ORM.create().find(entityNumber, new QFilter[] { filter, orgFilter })) {
            result.add(obj);
        }
        return result;
    }
}
