// Stand-in for the platform's ItemClassTypeProp: the drop-down that picks the basedata type of an item-class field; each item's value is a basedata entity number.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ValueMapItem;

public class ItemClassTypeProp extends ComboProp {
    public ItemClassTypeProp(String name) {
        super(name);
    }

    /** The basedata entity numbers offered, in item order. */
    public List<String> getBaseEntityIds() {
        List<String> ids = new ArrayList<>();
        for (ValueMapItem item : getComboItems()) {
            if (item.getValue() != null && !ids.contains(item.getValue())) {
                ids.add(item.getValue());
            }
        }
        return ids;
    }

    /** The registered entity type of each offered basedata, by entity number, in item order. */
    public Map<String, DynamicObjectType> getItemTypes() {
        Map<String, DynamicObjectType> types = new LinkedHashMap<>();
        for (String id : getBaseEntityIds()) {
            types.put(id, EntityMetadataCache.getDataEntityType(id));
        }
        return types;
    }
}
