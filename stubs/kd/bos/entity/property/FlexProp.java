// Stand-in for the platform's FlexProp: a flex (dimension) field: its value is a flex data record ("id" and the JSON "value" of the dimensions) of its flex type, shown for the basedata field it follows.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.FlexEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.flex.FlexProperty;

public class FlexProp extends BasedataProp {
    private int flexTypeId;
    private String basePropertyKey;

    public FlexProp(String name, int flexTypeId, String basePropertyKey) {
        super(name, null);
        this.flexTypeId = flexTypeId;
        this.basePropertyKey = basePropertyKey;
    }

    public int getFlexTypeId() {
        return flexTypeId;
    }

    /** The key of the basedata field whose record decides the dimensions shown. */
    public String getBasePropertyKey() {
        return basePropertyKey;
    }

    /** The type of the flex data record. */
    public DynamicObjectType getFlexDataType() {
        return getComplexType();
    }

    @Override
    public DynamicObjectType getComplexType() {
        DynamicObjectType type = super.getComplexType();
        if (type == null) {
            type = resolveComplexType();
            setComplexType(type);
        }
        return type;
    }

    /** The registered flex data entity when one is named, else a plain flex data type: long "id" (key) and text "value". */
    @Override
    protected DynamicObjectType resolveComplexType() {
        if (getBaseEntityId() != null) {
            return EntityMetadataCache.getDataEntityType(getBaseEntityId());
        }
        DynamicObjectType type = new DynamicObjectType("flexdata_" + flexTypeId);
        LongProp id = new LongProp("id");
        id.setPrimaryKey(true);
        type.registerProperty(id);
        type.registerProperty(new TextProp("value"));
        return type;
    }

    /**
     * Filter fields for each dimension of the flex type, on the flex entity type built with all of
     * them: "$$<this>__<dimension>" (for a basedata dimension its name, and with needNumberName its
     * number and name paths too).
     */
    public CreateExtendFilterFieldsResult createExtendFilterFields(MainEntityType mainType, boolean needNumberName) {
        List<Long> ids = new ArrayList<>();
        for (FlexProperty fp : FlexEntityMetaUtils.getFlexProperties(flexTypeId)) {
            ids.add(fp.getId());
        }
        FlexEntityType flexType = FlexEntityMetaUtils.getBasedataPropFlexEntityType(
                mainType == null ? "" : mainType.getName(), getName(), flexTypeId, ids);
        CreateExtendFilterFieldsResult result = new CreateExtendFilterFieldsResult();
        for (IDataEntityProperty p : flexType.getOrderProperties()) {
            List<String> paths = new ArrayList<>();
            paths.add(p.getName());
            if (needNumberName && p instanceof BasedataProp) {
                paths.add(p.getName() + ".number");
                paths.add(p.getName() + ".name");
            }
            for (String path : paths) {
                FilterField field = FilterField.create(flexType, path);
                if (field != null && !result.contains(field.getFieldName())) {
                    result.getFilterFields().add(field);
                }
            }
        }
        return result;
    }

    /**
     * What the client shows for the row's flex value, by dimension property name: a basedata
     * dimension's binding value [number, display, search, ...] of the record the loader gives for
     * the stored id (the listener may change it), a text dimension's text, "" for a dimension
     * without a value. Null when the row holds no flex value or the type has no dimensions.
     */
    @SuppressWarnings("unchecked")
    public Object getValue(MainEntityType flexEntityType, DynamicObject dataEntity,
            BiFunction<DynamicObjectType, Object, DynamicObject> loader, BiConsumer<Object, Object[]> bindListener) {
        Object flexData = dataEntity == null ? null : dataEntity.get(getName());
        if (!(flexData instanceof DynamicObject) || flexEntityType == null || flexEntityType.getProperties().isEmpty()) {
            return null;
        }
        String json = ((DynamicObject) flexData).getString("value");
        Map<String, Object> stored = json == null || json.trim().isEmpty() ? new LinkedHashMap<>()
                : SerializationUtils.fromJsonString(json, Map.class);
        Map<String, Object> result = new LinkedHashMap<>();
        for (IDataEntityProperty p : flexEntityType.getProperties()) {
            String name = p.getName();
            int sep = name.indexOf("__");
            if (sep < 0 || name.endsWith("_id")) {
                continue;
            }
            Object value = stored.get(name.substring(sep + 2));
            if (value == null || "".equals(value)) {
                result.put(name, "");
            } else if (p instanceof BasedataProp) {
                BasedataProp bp = (BasedataProp) p;
                Object pk = value instanceof Integer ? Long.valueOf(((Integer) value).longValue()) : value;
                DynamicObject record = loader == null ? null : loader.apply(bp.getComplexType(), pk);
                Object bind = bp.getBindingBasedataValue(record, bp.getDisplayProp());
                if (bind instanceof Object[] && bindListener != null) {
                    bindListener.accept(record, (Object[]) bind);
                }
                result.put(name, bind == null ? "" : bind);
            } else {
                result.put(name, value);
            }
        }
        return result;
    }
}
