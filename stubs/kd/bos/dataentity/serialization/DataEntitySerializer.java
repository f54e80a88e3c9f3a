// Stand-in for the platform's DataEntitySerializer: writes entities (and other objects) as JSON text for logs and page caches, following the options.
package kd.bos.dataentity.serialization;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntitySerializer {
    /**
     * The JSON text of the value: an entity becomes {"_type_": type name, property: value...},
     * with nested records in full or as their ids and entry rows written or left out as the
     * options say, and the dirty flags under "_dirty_" when asked for; other values are written
     * as plain JSON. Null gives "null".
     */
    public static String serializerToString(Object value, DataEntitySerializerOption option) {
        DataEntitySerializerOption opt = option == null ? new DataEntitySerializerOption() : option;
        return SerializationUtils.toJsonString(toPlain(value, opt, new ArrayList<>()));
    }

    private static Object toPlain(Object value, DataEntitySerializerOption option, List<Object> path) {
        if (value instanceof DynamicObject) {
            DynamicObject entity = (DynamicObject) value;
            if (path.contains(entity)) {
                return entity.getPkValue();
            }
            path.add(entity);
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("_type_", entity.getDataEntityType() == null ? null : entity.getDataEntityType().getName());
            if (entity.getDataEntityType() != null) {
                for (IDataEntityProperty p : entity.getDataEntityType().getProperties()) {
                    if (p instanceof ICollectionProperty) {
                        if (option.isIncludeCollectionProperty()) {
                            map.put(p.getName(), toPlain(entity.get(p.getName()), option, path));
                        }
                        continue;
                    }
                    Object v = entity.get(p.getName());
                    if (v instanceof DynamicObject && !option.isIncludeComplexProperty()) {
                        map.put(p.getName(), ((DynamicObject) v).getPkValue());
                    } else {
                        map.put(p.getName(), toPlain(v, option, path));
                    }
                }
            }
            if (option.isIncludeDataEntityState() && entity.getLastDirty() != null) {
                map.put("_dirty_", entity.getLastDirty().toString());
            }
            path.remove(path.size() - 1);
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                list.add(toPlain(item, option, path));
            }
            return list;
        }
        return value;
    }
}
