package kd.bos.form.operate.webapi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.FlexEntityType;
import kd.bos.entity.flex.FlexEntireData;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.exception.KDBizException;
import kd.bos.flex.FlexService;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.service.IBaseDataService;

/**
 * Turns posted flex values into stored flex data. The basedata dimension records are looked up in
 * batches (by entity and search field, and for assistant data by group too); each distinct flex
 * value is then saved once through the flex service, and the id and text it got are kept for the
 * other rows posting the same value.
 */
class FlexValueReader {

    private static final String SEPARATOR = ":=";

    private final ApiPropConvertContext context;

    /**
     * Dimension records looked up one by one (outside a batch), under the same keys as a batch.
     */
    private final Map<String, Map<Object, DynamicObject>> singleBaseObjs = new HashMap<>();

    /**
     * Saved flex data per posted value: [id, text].
     */
    private final Map<FlexValueCacheKey, Object[]> flexValues = new HashMap<>();

    FlexValueReader(ApiPropConvertContext context) {
        this.context = context;
    }

    /**
     * Looks up the records of a basedata entity passing the filters and keeps them in baseObjMap
     * under "entity|searchKey", each by its search field's text (the first record for a text
     * wins).
     */
    void getBaseValues(Map<String, Map<Object, DynamicObject>> baseObjMap, String entityName, String searchKey,
            QFilter[] filters) {
        putRecords(baseObjMap, groupKey(entityName, searchKey, null), searchKey, ORM.create().find(entityName, filters));
    }

    /**
     * Same for assistant data of one group: kept under "entity|searchKey|group".
     */
    void getAssistBaseValues(Map<String, Map<Object, DynamicObject>> baseObjMap, String entityName,
            String searchKey, String groupId, QFilter[] filters) {
        putRecords(baseObjMap, groupKey(entityName, searchKey, groupId), searchKey,
                ORM.create().find(entityName, filters));
    }

    /**
     * Saves the flex data of every posted value whose dimensions all resolve; values that do not
     * are left for the row-by-row resolution, which reports the error on its row.
     */
    void getFlexValues(Map<String, Map<Object, DynamicObject>> baseObjMap, Set<FlexValueCacheKey> cacheKeys) {
        for (FlexValueCacheKey cacheKey : cacheKeys) {
            if (flexValues.containsKey(cacheKey) || cacheKey.getFlexEntityType() == null) {
                continue;
            }
            try {
                flexValues.put(cacheKey, save(cacheKey.getFlexEntityType(), cacheKey, baseObjMap));
            } catch (KDBizException e) {
                // resolved again, and reported, when the row is set
            }
        }
    }

    /**
     * The value to write into the flex field for a posted flex value: a flex data object holding
     * the id the value is stored under and its text. Throws KDBizException when a basedata
     * dimension names a record that does not exist.
     */
    Object getFlexValue(BasedataProp baseProp, FlexProp flexProp, FlexEntityType flexEntityType,
            Map<String, Object> flexVal, Object basePk) {
        FlexValueCacheKey cacheKey = FlexValueCacheKey.create(baseProp, flexProp, flexEntityType, flexVal, basePk);
        Object[] saved = flexValues.get(cacheKey);
        if (saved == null) {
            saved = save(flexEntityType, cacheKey, singleBaseObjs);
            flexValues.put(cacheKey, saved);
        }
        DynamicObject flexData = new DynamicObject(flexProp.getFlexDataType());
        flexData.set("id", saved[0]);
        flexData.set("value", saved[1]);
        return flexData;
    }

    private Object[] save(FlexEntityType type, FlexValueCacheKey cacheKey,
            Map<String, Map<Object, DynamicObject>> baseObjMap) {
        DynamicObject data = new DynamicObject(type);
        List<String> items = cacheKey.getFlexItems();
        List<String> values = cacheKey.getFlexItemValues();
        for (int i = 0; i < items.size(); i++) {
            IDataEntityProperty itemProp = type.findProperty(items.get(i));
            if (itemProp == null) {
                continue;
            }
            if (itemProp instanceof BasedataProp) {
                itemProp.setValue(data, findRecord((BasedataProp) itemProp, values.get(i), baseObjMap));
            } else {
                itemProp.setValue(data, values.get(i));
            }
        }
        FlexEntireData fed = new FlexEntireData();
        fed.setFlexData(type, data);
        Long id = FlexService.saveFlexData(type, fed);
        long flexId = id == null ? 0L : id;
        return new Object[] { flexId, flexId != 0L ? fed.concatFlexData() : "{}" };
    }

    private DynamicObject findRecord(BasedataProp itemProp, String searchText,
            Map<String, Map<Object, DynamicObject>> baseObjMap) {
        String[] fv = searchText.split(SEPARATOR, 2);
        String searchKey = fv[0];
        String searchValue = fv.length > 1 ? fv[1] : "";
        String entityName = itemProp.getBaseEntityId();
        String groupId = itemProp instanceof AssistantProp ? ((AssistantProp) itemProp).getAsstTypeId() : null;
        String key = groupKey(entityName, searchKey, groupId);

        DynamicObject record = null;
        Map<Object, DynamicObject> records = baseObjMap.get(key);
        if (records != null) {
            record = records.get(searchValue);
        }
        if (record == null) {
            List<QFilter> filters = new ArrayList<>(2);
            Object value = searchValue;
            if ("id".equals(searchKey)) {
                value = ApiBasedataPropConverter.convertPkValue((BasedataEntityType) itemProp.getComplexType(),
                        searchValue);
            }
            filters.add(new QFilter(searchKey, "=", value));
            if (groupId != null) {
                filters.add(new QFilter("group", "=", Long.parseLong(groupId)));
            } else if (!"id".equals(searchKey)) {
                addOrgFilter(filters, entityName);
            }
            List<DynamicObject> found = ORM.create().find(entityName, filters.toArray(new QFilter[0]));
            putRecords(baseObjMap, key, searchKey, found);
            record = found.isEmpty() ? null : found.get(0);
        }
        if (record == null) {
            String caption = itemProp.getDisplayName() == null ? itemProp.getName()
                    : itemProp.getDisplayName().toString();
            throw new KDBizException(String.format(ResManager.loadKDString("弹性域维度[%1$s]的值[%2$s]不存在。",
                    "FlexValueReader_0", "bos-form-metadata"), caption, searchValue));
        }
        return record;
    }

    /**
     * Within the request's main organization, as the batch lookups are.
     */
    private void addOrgFilter(List<QFilter> filters, String entityName) {
        Long mainOrgId = context.getMainOrgId();
        if (mainOrgId == null || mainOrgId == 0L || context.getModel() == null) {
            return;
        }
        IBaseDataService baseDataService = context.getModel().getService(IBaseDataService.class);
        if (baseDataService != null) {
            QFilter orgFilter = baseDataService.getBaseDataFilter(entityName, mainOrgId);
            if (orgFilter != null) {
                filters.add(orgFilter);
            }
        }
    }

    private static void putRecords(Map<String, Map<Object, DynamicObject>> baseObjMap, String key, String searchKey,
            List<DynamicObject> records) {
        Map<Object, DynamicObject> map = baseObjMap.computeIfAbsent(key, k -> new HashMap<>());
        for (DynamicObject record : records) {
            Object value = "id".equals(searchKey) ? record.getPkValue() : record.get(searchKey);
            if (value != null) {
                map.putIfAbsent(value.toString(), record);
            }
        }
    }

    private static String groupKey(String entityName, String searchKey, String groupId) {
        return groupId == null ? entityName + "|" + searchKey : entityName + "|" + searchKey + "|" + groupId;
    }
}
