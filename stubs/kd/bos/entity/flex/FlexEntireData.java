// Stand-in for the platform's FlexEntireData: one flex value to save: its flex type and data, the value map by dimension key (records by id), its JSON text and the id it is saved under.
package kd.bos.entity.flex;

import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;

public class FlexEntireData {
    private MainEntityType flexEntityType;
    private DynamicObject flexData;
    private long id;

    public void setFlexData(MainEntityType flexEntityType, DynamicObject flexData) {
        this.flexEntityType = flexEntityType;
        this.flexData = flexData;
    }

    public MainEntityType getFlexEntityType() {
        return flexEntityType;
    }

    public DynamicObject getFlexData() {
        return flexData;
    }

    /** The id the value is saved under; 0 until saved. */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * The set dimensions by key (the part after "__" of "$$flex__key"), sorted: records as their
     * ids, multi-language text in the current language, other values as they are. The primary key
     * and empty values are left out.
     */
    public Map<String, Object> getFlexValue() {
        Map<String, Object> map = new TreeMap<>();
        if (flexEntityType == null || flexData == null) {
            return map;
        }
        ISimpleProperty pk = flexEntityType.getPrimaryKey();
        for (IDataEntityProperty p : flexEntityType.getProperties()) {
            if (p == pk || p.getName().endsWith("_id")) {
                continue;
            }
            Object value = p.getValueFast(flexData);
            if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).getPkValue();
            } else if (value instanceof ILocaleString) {
                value = ((ILocaleString) value).getLocaleValue();
            }
            if (value == null || "".equals(value)) {
                continue;
            }
            String name = p.getName();
            int sep = name.indexOf("__");
            map.put(sep >= 0 ? name.substring(sep + 2) : name, value);
        }
        return map;
    }

    /** The JSON text of the value map ("{}" when nothing is set). */
    public String concatFlexData() {
        return SerializationUtils.toJsonString(getFlexValue());
    }
}
