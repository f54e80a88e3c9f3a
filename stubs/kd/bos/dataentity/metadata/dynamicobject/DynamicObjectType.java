// Stand-in for the platform's DynamicObjectType: a named entity type holding its properties (found by name, also inside entries), its table alias, caption and parent type; creates DynamicObjects.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicObjectType implements IDataEntityType {
    private String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    private String alias;
    private LocaleString displayName;
    private IDataEntityType parent;
    private String dbRouteKey;

    public DynamicObjectType() {
        this(null);
    }

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    /** The property of this type with the name (case-insensitive), or null. */
    public DynamicProperty getProperty(String name) {
        IDataEntityProperty p = name == null ? null : properties.get(name);
        return p instanceof DynamicProperty ? (DynamicProperty) p : null;
    }

    /**
     * The property with the name on this type or, failing that, on the item types of its entries
     * (depth first); "entry.field" names the field of that entry. Null when none matches.
     */
    public IDataEntityProperty findProperty(String name) {
        if (name == null) {
            return null;
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            IDataEntityProperty head = getProperty(name.substring(0, dot));
            if (head instanceof ICollectionProperty
                    && ((ICollectionProperty) head).getItemType() instanceof DynamicObjectType) {
                return ((DynamicObjectType) ((ICollectionProperty) head).getItemType())
                        .findProperty(name.substring(dot + 1));
            }
        }
        IDataEntityProperty own = properties.get(name);
        if (own != null) {
            return own;
        }
        for (IDataEntityProperty p : properties) {
            if (p instanceof ICollectionProperty && ((ICollectionProperty) p).getItemType() instanceof DynamicObjectType) {
                IDataEntityProperty found = ((DynamicObjectType) ((ICollectionProperty) p).getItemType()).findProperty(name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Adds the property, replacing one of the same name; the property's parent becomes this type when it has none. */
    public <T extends IDataEntityProperty> T registerProperty(T property) {
        IDataEntityProperty old = properties.get(property.getName());
        if (old != null) {
            properties.remove(old);
        }
        properties.add(property);
        if (property instanceof DynamicProperty && property.getParent() == null) {
            ((DynamicProperty) property).setParent(this);
        }
        if (property instanceof DynamicCollectionProperty) {
            DynamicObjectType itemType = ((DynamicCollectionProperty) property).getItemType();
            if (itemType != null && itemType.getParent() == null) {
                itemType.setParent(this);
            }
        }
        return property;
    }

    public DynamicSimpleProperty registerSimpleProperty(String name, Class<?> propertyType) {
        return registerProperty(new DynamicSimpleProperty(name, propertyType));
    }

    /** The table alias the type is stored under, or null. */
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    public void setParent(IDataEntityType parent) {
        this.parent = parent;
    }

    @Override
    public String getDBRouteKey() {
        return dbRouteKey;
    }

    public void setDBRouteKey(String dbRouteKey) {
        this.dbRouteKey = dbRouteKey;
    }

    @Override
    public DynamicObject createInstance() {
        return new DynamicObject(this);
    }

    @Override
    public String toString() {
        return name;
    }
}
