// Stand-in for the platform's ORM: an in-memory store of DynamicObjects per entity (filled with save), answering queries filtered by QFilter.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.algo.DataSet;
import kd.bos.algo.ListDataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithEntityEntryDistinctable;

public class ORM {
    /** entity name (lower case) -> primary key -> object, in save order. */
    private static final Map<String, Map<Object, DynamicObject>> STORE = new ConcurrentHashMap<>();

    public static ORM create() {
        return new ORM();
    }

    /** Stores obj under its entity type's name and primary key, replacing an object with the same key. */
    public void save(DynamicObject obj) {
        String entity = obj.getDataEntityType().getName().toLowerCase();
        Map<Object, DynamicObject> rows = STORE.computeIfAbsent(entity, k -> new LinkedHashMap<>());
        synchronized (rows) {
            rows.put(obj.getPkValue(), obj);
        }
    }

    /** The stored objects of the entity that pass every filter, in save order. */
    public List<DynamicObject> find(String entityName, QFilter[] filters) {
        Map<Object, DynamicObject> rows = STORE.get(entityName.toLowerCase());
        List<DynamicObject> result = new ArrayList<>();
        if (rows != null) {
            synchronized (rows) {
                for (DynamicObject obj : rows.values()) {
                    if (QFilter.testAll(filters, obj)) {
                        result.add(obj);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Selects the comma-separated fields of the matching objects (DynamicObject values give their
     * primary key), sorted by orderBys ("f1 desc, f2"), at most top rows when top >= 0. Rows are
     * whole entity rows, so they are distinct already.
     */
    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBys, int top, WithEntityEntryDistinctable distinctable) {
        List<DynamicObject> objs = find(entityName, filters);
        if (orderBys != null && !orderBys.trim().isEmpty()) {
            Comparator<DynamicObject> order = null;
            for (String part : orderBys.split(",")) {
                String[] words = part.trim().split("\\s+");
                final String field = words[0];
                Comparator<DynamicObject> c = Comparator.comparing(o -> (Comparable) value(o, field),
                        Comparator.nullsFirst(Comparator.naturalOrder()));
                if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                    c = c.reversed();
                }
                order = order == null ? c : order.thenComparing(c);
            }
            objs.sort(order);
        }
        String[] columns = selectFields.split(",");
        for (int i = 0; i < columns.length; i++) {
            columns[i] = columns[i].trim();
        }
        List<Object[]> rows = new ArrayList<>();
        for (DynamicObject obj : objs) {
            if (top >= 0 && rows.size() >= top) {
                break;
            }
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = value(obj, columns[i]);
            }
            rows.add(row);
        }
        return new ListDataSet(columns, rows);
    }

    private static Object value(DynamicObject obj, String path) {
        Object v = obj;
        for (String name : path.split("\\.")) {
            v = v instanceof DynamicObject ? ((DynamicObject) v).get(name) : null;
        }
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
    }
}
