// Stand-in for the platform's FlexService: saves flex values (one id per distinct value of a flex type, the data kept in the ORM stand-in) and answers which flex properties a basedata record enables from what was registered here.
package kd.bos.flex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.FlexEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.flex.FlexEntireData;
import kd.bos.orm.ORM;

public class FlexService {
    private static final AtomicLong NEXT_ID = new AtomicLong(100000L);
    /** flex type namespace -> value map -> id. */
    private static final Map<String, Map<Map<String, Object>, Long>> SAVED = new ConcurrentHashMap<>();
    /** basedata entity|flex property key -> record key text -> enabled flex property ids. */
    private static final Map<String, Map<String, List<Long>>> BASE_USE = new ConcurrentHashMap<>();

    private FlexService() {
    }

    private static String namespace(MainEntityType type) {
        return type instanceof FlexEntityType ? "flextype:" + ((FlexEntityType) type).getFlexTypeId()
                : String.valueOf(type.getName()).toLowerCase();
    }

    private static String baseKey(String entityNumber, String flexPropertyKey) {
        return String.valueOf(entityNumber).toLowerCase() + "|" + flexPropertyKey;
    }

    /** The flex properties (by id) the basedata record enables in its flex property field. */
    public static void setBaseUseFlexProperties(String entityNumber, String flexPropertyKey, Object pkValue,
            List<Long> flexPropertyIds) {
        BASE_USE.computeIfAbsent(baseKey(entityNumber, flexPropertyKey), k -> new ConcurrentHashMap<>())
                .put(String.valueOf(pkValue), new ArrayList<>(flexPropertyIds));
    }

    public static void clear() {
        SAVED.clear();
        BASE_USE.clear();
    }

    /**
     * Saves the value under its type: a value equal to one saved before gets that one's id, a new
     * value a new id (its data, keyed by the id, goes into the ORM stand-in); an empty value is not
     * saved and gets 0. The id is also set on data.
     */
    public static Long saveFlexData(MainEntityType entityType, FlexEntireData data) {
        long id = save(namespace(entityType), entityType, data);
        data.setId(id);
        return id;
    }

    /** Saves each value as saveFlexData does, under the flex type with this id. */
    public static void batchSaveFlexData(int flexTypeId, List<FlexEntireData> datas) {
        for (FlexEntireData data : datas) {
            data.setId(save("flextype:" + flexTypeId, data.getFlexEntityType(), data));
        }
    }

    private static long save(String namespace, MainEntityType entityType, FlexEntireData data) {
        Map<String, Object> value = data.getFlexValue();
        if (value.isEmpty()) {
            return 0L;
        }
        Map<Map<String, Object>, Long> saved = SAVED.computeIfAbsent(namespace, k -> new ConcurrentHashMap<>());
        synchronized (saved) {
            Long id = saved.get(value);
            if (id == null) {
                id = NEXT_ID.incrementAndGet();
                saved.put(new HashMap<>(value), id);
                DynamicObject flexData = data.getFlexData();
                if (flexData != null && entityType != null && entityType.getPrimaryKey() != null) {
                    entityType.getPrimaryKey().setValue(flexData, id);
                    ORM.create().save(flexData);
                }
            }
            return id;
        }
    }

    /** Reference counts are not kept: nothing here reads them. */
    public static void addRefrenceCount(FlexEntityType type, DynamicObject[] datas) {
    }

    /** The flex properties the record enables; empty when none were registered. */
    public static List<Long> getBaseUseFlexProperties(String entityNumber, Object pkValue, String flexPropertyKey) {
        Map<String, List<Long>> byRecord = BASE_USE.get(baseKey(entityNumber, flexPropertyKey));
        List<Long> ids = byRecord == null ? null : byRecord.get(String.valueOf(pkValue));
        return ids == null ? new ArrayList<>() : new ArrayList<>(ids);
    }

    /** The same for several records, by record key; records with nothing registered are left out. */
    public static Map<Object, List<Long>> getBaseUseFlexProperties(String entityNumber, String flexPropertyKey,
            Object[] pkValues) {
        Map<Object, List<Long>> result = new LinkedHashMap<>();
        for (Object pk : pkValues) {
            List<Long> ids = getBaseUseFlexProperties(entityNumber, pk, flexPropertyKey);
            if (!ids.isEmpty()) {
                result.put(pk, ids);
            }
        }
        return result;
    }

    /** The flex properties each record enables over all its flex property fields; records with none are left out. */
    public static Map<Object, List<Long>> getFlexProperties(String entityNumber, Object[] pkValues) {
        String prefix = String.valueOf(entityNumber).toLowerCase() + "|";
        Map<Object, List<Long>> result = new LinkedHashMap<>();
        for (Object pk : pkValues == null ? new Object[0] : pkValues) {
            List<Long> ids = new ArrayList<>();
            for (Map.Entry<String, Map<String, List<Long>>> e : BASE_USE.entrySet()) {
                if (e.getKey().startsWith(prefix)) {
                    ids.addAll(e.getValue().getOrDefault(String.valueOf(pk), Collections.<Long>emptyList()));
                }
            }
            if (!ids.isEmpty()) {
                result.put(pk, ids);
            }
        }
        return result;
    }
}
