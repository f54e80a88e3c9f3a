// Stand-in for the platform's MainEntityType: the main (head) type of a bill or basedata entity, with its app, permission settings, main organization key, head fields and entries.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;

public class MainEntityType extends EntityType {
    /** The type that stands for "no type" (for example a flex field with no flex type built). */
    public static final MainEntityType Empty = new MainEntityType("");

    private String appId;
    /** Every entity has permission settings; plain ones (no dimension, no anonymous access) until set. */
    private PermissionControlType permissionControlType = new PermissionControlType();
    private String mainOrg;
    private String versionControl;

    public MainEntityType() {
    }

    public MainEntityType(String name) {
        super(name);
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public PermissionControlType getPermissionControlType() {
        return permissionControlType;
    }

    public void setPermissionControlType(PermissionControlType permissionControlType) {
        this.permissionControlType = permissionControlType;
    }

    /** The key of the main organization field, or null when the entity has none. */
    public String getMainOrg() {
        return mainOrg;
    }

    public void setMainOrg(String mainOrg) {
        this.mainOrg = mainOrg;
    }

    /** The key of the date field whose value picks the names of versioned basedata shown on the bill, or null. */
    public String getVersionControl() {
        return versionControl;
    }

    public void setVersionControl(String versionControl) {
        this.versionControl = versionControl;
    }

    /** The head's fields (every property that is not an entry or a multi-select row set), by name in declaration order. */
    public Map<String, IDataEntityProperty> getFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        for (IDataEntityProperty p : getProperties()) {
            if (!(p instanceof ICollectionProperty)) {
                fields.put(p.getName(), p);
            }
        }
        return fields;
    }

    /** This type under its own name and every entry and sub-entry type under the entry's name. */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> all = new LinkedHashMap<>();
        all.put(getName(), this);
        collectEntries(this, all);
        return all;
    }

    private static void collectEntries(EntityType type, Map<String, EntityType> all) {
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp && ((EntryProp) p).getItemType() instanceof EntityType) {
                EntityType item = (EntityType) ((EntryProp) p).getItemType();
                all.put(p.getName(), item);
                collectEntries(item, all);
            }
        }
    }
}
