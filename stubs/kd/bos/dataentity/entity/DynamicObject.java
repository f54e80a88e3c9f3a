// Stand-in for the platform's DynamicObject: an entity of a DynamicObjectType holding its values in a map by property name.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.BitSet;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * Values live in a map by property name. An entry (a collection property of the type) is created
 * empty on first read, with this object as the parent of its rows. The parent is the object that
 * holds this one as a row (null for a head object).
 */
public class DynamicObject {
    private final DynamicObjectType dataEntityType;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final DataEntityState dataEntityState = new DataEntityState();
    /** Dirty flags of the object as last cached: bit 0 marks the whole object. */
    private final BitSet lastDirty = new BitSet();
    private Object parent;

    public DynamicObject(DynamicObjectType dataEntityType) {
        this.dataEntityType = dataEntityType;
    }

    public DynamicObjectType getDataEntityType() {
        return dataEntityType;
    }

    public DynamicObjectType getDynamicObjectType() {
        return dataEntityType;
    }

    public DataEntityState getDataEntityState() {
        return dataEntityState;
    }

    public BitSet getLastDirty() {
        return lastDirty;
    }

    /** The object's own stored values, read without creating anything. */
    public IDataStorage getDataStorage() {
        return property -> values.get(property.getName());
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name)
                || (dataEntityType != null && dataEntityType.getProperties().containsKey(name));
    }

    /** The value under name; an entry of the type is created empty on first read. */
    public Object get(String name) {
        Object value = values.get(name);
        if (value == null && !values.containsKey(name) && dataEntityType != null) {
            IDataEntityProperty p = dataEntityType.getProperties().get(name);
            if (p instanceof ICollectionProperty) {
                return getDynamicObjectCollection(p.getName());
            }
        }
        return value;
    }

    public Object get(IDataEntityProperty property) {
        return get(property.getName());
    }

    public void set(String name, Object value) {
        if (value instanceof DynamicObjectCollection && ((DynamicObjectCollection) value).getParent() == null) {
            ((DynamicObjectCollection) value).setParent(this);
        }
        values.put(name, value);
    }

    public void set(IDataEntityProperty property, Object value) {
        set(property.getName(), value);
    }

    /**
     * A copy as a load from the database hands it out: the same values, with the objects and entry
     * rows it holds copied in turn, each marked as loaded from the database.
     */
    public DynamicObject copyAsLoaded() {
        DynamicObject copy = new DynamicObject(dataEntityType);
        copy.dataEntityState.setFromDatabase(true);
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObject) {
                v = ((DynamicObject) v).copyAsLoaded();
            } else if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) v;
                DynamicObjectCollection copies = rows instanceof MulBasedataDynamicObjectCollection
                        ? new MulBasedataDynamicObjectCollection(rows.getDynamicObjectType(), copy)
                        : new DynamicObjectCollection(rows.getDynamicObjectType(), copy);
                for (DynamicObject row : rows) {
                    copies.add(row.copyAsLoaded());
                }
                v = copies;
            }
            copy.values.put(e.getKey(), v);
        }
        return copy;
    }

    public Object getPkValue() {
        ISimpleProperty pk = dataEntityType == null ? null : dataEntityType.getPrimaryKey();
        return get(pk == null ? "id" : pk.getName());
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : v.toString();
    }

    /** The number under name as an int (0 when empty); text is parsed. */
    public int getInt(String name) {
        BigDecimal v = getBigDecimal(name);
        return v == null ? 0 : v.intValue();
    }

    /** The number under name as a long (0 when empty); text is parsed. */
    public long getLong(String name) {
        BigDecimal v = getBigDecimal(name);
        return v == null ? 0L : v.longValue();
    }

    /** The number under name, or null when empty. */
    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        if (v == null || v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        String text = v.toString().trim();
        return text.isEmpty() ? null : new BigDecimal(text);
    }

    /** The flag under name: a Boolean, "true"/"1" text or a non-zero number; false when empty. */
    public boolean getBoolean(String name) {
        Object v = get(name);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        return v != null && ("true".equalsIgnoreCase(v.toString().trim()) || "1".equals(v.toString().trim()));
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    /** The localized text under name; plain text is wrapped as the current locale's value. */
    public ILocaleString getLocaleString(String name) {
        Object v = get(name);
        if (v == null || v instanceof ILocaleString) {
            return (ILocaleString) v;
        }
        return new LocaleValue(v.toString());
    }

    /** The rows under name; an empty collection of the entry's item type is stored on first access. */
    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = values.get(name);
        if (v == null) {
            DynamicObjectType itemType = null;
            IDataEntityProperty p = dataEntityType == null ? null : dataEntityType.getProperties().get(name);
            if (p instanceof ICollectionProperty) {
                IDataEntityType t = ((ICollectionProperty) p).getItemType();
                itemType = t instanceof DynamicObjectType ? (DynamicObjectType) t : null;
            }
            DynamicObjectCollection rows = new DynamicObjectCollection(itemType, this);
            values.put(name, rows);
            return rows;
        }
        return (DynamicObjectCollection) v;
    }

    @Override
    public String toString() {
        return (dataEntityType == null ? "DynamicObject" : dataEntityType.getName()) + values;
    }
}
