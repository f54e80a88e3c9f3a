// Stand-in for the platform's DynamicObject: an entity of a DynamicObjectType holding its values in a map by property name.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject {
    private final DynamicObjectType dataEntityType;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType dataEntityType) {
        this.dataEntityType = dataEntityType;
    }

    public DynamicObjectType getDataEntityType() {
        return dataEntityType;
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name)
                || (dataEntityType != null && dataEntityType.getProperties().containsKey(name));
    }

    public Object get(String name) {
        return values.get(name);
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public Object getPkValue() {
        ISimpleProperty pk = dataEntityType == null ? null : dataEntityType.getPrimaryKey();
        return get(pk == null ? "id" : pk.getName());
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : v.toString();
    }

    /** The rows under name; an empty collection is stored on first access. */
    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) values.computeIfAbsent(name, k -> new DynamicObjectCollection());
    }

    @Override
    public String toString() {
        return (dataEntityType == null ? "DynamicObject" : dataEntityType.getName()) + values;
    }
}
