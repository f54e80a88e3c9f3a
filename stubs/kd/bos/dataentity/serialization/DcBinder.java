// Stand-in for the platform's DcBinder: maps type tags to entity types and offers the hooks the serializers call (read actions, unknown entries, extra output).
package kd.bos.dataentity.serialization;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.IMetadataResourceProvider;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;

public class DcBinder {
    private final Map<String, IDataEntityType> types = new LinkedHashMap<>();
    private IMetadataResourceProvider resourceProvider;

    public DcBinder() {
    }

    public DcBinder(Collection<IDataEntityType> types) {
        for (IDataEntityType dt : types) {
            this.types.put(dt.getName(), dt);
        }
    }

    public IMetadataResourceProvider getResourceProvider() {
        return resourceProvider;
    }

    public void setResourceProvider(IMetadataResourceProvider resourceProvider) {
        this.resourceProvider = resourceProvider;
    }

    /** The type named by a type tag (element name), or null when unknown. */
    public IDataEntityType tryBindToType(String elementName, Map<String, String> attributes) {
        return types.get(elementName);
    }

    /** The type assumed for a root that carries no type tag: the first registered one. */
    public IDataEntityType getDefaultRootType() {
        return types.isEmpty() ? null : types.values().iterator().next();
    }

    /** The type tag written for an entity type. */
    public String bindToName(IDataEntityType dt) {
        return dt.getName();
    }

    public IDataEntityType getDataEntityType(Object entity) {
        if (entity instanceof DynamicObject) {
            return ((DynamicObject) entity).getDataEntityType();
        }
        return OrmUtils.getDataEntityType(entity.getClass());
    }

    /** Lets a binder replace the action that assigns a read value to a simple property of type dataType. */
    public ISetJsonValueAction bindJSONReadAction(Class<?> dataType, ISetJsonValueAction defaultAction) {
        return defaultAction;
    }

    /** Called for each read entry that matches no property of the entity; dropped by default. */
    public void readCustomJsonProperty(Map.Entry<String, Object> kv, Object entity) {
    }

    /** Called after an entity's properties are written into serObj, to add entries of its own. */
    public void writeCustomJsonProperties(Map<String, Object> serObj, Object current, Object base) {
    }
}
