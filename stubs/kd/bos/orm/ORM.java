// Stand-in for the platform's ORM: an in-memory store of DynamicObjects per entity (filled with save), answering queries filtered by QFilter.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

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
     * Selects the comma-separated fields of the matching objects, in save order (a DynamicObject
     * value gives its primary key). Rows are whole entity rows, so they are distinct already. The
     * stand-in neither sorts nor cuts: orderBys must be blank and top negative.
     */
    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBys, int top, WithEntityEntryDistinctable distinctable) {
        if (StringUtils.isNotBlank(orderBys) || top >= 0) {
            throw new UnsupportedOperationException("order by and top are not supported: " + orderBys + ", " + top);
        }
        String[] columns = StringUtils.stripAll(selectFields.split(","));
        List<Object[]> rows = new ArrayList<>();
        for (DynamicObject obj : find(entityName, filters)) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                Object v = obj.get(columns[i]);
                row[i] = v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
            }
            rows.add(row);
        }
        return new ListDataSet(columns, rows);
    }
}
