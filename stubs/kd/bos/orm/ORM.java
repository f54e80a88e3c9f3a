// Stand-in for the platform's ORM: an in-memory store of DynamicObjects per entity (filled with save), answering queries filtered by QFilter; load hands out copies marked as loaded.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

import kd.bos.algo.DataSet;
import kd.bos.algo.ListDataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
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

    /** Removes the stored object of the entity with the primary key; false when there is none. */
    public boolean remove(String entityName, Object pk) {
        Map<Object, DynamicObject> rows = STORE.get(entityName.toLowerCase());
        if (rows == null) {
            return false;
        }
        synchronized (rows) {
            return rows.remove(pk) != null;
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
     * The stored objects of the entity that pass every filter, as a load hands them out: copies,
     * marked as loaded from the database (see DynamicObject.copyAsLoaded), so changing one leaves
     * the store as it was.
     */
    public List<DynamicObject> load(String entityName, QFilter[] filters) {
        List<DynamicObject> copies = new ArrayList<>();
        for (DynamicObject obj : find(entityName, filters)) {
            copies.add(obj.copyAsLoaded());
        }
        return copies;
    }

    /** Every matching row, in save order (see the paged form). */
    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters) {
        return queryDataSet(algoKey, entityName, selectFields, filters, null, 0, -1, null);
    }

    /** At most top matching rows (all when top is 0 or less), in the orderBys order (see the paged form). */
    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBys, int top) {
        return queryDataSet(algoKey, entityName, selectFields, filters, orderBys, 0, top, null);
    }

    /** Same as the paged form with start 0. */
    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBys, int top, WithEntityEntryDistinctable distinctable) {
        return queryDataSet(algoKey, entityName, selectFields, filters, orderBys, 0, top, distinctable);
    }

    /**
     * Selects the comma-separated fields (dotted paths reach into referenced objects; a
     * DynamicObject value gives its primary key) of the matching objects, sorted by orderBys
     * ("field [asc|desc]" items, comma-separated; save order when blank), skipping start rows and
     * keeping at most top rows when top is positive. Rows are whole entity rows, so they are
     * distinct already.
     */
    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBys, int start, int top, WithEntityEntryDistinctable distinctable) {
        String[] columns = StringUtils.stripAll(selectFields.split(","));
        List<DynamicObject> objs = find(entityName, filters);
        sort(objs, orderBys);
        List<Object[]> rows = new ArrayList<>();
        int from = Math.max(start, 0);
        for (int r = from; r < objs.size() && (top <= 0 || rows.size() < top); r++) {
            DynamicObject obj = objs.get(r);
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                Object v = read(obj, columns[i]);
                row[i] = v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
            }
            rows.add(row);
        }
        return new ColumnDataSet(columns, rows);
    }

    /**
     * Copies the rows of a data set this ORM produced into plain DynamicObjects, one simple
     * property per selected column (named as selected).
     */
    public DynamicObjectCollection toPlainDynamicObjectCollection(DataSet ds) {
        if (!(ds instanceof ColumnDataSet)) {
            throw new IllegalArgumentException("the data set does not carry its column names: " + ds);
        }
        String[] columns = ((ColumnDataSet) ds).columns;
        DynamicObjectType type = new DynamicObjectType("plainresult");
        for (String column : columns) {
            type.registerSimpleProperty(column, Object.class);
        }
        DynamicObjectCollection result = new DynamicObjectCollection(type, null);
        for (Row row : ds) {
            DynamicObject obj = new DynamicObject(type);
            for (int i = 0; i < columns.length; i++) {
                obj.set(columns[i], row.get(i));
            }
            result.add(obj);
        }
        return result;
    }

    /** The rows of the data set from index start (0 based), at most limit of them (all when limit is 0 or less). */
    public DynamicObjectCollection toPlainDynamicObjectCollection(DataSet ds, int start, int limit) {
        DynamicObjectCollection all = toPlainDynamicObjectCollection(ds);
        DynamicObjectCollection result = new DynamicObjectCollection(all.getDynamicObjectType(), null);
        for (int i = Math.max(start, 0); i < all.size() && (limit <= 0 || result.size() < limit); i++) {
            result.add(all.get(i));
        }
        return result;
    }

    /**
     * The first stored object of the entity passing every filter, or null. It is the stored object
     * itself, with all its properties; the selected ones are among them.
     */
    public DynamicObject queryOne(String entityName, String selectProperties, QFilter[] filters) {
        List<DynamicObject> found = find(entityName, filters);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * How many non-null values selecting the field gives: for a field of an entry
     * ("entry.field"), one per entry row, the filters being tested on the object with that row
     * alone in its entry; for a header field, one per object passing the filters. The route only
     * names the database.
     */
    public int count(String routeKey, String entityName, String selectField, QFilter[] filters) {
        int dot = selectField.indexOf('.');
        String head = dot > 0 ? selectField.substring(0, dot) : null;
        int count = 0;
        for (DynamicObject obj : find(entityName, null)) {
            Object entry = head != null && obj.containsProperty(head) ? obj.get(head) : null;
            if (!(entry instanceof Collection)) {
                if (QFilter.testAll(filters, obj) && read(obj, selectField) != null) {
                    count++;
                }
                continue;
            }
            for (Object row : (Collection<?>) entry) {
                Map<String, Object> view = new LinkedHashMap<>();
                for (kd.bos.dataentity.metadata.IDataEntityProperty p : obj.getDataEntityType().getProperties()) {
                    view.put(p.getName(), obj.get(p.getName()));
                }
                view.put(head, row);
                boolean pass = true;
                if (filters != null) {
                    for (QFilter f : filters) {
                        pass &= f == null || f.test(view);
                    }
                }
                if (pass && row instanceof DynamicObject && read((DynamicObject) row, selectField.substring(dot + 1)) != null) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Value of a (dotted) property path: each segment but the last must reach a DynamicObject. */
    static Object read(DynamicObject obj, String path) {
        Object current = obj;
        for (String part : path.split("\\.")) {
            if (!(current instanceof DynamicObject)) {
                return null;
            }
            DynamicObject o = (DynamicObject) current;
            current = o.containsProperty(part) ? o.get(part) : null;
        }
        return current;
    }

    private static void sort(List<DynamicObject> objs, String orderBys) {
        if (StringUtils.isBlank(orderBys)) {
            return;
        }
        Comparator<DynamicObject> comparator = null;
        for (String item : orderBys.split(",")) {
            String[] parts = item.trim().split("\\s+");
            if (parts[0].isEmpty()) {
                continue;
            }
            String field = parts[0];
            boolean desc = parts.length > 1 && "desc".equalsIgnoreCase(parts[1]);
            Comparator<DynamicObject> c = (a, b) -> compareValues(plain(read(a, field)), plain(read(b, field)));
            if (desc) {
                c = c.reversed();
            }
            comparator = comparator == null ? c : comparator.thenComparing(c);
        }
        if (comparator != null) {
            objs.sort(comparator);
        }
    }

    private static Object plain(Object v) {
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
    }

    /** Nulls first; numbers by value, dates by time, the rest by text. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return new java.math.BigDecimal(a.toString()).compareTo(new java.math.BigDecimal(b.toString()));
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        if (a instanceof Comparable && a.getClass().isInstance(b) && !(a instanceof Collection)) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    /** The in-memory data set the ORM hands out, keeping its column names for toPlainDynamicObjectCollection. */
    private static final class ColumnDataSet extends ListDataSet {
        private final String[] columns;

        ColumnDataSet(String[] columns, List<Object[]> rows) {
            super(columns, rows);
            this.columns = columns;
        }
    }
}
