// Stand-in for the platform's BusinessDataReader: reads business objects from the in-memory ORM store (kd.bos.orm.ORM), by primary keys or by filters, as copies marked as loaded (ORM.load).
package kd.bos.data;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class BusinessDataReader {
    private BusinessDataReader() {
    }

    /**
     * The stored objects of type's entity whose primary key matches one of pks (compared as text),
     * keyed by their stored primary key. When type is not the stored objects' own type, each result
     * is a new object of type holding only type's properties.
     */
    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, DynamicObjectType type) {
        Set<String> wanted = new HashSet<>();
        for (Object pk : pks) {
            wanted.add(String.valueOf(pk));
        }
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        for (DynamicObject obj : ORM.create().find(type.getName(), null)) {
            if (wanted.contains(String.valueOf(obj.getPkValue()))) {
                result.put(obj.getPkValue(), project(obj.copyAsLoaded(), type));
            }
        }
        return result;
    }

    /**
     * Same as loadFromCache(pks, type); with loadReferenceData, each referenced object (a value of
     * a complex property) is replaced by the stored object of its type with that primary key, when
     * there is one.
     */
    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, DynamicObjectType type,
            boolean loadReferenceData) {
        Map<Object, DynamicObject> result = loadFromCache(pks, type);
        if (loadReferenceData) {
            for (DynamicObject obj : result.values()) {
                fillReferences(obj);
            }
        }
        return result;
    }

    private static void fillReferences(DynamicObject obj) {
        for (IDataEntityProperty p : obj.getDataEntityType().getProperties()) {
            if (!(p instanceof IComplexProperty) || ((IComplexProperty) p).getComplexType() == null) {
                continue;
            }
            Object value = obj.get(p.getName());
            if (value instanceof DynamicObject && ((DynamicObject) value).getPkValue() != null) {
                Object pk = ((DynamicObject) value).getPkValue();
                String refEntity = ((IComplexProperty) p).getComplexType().getName();
                for (DynamicObject stored : ORM.create().find(refEntity, null)) {
                    if (String.valueOf(stored.getPkValue()).equals(String.valueOf(pk))) {
                        obj.set(p.getName(), stored.copyAsLoaded());
                        break;
                    }
                }
            }
        }
    }

    /** The stored objects of the entity that pass every filter, keyed by primary key. */
    public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        for (DynamicObject obj : ORM.create().load(entityName, filters)) {
            result.put(obj.getPkValue(), obj);
        }
        return result;
    }

    /**
     * The stored objects of type's entity that pass every filter, keyed by primary key; when type
     * is not the stored objects' own type (a sub type with some of the properties), each result is
     * a new object of type holding only type's properties.
     */
    public static Map<Object, DynamicObject> loadFromCache(DynamicObjectType type, QFilter[] filters) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        for (DynamicObject obj : ORM.create().load(type.getName(), filters)) {
            result.put(obj.getPkValue(), project(obj, type));
        }
        return result;
    }

    private static DynamicObject project(DynamicObject obj, DynamicObjectType type) {
        if (obj.getDataEntityType() == type || type.getProperties().isEmpty()) {
            return obj;
        }
        DynamicObject copy = new DynamicObject(type);
        copy.getDataEntityState().setFromDatabase(true);
        for (IDataEntityProperty p : type.getProperties()) {
            copy.set(p.getName(), obj.get(p.getName()));
        }
        return copy;
    }
}
