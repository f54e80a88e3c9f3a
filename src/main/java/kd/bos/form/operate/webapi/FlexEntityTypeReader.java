package kd.bos.form.operate.webapi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.FlexEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.flex.FlexService;

/**
 * Reads the flex entity type a base record gives a flex field of one entity: the dimensions the
 * record (or, for master basedata without a flex property of its own, its master record) enables.
 * Types are kept per flex field and record key, so each is built once.
 */
class FlexEntityTypeReader {

    private final String entityName;

    private final Map<String, FlexEntityType> types = new HashMap<>();

    FlexEntityTypeReader(String entityName) {
        this.entityName = entityName;
    }

    /**
     * The flex types of the records, keyed by the key the type was looked up under (the record's
     * key, or its master's); records that are missing or enable no dimension are left out.
     */
    Map<Object, FlexEntityType> read(FlexProp flexProp, BasedataProp baseProp, DynamicObject[] baseObjs) {
        Map<Object, FlexEntityType> result = new LinkedHashMap<>();
        if (baseObjs == null) {
            return result;
        }
        for (DynamicObject baseObj : baseObjs) {
            if (baseObj == null || baseObj.getPkValue() == null) {
                continue;
            }
            FlexEntityType type = read(flexProp, baseProp, baseObj);
            if (type != null) {
                result.put(getLookupKey(baseObj), type);
            }
        }
        return result;
    }

    /**
     * The flex type of one record, or null when it enables no dimension.
     */
    FlexEntityType read(FlexProp flexProp, BasedataProp baseProp, DynamicObject baseObj) {
        if (baseObj == null) {
            return null;
        }
        String cacheKey = flexProp.getName() + "|" + getLookupKey(baseObj);
        if (types.containsKey(cacheKey)) {
            return types.get(cacheKey);
        }
        List<Long> flexPropertyIds = getUsedFlexProperties(baseObj);
        FlexEntityType type = null;
        if (!flexPropertyIds.isEmpty()) {
            MainEntityType met = FlexEntityMetaUtils.getBasedataPropFlexEntityType(entityName, flexProp.getName(),
                    flexProp.getFlexTypeId(), flexPropertyIds);
            if (met instanceof FlexEntityType) {
                type = (FlexEntityType) met;
            }
        }
        types.put(cacheKey, type);
        return type;
    }

    /**
     * The record's key, or its master record's key for master basedata whose type has no flex
     * property of its own.
     */
    private static Object getLookupKey(DynamicObject baseObj) {
        if (baseObj.getDataEntityType() instanceof BasedataEntityType) {
            BasedataEntityType type = (BasedataEntityType) baseObj.getDataEntityType();
            if (StringUtils.isBlank(type.getFlexProperty()) && type.getMasteridType() == 2
                    && StringUtils.isNotBlank(type.getMasteridPropName())) {
                DynamicObject master = baseObj.getDynamicObject(type.getMasteridPropName());
                if (master != null && master.getPkValue() != null) {
                    return master.getPkValue();
                }
            }
        }
        return baseObj.getPkValue();
    }

    private static List<Long> getUsedFlexProperties(DynamicObject baseObj) {
        if (!(baseObj.getDataEntityType() instanceof BasedataEntityType)) {
            return new ArrayList<>(0);
        }
        BasedataEntityType type = (BasedataEntityType) baseObj.getDataEntityType();
        String entityNumber = type.getName();
        Object pk = baseObj.getPkValue();
        String flexPropertyKey = type.getFlexProperty();
        if (StringUtils.isBlank(flexPropertyKey) && type.getMasteridType() == 2) {
            BasedataProp masterProp = (BasedataProp) type.getProperty(type.getMasteridPropName());
            if (masterProp == null) {
                return new ArrayList<>(0);
            }
            flexPropertyKey = ((BasedataEntityType) masterProp.getComplexType()).getFlexProperty();
            entityNumber = masterProp.getBaseEntityId();
            DynamicObject master = (DynamicObject) masterProp.getValue(baseObj);
            if (master == null) {
                return new ArrayList<>(0);
            }
            pk = master.getPkValue();
        }
        List<Long> ids = FlexService.getBaseUseFlexProperties(entityNumber, pk, flexPropertyKey);
        return ids == null ? new ArrayList<>(0) : ids;
    }
}
