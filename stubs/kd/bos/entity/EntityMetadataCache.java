// Stand-in for the platform's EntityMetadataCache: entity types held in memory by entity number (filled by the host), with sub-types cut to chosen properties.
package kd.bos.entity;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public class EntityMetadataCache {
    private static final Map<String, MainEntityType> types = new ConcurrentHashMap<>();

    public static void putDataEntityType(MainEntityType type) {
        types.put(type.getName().toLowerCase(), type);
    }

    /** Throws metaNotFound when no type was registered under the number. */
    public static MainEntityType getDataEntityType(String entityNumber) {
        MainEntityType type = find(entityNumber);
        if (type == null) {
            throw new KDException(BosErrorCode.metaNotFound, "entity metadata not found: " + entityNumber);
        }
        return type;
    }

    /**
     * A new type of the same kind (basedata, bill or plain) and name, with the same keys, holding
     * the primary key and the named head properties, in the entity's order; for "group.name" the
     * property "group" is kept.
     */
    public static MainEntityType getSubDataEntityType(String entityNumber, Collection<String> properties) {
        MainEntityType full = getDataEntityType(entityNumber);
        MainEntityType sub = full instanceof BasedataEntityType ? new BasedataEntityType(full.getName())
                : full instanceof BillEntityType ? new BillEntityType(full.getName()) : new MainEntityType(full.getName());
        RefEntityTypeCache.copyKeys(full, sub);
        ISimpleProperty pk = full.getPrimaryKey();
        for (IDataEntityProperty prop : full.getProperties()) {
            if (prop == pk || isSelected(prop.getName(), properties)) {
                sub.registerProperty(prop);
            }
        }
        return sub;
    }

    private static boolean isSelected(String propName, Collection<String> properties) {
        for (String select : properties) {
            int dot = select.indexOf('.');
            String head = dot < 0 ? select : select.substring(0, dot);
            if (head.equalsIgnoreCase(propName)) {
                return true;
            }
        }
        return false;
    }

    /** Null when the entity is not registered. */
    public static PermissionControlType getPermissionControlType(String entityNumber) {
        MainEntityType type = find(entityNumber);
        return type == null ? null : type.getPermissionControlType();
    }

    private static MainEntityType find(String entityNumber) {
        return entityNumber == null ? null : types.get(entityNumber.toLowerCase());
    }

    public static AppInfo getAppInfo(String appId) {
        return AppMetadataCache.getAppInfo(appId);
    }
}
