// Stand-in for the platform's ItemClassProp: a basedata field whose basedata type is picked per row by a type field holding the entity number.
package kd.bos.entity.property;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;

public class ItemClassProp extends BasedataProp {
    private String typePropName;

    public ItemClassProp(String name, String typePropName) {
        super(name, null);
        this.typePropName = typePropName;
    }

    /** The key of the type field (an ItemClassTypeProp) that names the basedata entity. */
    public String getTypePropName() {
        return typePropName;
    }

    /** The entity type named by the row's type field; the declared type when the row names none. */
    @Override
    public DynamicObjectType getComplexType(Object dataEntity) {
        if (dataEntity instanceof DynamicObject && typePropName != null) {
            Object entityNumber = ((DynamicObject) dataEntity).get(typePropName);
            if (entityNumber != null && StringUtils.isNotBlank(entityNumber.toString())) {
                return EntityMetadataCache.getDataEntityType(entityNumber.toString());
            }
        }
        return getComplexType();
    }
}
