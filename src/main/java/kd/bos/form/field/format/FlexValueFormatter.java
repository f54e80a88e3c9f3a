/*
 * Turns the JSON value stored in a flex field into display entries for reports, lists and exports:
 * a key, the raw value and an "alias" text. Each entry point first finds which flex properties the
 * row's related base data uses. It then calls getFlexClientValueMap for each property, which takes
 * the flex field from the property name, loads the referenced record, picks the variant for the
 * row's org and builds the alias. Loaded records are shared through baseDataCache, keyed by flex
 * field and then primary key. preLoadFlexValueToCache and getBaseFlexEntityTypes fill that cache
 * in bulk before rows are formatted one by one.
 */
package kd.bos.form.field.format;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;

import kd.bos.algo.DataSet;
import kd.bos.cache.ThreadCache;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.FlexEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.flex.FlexProperty;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.FlexColumnDesc;
import kd.bos.entity.nameversion.NameVersionService;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.flex.FlexService;
import kd.bos.form.flex.FlexValueFormatUtils;
import kd.bos.ksql.util.LRUCacheMap;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithEntityEntryDistinctable;
import kd.bos.service.IBaseDataService;
import kd.bos.service.ServiceFactory;
import kd.bos.util.CollectionUtils;
import kd.bos.util.ConfigurationChangeListener;
import kd.bos.util.ConfigurationUtil;
import kd.sdk.annotation.SdkPublic;

import org.apache.commons.collections.MapUtils;
import org.jetbrains.annotations.Nullable;

@SdkPublic
public class FlexValueFormatter {

    private static final Log log = LogFactory.getLog(FlexValueFormatter.class);

    /**
     * Joins two display parts with a comma; for example "A001" and "Steel" become "A001,Steel". It
     * builds number-plus-name aliases and also appends a custom display value to an existing text.
     */
    private static final String CUSDISPLAY_FORMAT = "%s,%s";

    /**
     * When true, getExpandFlexClientValueMap adds one extra entry per configured display property
     * and one for the custom display property of each base data flex property. It also makes
     * getFlexClientValueMap keep the split values that those extra entries need.
     */
    private boolean expandBaseProp = false;

    /**
     * Property name passed to FlexEntityMetaUtils.getBasedataPropFlexEntityType, together with an
     * empty entity name, when flex entity types are built in batch. It is null for formatters made
     * by the no-argument constructor or inside getReportDisplayValue.
     */
    String propKey;

    /**
     * Supplies page data, columns, page size, export flag and key fields. When it is null, the
     * page preload in getBaseFlexEntityTypes is skipped and the main org comes only from the
     * report org settings.
     */
    FieldFormatContext formatContext;

    /**
     * Memoized result of getBaseFlexEntityTypes, keyed by the base data property key of each flex
     * column. Once it is set, either through the setter or by that method, the page scan and base
     * data preload never run again for this instance.
     */
    Map<String, BaseFlexEntityTypeCollection> baseKeyMapFlexProperties;

    /**
     * Injecting a prebuilt map makes getBaseFlexEntityTypes return it unchanged, so the base data
     * preload that method would do for the page is skipped as well.
     */
    public void setBaseKeyMapFlexProperties(Map<String, BaseFlexEntityTypeCollection> baseKeyMapFlexProperties) {
        this.baseKeyMapFlexProperties = baseKeyMapFlexProperties;
    }

    /**
     * Maps a flex field name to its flex property. It is filled together with flexIdPropertyMap by
     * a report display method, and only while it is empty. So it keeps the properties of the flex
     * type passed on that first call, even if later calls pass a different type.
     */
    private Map<String, FlexProperty> flexKeyPropertyMap = new HashMap<>();

    /**
     * Maps a flex property id to its flex property. Ids returned by FlexService are resolved here,
     * and an id missing from this map makes the report methods throw KDBizException.
     */
    private Map<Long, FlexProperty> flexIdPropertyMap = new HashMap<>();

    /**
     * Maps a flex field name to an inner map of base data primary key to loaded records. The list
     * usually holds one record; in personal mode loadBasedata groups all records that share a
     * master id under that id. Each inner map takes the cache size that is current when it is
     * created.
     */
    Map<String, Map<Object, List<DynamicObject>>> baseDataCache = new LRUCacheMap<>(20);
    // 基础资料主键ID与开启的公共字段属性id关系
    private Map<String, Map<Object, List<Long>>> basePkFlexSplitColsCache = new LRUCacheMap<>(16);

    /**
     * Injected ORM used only for the personal-mode id query in loadBasedata.
     */
    private ORM orm;

    private static final String CACHE_SIZE = "flex.valueformat.cachesize";
    /**
     * Size for each inner map of baseDataCache, read from the system property with 50000 as the
     * default. A non-numeric value throws NumberFormatException while the class is being
     * initialized.
     */
    private static int flexValueFormatterCacheSize = Integer.parseInt(System.getProperty(CACHE_SIZE, "50000"));

    static {
        // 支持运行时动态修改
        ConfigurationUtil.observeChange(CACHE_SIZE, new ConfigurationChangeListener() {
            @Override
            public void onChange(Object key, Object newValue) {
                // Re-reads the property on every configuration change. Inner maps that already
                // exist keep the size they were built with; only maps created afterwards use the
                // new value.
                flexValueFormatterCacheSize = Integer.parseInt(System.getProperty(CACHE_SIZE, "50000"));
            }
        });
    }

    protected void setOrm(ORM orm) {
        this.orm = orm;
    }

    /**
     * The created ORM is not stored, so without setOrm every call returns a new one.
     */
    protected ORM getOrm() {
        if (orm == null) {
            return ORM.create();
        }
        return orm;
    }

    /**
     * Returns the map of primary key to used flex property ids that preLoadFlexValueToCache stored
     * for this base data entity number. It is null if the entity was never preloaded, has been
     * evicted, or its load failed.
     */
    public Map<Object, List<Long>> getBasePkFlexSplitCols(String baseKey) {
        return basePkFlexSplitColsCache.get(baseKey);
    }

    /**
     * Builds an alias as display name and value joined by a colon; for example "Material" and
     * "A001" give "Material:A001".
     */
    private static final String FORMAT = "%s:%s";

    /**
     * 用于批量导出时的组织参照
     * 导出的结果集里面取到预先放入的组织ID取代从表单传入的组织ID
     */
    private String reportOrgIdField;

    /**
     * Current org id for report or export formatting. When set, it wins over any org read from the
     * row in getMainOrgId, and on its own it makes getMainOrgByContext report that a main org is
     * present.
     */
    private Object reportCurrentOrgId;

    public String getReportOrgIdField() {
        return reportOrgIdField;
    }

    public void setReportOrgIdField(String reportOrgIdField) {
        this.reportOrgIdField = reportOrgIdField;
    }

    public Object getReportCurrentOrgId() {
        return reportCurrentOrgId;
    }

    public void setReportCurrentOrgId(Object reportCurrentOrgId) {
        this.reportCurrentOrgId = reportCurrentOrgId;
    }

    /**
     * 构造函数
     *
     * @param formatContext 单据格式化上下文。调用层需要注意其构造方式
     * @param propKey       属性名称
     */
    public FlexValueFormatter(FieldFormatContext formatContext, String propKey) {

        // Only stores its arguments; no loading happens until a display method or
        // getBaseFlexEntityTypes runs.
        this.propKey = propKey;
        this.formatContext = formatContext;
    }

    /**
     * Leaves formatContext and propKey null, so formatting does no page-level preloading and takes
     * the org only from the report settings.
     */
    public FlexValueFormatter() {
    }

    public void setExpandBaseProp(boolean expandBaseProp) {
        this.expandBaseProp = expandBaseProp;
    }

    public boolean isExpandBaseProp() {
        return expandBaseProp;
    }

    /**
     * Returns "" when the flex property, its value, the base property or the related base data is
     * missing, or when the row has no stored flex value; otherwise it returns the list from
     * getReportFlexDisplayValue. The properties shown are those the related base data uses, looked
     * up by id. For flex type 2 they also include any field present in the stored JSON that is not
     * already listed.
     */
    public Object getDisplayValueForReport(DynamicObject v, FlexProp flexProp, String basePropKey) {
        if (flexProp == null) {
            return "";
        }
        Object val = flexProp.getValue(v);
        if (val == null) {
            return "";
        }
        if (!(val instanceof DynamicObject)) {
            return "";
        }

        // The row's type must declare basePropKey before the related record is read; otherwise the
        // method returns "".
        DynamicProperty propDef = v.getDynamicObjectType().getProperty(basePropKey);
        if (propDef == null) {
            return "";
        }

        DynamicObject baseVal = v.getDynamicObject(basePropKey);
        if (baseVal == null) {
            return "";
        }
        Map<String, String> flexValMap = getFlexValueMap(flexProp, v);
        if (flexValMap == null) {
            return "";
        }

        // This fill happens once per instance, so a later call with another flex type id still
        // resolves ids and fields against the first type's properties.
        if (flexKeyPropertyMap.isEmpty()) {
            List<FlexProperty> flexProperties = FlexEntityMetaUtils.getFlexProperties(flexProp.getFlexTypeId());
            for (FlexProperty fp : flexProperties) {
                flexKeyPropertyMap.put(fp.getFlexField(), fp);
                flexIdPropertyMap.put(fp.getId(), fp);
            }
        }

        List<FlexProperty> flexPropertyList = null;
        DynamicObject relateBaseData = v.getDynamicObject(basePropKey);
        // When the base type has no flex property key of its own, the lookup goes through the
        // master record. An empty id list gives an empty result list rather than "".
        List<Long> flexPropertyIds = getBasedataUsedFlexProperties(relateBaseData);
        flexPropertyList = new ArrayList<>(flexPropertyIds.size());
        for (Long id : flexPropertyIds) {
            FlexProperty flexProperty = flexIdPropertyMap.get(id);
            if (flexProperty == null) {
                // An id that FlexService reports but the flex type does not contain aborts the
                // whole call with KDBizException carrying that id.
                log.info("FlexValueFormatter.getDisplayValueForReport \u5f39\u6027\u57df\u5c5e\u6027\u7684\u5f39\u6027\u57df\u5b57\u6bb5\u4e0d\u5b58\u5728\uff0cid\uff1a" + id);
                throw new KDBizException(BosErrorCode.nullError, String
                        .format(ResManager.loadKDString("\u5f39\u6027\u57df\u5c5e\u6027\u7684\u5f39\u6027\u57df\u5b57\u6bb5%s\u53ef\u80fd\u88ab\u7981\u7528\u3001\u5220\u9664\uff0c\u6216\u8005\u7c7b\u578b\u4e0d\u5339\u914d\uff0c\u8bf7\u68c0\u67e5\u3002", "FlexValueFormatter_0",
                                "bos-form-metadata"), id));
            }
            flexPropertyList.add(flexProperty);
        }

        // Fields stored in this row's JSON must each exist in flexKeyPropertyMap or the call
        // throws. Ids already taken from the base data are skipped so no property appears twice.
        if (flexProp.getFlexTypeId() == 2) {
            // 核算维度附加自有弹性域
            for (String flexField : flexValMap.keySet()) {
                FlexProperty flexProperty = flexKeyPropertyMap.get(flexField);
                if (flexProperty == null) {
                    log.info("FlexValueFormatter.getDisplayValueForReport \u6838\u7b97\u7ef4\u5ea6 \u5f39\u6027\u57df\u5c5e\u6027\u7684\u5f39\u6027\u57df\u5b57\u6bb5\u4e0d\u5b58\u5728\uff0cid\uff1a" + flexField);
                    throw new KDBizException(BosErrorCode.nullError, String
                            .format(ResManager.loadKDString("\u5f39\u6027\u57df\u5c5e\u6027\u7684\u5f39\u6027\u57df\u5b57\u6bb5%s\u53ef\u80fd\u88ab\u7981\u7528\u3001\u5220\u9664\uff0c\u6216\u8005\u7c7b\u578b\u4e0d\u5339\u914d\uff0c\u8bf7\u68c0\u67e5\u3002",
                                    "FlexValueFormatter_0", "bos-form-metadata"), flexField));
                }
                if (!flexPropertyIds.contains(flexProperty.getId())) {
                    flexPropertyList.add(flexProperty);
                }
            }
        }

        return getReportFlexDisplayValue(v, flexProp, flexValMap, flexPropertyList, expandBaseProp);
    }

    /**
     * Produces one output element per flex property of a supported kind, in list order. With
     * expandBaseProp the element is the whole list of display maps; otherwise it is the alias
     * string, and only when that alias is non-empty. Unsupported kinds and empty aliases are
     * dropped, so positions in the result need not match flexPropertyList.
     */
    private List<Object> getReportFlexDisplayValue(DynamicObject v, FlexProp flexProp, Map<String, String> flexValMap,
                                                   List<FlexProperty> flexPropertyList, boolean expandBaseProp) {
        List<Object> arr = new ArrayList<>();
        // Called for its side effect: with a page context, it preloads base data for the page into
        // baseDataCache once per instance before any row lookup.
        if (formatContext != null) {
            getBaseFlexEntityTypes();
        }

        for (FlexProperty propertyObject : flexPropertyList) {
            DynamicProperty dp = FlexEntityMetaUtils.createProperty(flexProp.getName(), propertyObject);
            String valueType = propertyObject.getValueType();
            // For value types "1" and "2" the created property is cast to BasedataProp, so
            // createProperty must return one for them. The display style's property then decides
            // which fields getBindingBasedataValue returns and which alias slot is used.
            if ("1".equals(valueType) || "2".equals(valueType)) {
                // 需要增加动态属性displayProperty，用于显示辅助资料的具体字段
                FlexProperty.DisplayStyle displayStyle = propertyObject.getDisplayStyle();
                ((BasedataProp) dp).setDisplayProp(displayStyle.getDisplayProperty().toString());
            }
            if (!(dp instanceof BasedataProp) && !(dp instanceof AssistantProp) && !(dp instanceof TextProp)) {
                continue;
            }
            if (expandBaseProp) {
                List<Map<String, Object>> expandFlexClientValueMap =
                        getExpandFlexClientValueMap(v, dp, flexValMap, true, propertyObject);
                arr.add(expandFlexClientValueMap);
            } else {
                // isFromReport is true, so records loaded on a cache miss stay in baseDataCache
                // for later rows.
                Object value = getFlexClientValueMap(v, dp, flexValMap, true, propertyObject, false).get("alias");
                if (!ObjectUtils.isEmpty(value)) {
                    arr.add(value);
                }
            }
        }
        return arr;
    }

    /**
     * Formats many rows in three passes. First, flex property ids for all related base data come
     * from one FlexService call and each row becomes a pair of value map and property list. Then
     * base data keys are gathered per entity type and passed to loadBasedata once per type.
     * Finally each row is formatted. Every input row gets an entry, "" when nothing applies; null
     * or empty input, a null flexProp or an empty basePropKey give an empty map.
     */
    public Map<Object, Object> getDisplayValueForReport(List<DynamicObject> values, FlexProp flexProp, String basePropKey) {
        if (values == null || values.isEmpty() || flexProp == null || StringUtils.isEmpty(basePropKey)) {
            return new HashMap<>();
        }

        if (flexKeyPropertyMap.isEmpty()) {
            List<FlexProperty> flexProperties = FlexEntityMetaUtils.getFlexProperties(flexProp.getFlexTypeId());
            for (FlexProperty fp : flexProperties) {
                flexKeyPropertyMap.put(fp.getFlexField(), fp);
                flexIdPropertyMap.put(fp.getId(), fp);
            }
        }

        Map<Object, Object> result = new HashMap<>(values.size());

        // 关联的基础资料
        List<DynamicObject> relateBaseDataList = new ArrayList<>();
        for (DynamicObject value : values) {
            DynamicObject relateBaseData = value.getDynamicObject(basePropKey);
            if (relateBaseData != null) {
                relateBaseDataList.add(relateBaseData);
            }
        }
        // 基础档案行PKID与属性ID集合关系
        Map<Object, List<Long>> flexPropertyListMap = getBasedataUsedFlexProperties(relateBaseDataList);
        Map<Object, Tuple<Map<String, String>, List<FlexProperty>>> valueObjects = new HashMap<>(16);
        for (DynamicObject value : values) {
            // Tuple 辅助资料值Map-非基础资料，弹性域属性列表
            Tuple<Map<String, String>, List<FlexProperty>> tuple = getPropertyDisplayValue(value, flexProp, basePropKey, flexPropertyListMap, null);

            if (tuple == null) {
                continue;
            }
            // Rows are keyed by the DynamicObject itself, so the later lookup relies on its equals
            // and hashCode.
            valueObjects.put(value, tuple);
        }

        Map<BasedataEntityType, Set<Object>> baseDataKeyMap = new HashMap<>(16);
        for (Map.Entry<Object, Tuple<Map<String, String>, List<FlexProperty>>> valueObject : valueObjects.entrySet()) {
            Map<String, String> valueMap = valueObject.getValue().item1;
            List<FlexProperty> flexProperties = valueObject.getValue().item2;
            // Only records which base data keys each row will need; nothing is formatted in this
            // pass.
            preGetReportFlexDisplayValue(baseDataKeyMap, flexProp, valueMap, flexProperties);
        }

        for (Map.Entry<BasedataEntityType, Set<Object>> basedataEntityTypeSetEntry : baseDataKeyMap.entrySet()) {
            // One loadBasedata call per referenced base data type, with all distinct keys
            // collected for it.
            loadBasedata(basedataEntityTypeSetEntry.getKey(), basedataEntityTypeSetEntry.getValue().toArray(new Object[0]));
        }

        for (DynamicObject value : values) {
            Tuple<Map<String, String>, List<FlexProperty>> valueTuple = valueObjects.get(value);
            Map<String, String> flexValueMap = null;
            // Reuses the JSON parsed in the first pass so getPropertyDisplayValue does not
            // deserialize it again; only the flex property list is rebuilt.
            if (valueTuple != null && valueTuple.item1 != null) {
                flexValueMap = valueTuple.item1;
            }
            // Tuple 辅助资料值Map-非基础资料，弹性域属性列表
            Tuple<Map<String, String>, List<FlexProperty>> tuple =
                    getPropertyDisplayValue(value, flexProp, basePropKey, flexPropertyListMap, flexValueMap);

            if (tuple == null) {
                result.put(value, "");
                continue;
            }

            // The batch path passes false, so each row's value is a list of alias strings.
            result.put(value, getReportFlexDisplayValue(value, flexProp, tuple.item1, tuple.item2, false));
        }
        return result;
    }

    /**
     * @param basePropKey 基础资料字段名
     * @return Tuple 辅助资料值Map-非基础资料，弹性域属性列表
     */
    private Tuple<Map<String, String>, List<FlexProperty>> getPropertyDisplayValue(DynamicObject value, FlexProp flexProp, String basePropKey, Map<Object, List<Long>> flexPropertyListMap, Map<String, String> flexValMap) {
        // Returns null when the row has no related base data, the base data uses no flex
        // properties, or the row has no stored flex value. The id list is looked up by the related
        // record's primary key, or its master's when the type links through the master. A
        // flexValMap passed in is used instead of parsing the row
        // again.
        List<FlexProperty> flexPropertyList;
        DynamicObject relateBaseData = value.getDynamicObject(basePropKey);
        if (relateBaseData == null) {
            return null;
        }
        Object relateBDPKValue = relateBaseData.getPkValue();
        BasedataEntityType relateBDType = (BasedataEntityType) relateBaseData.getDataEntityType();
        if (StringUtils.isBlank(relateBDType.getFlexProperty()) && relateBDType.getMasteridType() == 2) {
            BasedataProp masterProp = ((BasedataProp) relateBDType.getProperty(relateBDType.getMasteridPropName()));
            DynamicObject masterObj = (DynamicObject) masterProp.getValue(relateBaseData);
            if (masterObj != null) {
                relateBDPKValue = masterObj.getPkValue();
            }
        }
        List<Long> flexPropertyIds = flexPropertyListMap.get(relateBDPKValue);
        if (flexPropertyIds != null && !flexPropertyIds.isEmpty()) {
            flexPropertyList = new ArrayList<>(flexPropertyIds.size());
            for (Long id : flexPropertyIds) {
                FlexProperty flexProperty = flexIdPropertyMap.get(id);
                if (flexProperty == null) {
                    log.info("FlexValueFormatter.getDisplayValueForReport \u5f39\u6027\u57df\u5c5e\u6027\u7684\u5f39\u6027\u57df\u5b57\u6bb5\u4e0d\u5b58\u5728\uff0cid\uff1a" + id);
                    throw new KDBizException(BosErrorCode.nullError, String
                            .format(ResManager.loadKDString("\u5f39\u6027\u57df\u5c5e\u6027\u7684\u5f39\u6027\u57df\u5b57\u6bb5%s\u53ef\u80fd\u88ab\u7981\u7528\u3001\u5220\u9664\uff0c\u6216\u8005\u7c7b\u578b\u4e0d\u5339\u914d\uff0c\u8bf7\u68c0\u67e5\u3002", "FlexValueFormatter_0",
                                    "bos-form-metadata"), id));
                }
                flexPropertyList.add(flexProperty);
            }

            if (flexValMap == null) {
                flexValMap = getFlexValueMap(flexProp, value);
            }

            if (flexValMap == null) {
                return null;
            }

            // Same rule as the single-row method: stored fields outside the base data's list are
            // appended, and unknown fields throw.
            if (flexProp.getFlexTypeId() == 2) {
                // 核算维度附加自有弹性域
                for (String flexField : flexValMap.keySet()) {
                    FlexProperty flexProperty = flexKeyPropertyMap.get(flexField);
                    if (flexProperty == null) {
                        log.info("FlexValueFormatter.getDisplayValueForReport \u6838\u7b97\u7ef4\u5ea6 \u5f39\u6027\u57df\u5c5e\u6027\u7684\u5f39\u6027\u57df\u5b57\u6bb5\u4e0d\u5b58\u5728\uff0cid\uff1a" + flexField);
                        throw new KDBizException(BosErrorCode.nullError, String
                                .format(ResManager.loadKDString("\u5f39\u6027\u57df\u5c5e\u6027\u7684\u5f39\u6027\u57df\u5b57\u6bb5%s\u53ef\u80fd\u88ab\u7981\u7528\u3001\u5220\u9664\uff0c\u6216\u8005\u7c7b\u578b\u4e0d\u5339\u914d\uff0c\u8bf7\u68c0\u67e5\u3002",
                                        "FlexValueFormatter_0", "bos-form-metadata"), flexField));
                    }
                    if (!flexPropertyIds.contains(flexProperty.getId())) {
                        flexPropertyList.add(flexProperty);
                    }
                }
            }
        } else {
            return null;
        }
        return new Tuple<>(flexValMap, flexPropertyList);
    }

    /**
     * Takes the entity number and flex property key once, from the first record. If that type has
     * no flex key and masteridType is 2, both come from the master property's base type. Each
     * record then contributes its own primary key, or its master's key in that case. A single
     * record whose master is null makes the whole result empty.
     */
    private static Map<Object, List<Long>> getBasedataUsedFlexProperties(List<DynamicObject> relateBaseDataList) {
        if (relateBaseDataList == null || relateBaseDataList.isEmpty()) {
            return new HashMap<>();
        }
        String relateBDEntityNumber = null;
        String relateBDFlexPropertyKey = null;
        List<Object> relateBDPKValues = new ArrayList<>(relateBaseDataList.size());
        for (DynamicObject relateBaseData : relateBaseDataList) {
            BasedataEntityType relateBDType = (BasedataEntityType) relateBaseData.getDataEntityType();
            if (relateBDEntityNumber == null) {
                relateBDEntityNumber = relateBDType.getName();
                relateBDFlexPropertyKey = relateBDType.getFlexProperty();
                if (StringUtils.isBlank(relateBDFlexPropertyKey) && relateBDType.getMasteridType() == 2) {
                    BasedataProp masterProp = ((BasedataProp) relateBDType.getProperty(relateBDType.getMasteridPropName()));
                    relateBDFlexPropertyKey = ((BasedataEntityType) masterProp.getComplexType()).getFlexProperty();
                    relateBDEntityNumber = masterProp.getBaseEntityId();
                }
            }
            Object relateBDPKValue = relateBaseData.getPkValue();
            if (StringUtils.isBlank(relateBDType.getFlexProperty()) && relateBDType.getMasteridType() == 2) {
                BasedataProp masterProp = ((BasedataProp) relateBDType.getProperty(relateBDType.getMasteridPropName()));
                DynamicObject masterObj = (DynamicObject) masterProp.getValue(relateBaseData);
                if (masterObj == null) {
                    return new HashMap<>();
                }
                relateBDPKValue = masterObj.getPkValue();
            }
            relateBDPKValues.add(relateBDPKValue);
        }

        // Only a null key or entity stops here; a blank but non-null flex key is still passed on
        // to FlexService.
        if (relateBDEntityNumber == null || relateBDFlexPropertyKey == null) {
            return new HashMap<>();
        }

        return FlexService.getBaseUseFlexProperties(relateBDEntityNumber, relateBDFlexPropertyKey,
                relateBDPKValues.toArray());
    }

    /**
     * Follows the same loop as getReportFlexDisplayValue, including the preload side effect, but
     * only collects the base data keys each property needs into baseDataKeyMap.
     */
    private void preGetReportFlexDisplayValue(Map<BasedataEntityType, Set<Object>> baseDataKeyMap, FlexProp flexProp, Map<String, String> flexValMap, List<FlexProperty> flexPropertyList) {
        if (formatContext != null) {
            getBaseFlexEntityTypes();
        }
        for (FlexProperty propertyObject : flexPropertyList) {

            DynamicProperty dp = FlexEntityMetaUtils.createProperty(flexProp.getName(), propertyObject);
            if (!(dp instanceof BasedataProp) && !(dp instanceof AssistantProp) && !(dp instanceof TextProp)) {
                continue;
            }
            preGetFlexClientValueMap(baseDataKeyMap, dp, flexValMap);
        }
    }

    private void preGetFlexClientValueMap(Map<BasedataEntityType, Set<Object>> baseDataKeyMap, IDataEntityProperty flexObjectProp, Map<String, String> valueMap) {
        if (valueMap == null) {
            return;
        }
        // The flex field is the segment after the first "__" in the property name. A name without
        // "__" throws ArrayIndexOutOfBoundsException.
        String[] keys = flexObjectProp.getName().split("__");
        Object value = valueMap.get(keys[1]);
        if (value == null) {
            return;
        }
        if (flexObjectProp instanceof BasedataProp) {
            Object baseValue = value;
            BasedataProp baseProp = (BasedataProp) flexObjectProp;
            DynamicObjectType flexDataType = baseProp.getComplexType();
            // When the primary key db type is BIGINT (-5), the stored string is parsed to a Long; for
            // example "1001" becomes 1001L. A non-numeric string throws NumberFormatException.
            int dbType = flexDataType.getPrimaryKey().getDbType();
            if (dbType == Types.BIGINT) {
                baseValue = Long.parseLong(String.valueOf(baseValue));
            }
            // Keys are grouped by the property's complex type, which is cast to BasedataEntityType
            // on insert, so base data flex properties must have such a type.
            if (!baseDataKeyMap.containsKey(flexDataType)) {
                Set<Object> set = new HashSet<>(16);
                set.add(baseValue);
                baseDataKeyMap.put((BasedataEntityType) flexDataType, set);
            } else {
                baseDataKeyMap.get(flexDataType).add(baseValue);
            }
        }
    }

    @Deprecated
    public static Object getReportDisplayValue(DynamicObject v, FlexProp flexProp, String basePropKey) {
        if (flexProp == null) {
            return "";
        }
        Object val = flexProp.getValue(v);
        if (val == null) {
            return "";
        }
        if (!(val instanceof DynamicObject)) {
            return "";
        }

        DynamicProperty propDef = v.getDynamicObjectType().getProperty(basePropKey);
        if (propDef == null) {
            return "";
        }

        DynamicObject baseVal = v.getDynamicObject(basePropKey);
        if (baseVal == null) {
            return FlexValueFormatUtils.getReportDisplayValue(v, flexProp);
        }

        MainEntityType met = null;
        DynamicObject relateBaseData = v.getDynamicObject(basePropKey);
        List<Long> flexPropertyIds = getBasedataUsedFlexProperties(relateBaseData);

        met = FlexEntityMetaUtils.getBasedataPropFlexEntityType(v.getDataEntityType().getName(),
                flexProp.getName(), flexProp.getFlexTypeId(), flexPropertyIds);
        // Properties come in the configured order when the type is a FlexEntityType, otherwise in
        // declaration order; met must not be null at this point.
        List<IDataEntityProperty> orderProperties =
                met instanceof FlexEntityType ? ((FlexEntityType) met).getOrderProperties() : met.getProperties();

        Map<String, String> flexValMap = getFlexValueMap(flexProp, v);

        List<Object> arr = new ArrayList<>();
        FlexValueFormatter fv = new FlexValueFormatter(null, null);
        for (IDataEntityProperty flexObjectProp : orderProperties) {
            if (!(flexObjectProp instanceof BasedataProp) && !(flexObjectProp instanceof AssistantProp)
                    && !(flexObjectProp instanceof TextProp)) {
                continue;
            }
            // isFromReport is false and no FlexProperty is passed, so the custom display property
            // is looked up through the property's parent flex entity type.
            Object value = fv.getFlexClientValueMap(v, flexObjectProp, flexValMap, false, null, false).get("alias");
            if (!ObjectUtils.isEmpty(value)) {
                arr.add(value);
            }
        }
        return arr;
    }

    /**
     * Returns an empty map, never null, when there is no related base data. Otherwise it returns
     * the parsed JSON, which is still null when the flex object holds no value.
     */
    public static Map<String, String> getFlexValueMap(DynamicObject v, FlexProp flexProp, String basePropKey) {
        DynamicObject baseVal = getDynamicObject(v, flexProp, basePropKey);
        if (baseVal == null) {
            return new HashMap<>(0);
        }
        return getFlexValueMap(flexProp, v);
    }

    /**
     * Flattens, for each supported property in order, the entries from
     * getExpandFlexClientValueMap: one base map per property, plus split entries when
     * expandBaseProp is on. The flex entity type comes from getBaseFlexEntityType, which uses
     * page-level batch data when batch loading is enabled.
     */
    public Object getListDisplayValue(DynamicObject v, FlexProp flexProp, String basePropKey) {
        DynamicObject baseVal = getDynamicObject(v, flexProp, basePropKey);
        if (baseVal == null) {
            return "";
        }
        Map<String, String> flexValMap = getFlexValueMap(flexProp, v);

        List<Object> arr = new ArrayList<>();

        MainEntityType met = getBaseFlexEntityType(basePropKey, baseVal.getPkValue(), flexProp, v);
        List<IDataEntityProperty> orderProperties =
                met instanceof FlexEntityType ? ((FlexEntityType) met).getOrderProperties() : met.getProperties();

        for (IDataEntityProperty flexObjectProp : orderProperties) {
            if (!(flexObjectProp instanceof BasedataProp) && !(flexObjectProp instanceof AssistantProp)
                    && !(flexObjectProp instanceof TextProp)) {
                continue;
            }
            arr.addAll(getExpandFlexClientValueMap(v, flexObjectProp, flexValMap, false, null));
        }
        return arr;
    }

    @Nullable
    private static DynamicObject getDynamicObject(DynamicObject v, FlexProp flexProp, String basePropKey) {
        if (flexProp == null) {
            return null;
        }
        Object val = flexProp.getValue(v);
        if (val == null) {
            return null;
        }
        if (!(val instanceof DynamicObject)) {
            return null;
        }

        DynamicProperty propDef = v.getDynamicObjectType().getProperty(basePropKey);
        if (propDef == null) {
            return null;
        }

        DynamicObject baseVal = v.getDynamicObject(basePropKey);
        if (baseVal == null) {
            return null;
        }
        return baseVal;
    }

    private MainEntityType getBaseFlexEntityType(String basePropKey, Object basePkId,
                                                 FlexProp flexProp, DynamicObject v) {
        // Without batch loading, the flex entity type is built directly from the row's base data.
        // In batch mode it is looked up by the base record's primary key, then by its master's key
        // when the type has no flex key and masteridType is 2. Only after both lookups fail is it
        // computed from FlexService, with MainEntityType.Empty standing in for a null result.
        MainEntityType met = null;
        boolean isFlexListBatchLoad = FlexEntityMetaUtils.isFlexListBatchLoad();
        if (!isFlexListBatchLoad) {
            DynamicObject relateBaseData = v.getDynamicObject(basePropKey);
            List<Long> flexPropertyIds = getBasedataUsedFlexProperties(relateBaseData);
            met = FlexEntityMetaUtils.getBasedataPropFlexEntityType(v.getDataEntityType().getName(), flexProp.getName(),
                    flexProp.getFlexTypeId(), flexPropertyIds);
            return met;
        }
        Map<String, BaseFlexEntityTypeCollection> baseFlexEntityTypes = getBaseFlexEntityTypes();
        // baseFlexEntityTypes must contain basePropKey, which holds only when a flex column in the context uses
        // it; otherwise this throws NullPointerException.
        BaseFlexEntityType baseFlexEntityType = baseFlexEntityTypes.get(basePropKey).getBaseFlexEntityTypeMap(basePkId);
        if (baseFlexEntityType == null) {
            BasedataEntityType relateBDType = (BasedataEntityType) baseFlexEntityTypes.get(basePropKey).getBaseProp().getComplexType();
            String relateBDFlexPropertyKey = relateBDType.getFlexProperty();
            DynamicObject relateBaseData = v.getDynamicObject(basePropKey);
            if (StringUtils.isBlank(relateBDFlexPropertyKey) && relateBDType.getMasteridType() == 2) {
                BasedataProp masterProp = ((BasedataProp) relateBDType.getProperty(relateBDType.getMasteridPropName()));
                DynamicObject baseObj = (DynamicObject) masterProp.getValueFast(relateBaseData);
                if (baseObj != null) {
                    baseFlexEntityType = baseFlexEntityTypes.get(basePropKey).getBaseFlexEntityTypeMap(baseObj.getPkValue());
                }
            }
            if (baseFlexEntityType == null) {
                List<Long> baseFlexProperties = getBasedataUsedFlexProperties(relateBaseData);
                met = FlexEntityMetaUtils.getBasedataPropFlexEntityType("", propKey,
                        flexProp.getFlexTypeId(), baseFlexProperties);
                if (met == null) {
                    met = MainEntityType.Empty;
                }
                return met;
            }
        }
        return baseFlexEntityType.getFlexEntityType();
    }

    /**
     * Returns the flex property ids the record uses, or an empty list for null or non-basedata
     * input. When the type has no flex key of its own and masteridType is 2, the master's entity,
     * flex key and primary key are used. A null master also gives an empty list.
     */
    private static List<Long> getBasedataUsedFlexProperties(DynamicObject relateBaseData) {
        if (relateBaseData == null || !(relateBaseData.getDataEntityType() instanceof BasedataEntityType)) {
            return new ArrayList<>();
        }
        BasedataEntityType relateBDType = (BasedataEntityType) relateBaseData.getDataEntityType();
        String relateBDEntityNumber = relateBDType.getName();
        Object relateBDPKValue = relateBaseData.getPkValue();
        String relateBDFlexPropertyKey = relateBDType.getFlexProperty();
        if (StringUtils.isBlank(relateBDFlexPropertyKey) && relateBDType.getMasteridType() == 2) {
            BasedataProp masterProp = ((BasedataProp) relateBDType.getProperty(relateBDType.getMasteridPropName()));
            relateBDFlexPropertyKey = ((BasedataEntityType) masterProp.getComplexType()).getFlexProperty();
            relateBDEntityNumber = masterProp.getBaseEntityId();
            DynamicObject masterObj = (DynamicObject) masterProp.getValue(relateBaseData);
            if (masterObj == null) {
                return new ArrayList<>();
            }
            relateBDPKValue = masterObj.getPkValue();
        }
        return FlexService.getBaseUseFlexProperties(relateBDEntityNumber, relateBDPKValue, relateBDFlexPropertyKey);
    }

    /**
     * Does for a whole collection what getBaseFlexEntityTypes does for a page. It groups flex
     * props by base property key, collects base keys per base entity and flex values per flex
     * field, and bulk-loads missing base data into baseDataCache. It also stores the used flex
     * property ids per entity in basePkFlexSplitColsCache. It does not set
     * baseKeyMapFlexProperties.
     */
    public void preLoadFlexValueToCache(List<FlexProp> flexProps, DynamicObjectCollection dataEntities) {
        // key为弹性域关联的basePropertyKey
        Map<String, BaseFlexEntityTypeCollection> flexEntityTypeColls = new HashMap<>();
        for (FlexProp flexProp : flexProps) {
            String basePropertyKey = flexProp.getBasePropertyKey();
            DynamicProperty propDef = dataEntities.getDynamicObjectType().getProperty(basePropertyKey);
            if (propDef == null) {
                continue;
            }
            BaseFlexEntityTypeCollection baseFlexEntityTypeColl = flexEntityTypeColls.get(basePropertyKey);
            if (baseFlexEntityTypeColl == null) {
                baseFlexEntityTypeColl = new BaseFlexEntityTypeCollection();
                flexEntityTypeColls.put(basePropertyKey, baseFlexEntityTypeColl);
            }
            // The base property is cast to BasedataProp. When several flex props share one base
            // property key, the last one processed is the one kept.
            baseFlexEntityTypeColl.setBaseProp((BasedataProp) propDef);
            baseFlexEntityTypeColl.setFlexProp(flexProp);
        }

        // key为弹性域字段名字
        Map<String, Set<Object>> flexFieldValueMap = new HashMap<>();
        // key为基础资料名称
        Map<String, Set<Object>> basePropPKIds = new HashMap<>();
        for (DynamicObject dataEntity : dataEntities) {
            for (BaseFlexEntityTypeCollection baseFlexEntityTypeColl : flexEntityTypeColls.values()) {
                BasedataEntityType relateBDType =
                        (BasedataEntityType) baseFlexEntityTypeColl.getBaseProp().getComplexType();
                FlexProp flexProp = baseFlexEntityTypeColl.getFlexProp();
                String flexPropertyKey = relateBDType.getFlexProperty();
                String basePropName = relateBDType.getName();

                DynamicObject baseObj = (DynamicObject) baseFlexEntityTypeColl.getBaseProp().getValueFast(dataEntity);
                if (baseObj == null) {
                    continue;
                }

                // Base data with no flex key of its own and masteridType 2 is tracked under its
                // master entity and master record, matching how FlexService is queried below.
                if (StringUtils.isBlank(flexPropertyKey) && relateBDType.getMasteridType() == 2) {
                    BasedataProp masterProp = ((BasedataProp) relateBDType.getProperty(relateBDType.getMasteridPropName()));
                    basePropName = masterProp.getBaseEntityId();
                    baseObj = (DynamicObject) masterProp.getValueFast(baseObj);
                }
                // The key set is created before the null-master check, so an entity can end up
                // with an empty set; the later loop skips those because baseIds is empty.
                Set<Object> basePKIds = basePropPKIds.get(basePropName);
                if (basePKIds == null) {
                    basePKIds = new HashSet<>();
                    basePropPKIds.put(basePropName, basePKIds);
                }

                if (baseObj == null) {
                    continue;
                }

                Object pkId = baseObj.getPkValue();
                basePKIds.add(pkId);

                Object flexValue = baseFlexEntityTypeColl.getFlexProp().getValueFast(dataEntity);
                if (flexValue instanceof DynamicObject) {
                    // The stored value is a JSON object of flex field to value. Values already
                    // cached for that field are skipped, so only missing keys are loaded.
                    Map<String, String> flexMap = SerializationUtils
                            .fromJsonString(((DynamicObject) flexValue).get("value").toString(), Map.class);
                    for (Map.Entry<String, String> entry : flexMap.entrySet()) {
                        String flexField = entry.getKey();
                        Object value = entry.getValue();
                        if (baseDataCache.get(flexField) != null) {
                            if (baseDataCache.get(flexField).containsKey(value)) {
                                continue;
                            }
                        }

                        Set<Object> flexVals = flexFieldValueMap.get(flexField);
                        if (flexVals == null) {
                            flexVals = new HashSet<>();
                            flexFieldValueMap.put(flexField, flexVals);
                        }
                        flexVals.add(value);
                    }
                }
            }
        }

        // 缓存弹性域基础资料
        for (Map.Entry<String, Set<Object>> entry : flexFieldValueMap.entrySet()) {
            // Only value types "1" and "2" are loaded as base data. The loaded map is merged into
            // the field's inner map, which is created with the current cache size if absent.
            FlexProperty fp = FlexEntityMetaUtils.getFlexProperty(entry.getKey());
            if (!"1".equals(fp.getValueType()) && !"2".equals(fp.getValueType())) {
                continue;
            }
            BasedataProp bp = (BasedataProp) FlexEntityMetaUtils.createProperty(entry.getKey(), fp);
            DynamicObjectType baseDataType = bp.getComplexType();
            Map<Object, List<DynamicObject>> map =
                    baseDataCache.computeIfAbsent(entry.getKey(), k -> new LRUCacheMap<>(flexValueFormatterCacheSize));
            map.putAll(loadBasedata((BasedataEntityType) baseDataType, entry.getValue().toArray()));
        }

        // 根据基础资料ID获取使用的公共字段关系
        for (Map.Entry<String, Set<Object>> entry : basePropPKIds.entrySet()) {
            for (BaseFlexEntityTypeCollection baseFlexEntityTypeColl : flexEntityTypeColls.values()) {
                BasedataEntityType baseEntityType =
                        (BasedataEntityType) baseFlexEntityTypeColl.getBaseProp().getComplexType();
                // 基础资料名称
                String relateBDEntityNumber = baseEntityType.getName();
                FlexProp flexProp = baseFlexEntityTypeColl.getFlexProp();
                // 获取弹性域属性
                String relateBDFlexPropertyKey = baseEntityType.getFlexProperty();
                // 未配置弹性域属性且按主数据关联时取主数据的弹性域属性
                boolean isMaster =
                        StringUtils.isBlank(relateBDFlexPropertyKey) && baseEntityType.getMasteridType() == 2;
                if (isMaster) {
                    BasedataProp masterProp =
                            ((BasedataProp) baseEntityType.getProperty(baseEntityType.getMasteridPropName()));
                    relateBDFlexPropertyKey = ((BasedataEntityType) masterProp.getComplexType()).getFlexProperty();
                    relateBDEntityNumber = masterProp.getBaseEntityId();
                }
                // Only collections whose effective entity number equals this key are queried. A
                // FlexService failure is logged and swallowed, leaving that entity without cached
                // ids.
                if (StringUtils.equals(relateBDEntityNumber, entry.getKey())) {
                    try {
                        Object[] baseIds = entry.getValue().toArray(new Object[0]);
                        if (baseIds.length > 0) {
                            Map<Object, List<Long>> flexPropertyIds =
                                    FlexService.getBaseUseFlexProperties(relateBDEntityNumber, relateBDFlexPropertyKey, baseIds);
                            // 缓存值使用最近的
                            basePkFlexSplitColsCache.put(relateBDEntityNumber, flexPropertyIds);
                        }
                    } catch (Exception e) {
                        log.error("FlexValueFormatter.preLoadFlexValueToCache : e = " + e);
                    }
                }
            }
        }
    }

    /**
     * Serves the first record cached under the flex field and primary key. On a miss it loads that
     * key directly through loadFromCache, without loadBasedata's personal-mode grouping. It then
     * stores the resulting list under the field and returns its first record, or null.
     */
    public DynamicObject getFlexData(String flexId, String flexField, Object pkValue, BasedataEntityType basedataEntityType) {
        Map<Object, List<DynamicObject>> flexMap = baseDataCache.get(flexField);
        if (StringUtils.isNotEmpty(flexField) && !MapUtils.isEmpty(flexMap)) {
            List<DynamicObject> data = flexMap.get(pkValue);
            if (!CollectionUtils.isEmpty(data)) {
                return data.get(0);
            }
        }
        Map<Object, DynamicObject> datas = loadFromCache(new Object[]{pkValue}, basedataEntityType, Boolean.TRUE);
        Map<Object, List<DynamicObject>> data = new HashMap<>(datas.size());
        for (Map.Entry<Object, DynamicObject> entry : datas.entrySet()) {
            List<DynamicObject> list = new ArrayList<>(1);
            list.add(entry.getValue());
            data.put(entry.getKey(), list);
        }
        if (FlexEntityMetaUtils.isOutLog()) {
            FlexEntityMetaUtils.outLog("FlexValueFormatter", "getFlexData", String.format("flex base %s:%s(%s) cache not find.", flexId, flexField, pkValue.toString()));
        }
        // An empty flexField skips caching, so the same key is loaded again on every call.
        if (StringUtils.isNotEmpty(flexField)) {
            if (!baseDataCache.containsKey(flexField)) {
                baseDataCache.put(flexField, new LRUCacheMap<>(flexValueFormatterCacheSize));
            }
            baseDataCache.get(flexField).put(pkValue, data.get(pkValue));
        }
        if (!CollectionUtils.isEmpty(data.get(pkValue))) {
            return data.get(pkValue).get(0);
        }
        return null;
    }

    /**
     * Builds, once and from the first getPerPageSize() rows of the page, a collection per base
     * property. Each collection maps a base record's primary key, or its master's, to the flex
     * entity type built from the properties that record uses. It then preloads missing flex base
     * data into baseDataCache. The page data must hold at least getPerPageSize() rows.
     */
    private Map<String, BaseFlexEntityTypeCollection> getBaseFlexEntityTypes() {
        if (baseKeyMapFlexProperties != null) {
            return baseKeyMapFlexProperties;
        }
        int preLoadFlexEntityTypeSize = formatContext.getPerPageSize();
        DynamicObjectCollection dataEntities = formatContext.getPageData();
        // key为弹性域关联的basePropertyKey
        Map<String, BaseFlexEntityTypeCollection> flexEntityTypeColls = new HashMap<>();

        for (AbstractColumnDesc desc : formatContext.getCols()) {
            if (!(desc instanceof FlexColumnDesc)) {
                continue;
            }
            String basePropKey = ((FlexColumnDesc) desc).getBasePropKey();

            // Only FlexColumnDesc columns whose base property exists on the page's type take part;
            // that property is cast to BasedataProp.
            DynamicProperty propDef = dataEntities.getDynamicObjectType().getProperty(basePropKey);
            if (propDef == null) {
                continue;
            }
            BaseFlexEntityTypeCollection baseFlexEntityTypeColl = flexEntityTypeColls.get(basePropKey);
            if (baseFlexEntityTypeColl == null) {
                baseFlexEntityTypeColl = new BaseFlexEntityTypeCollection();
                flexEntityTypeColls.put(basePropKey, baseFlexEntityTypeColl);
            }
            baseFlexEntityTypeColl.setBaseProp((BasedataProp) propDef);
            baseFlexEntityTypeColl.setFlexProp((FlexProp) ((FlexColumnDesc) desc).getFieldProp());
        }

        // key为弹性域字段名字
        Map<String, Set<Object>> flexFieldValueMap = new HashMap<>();
        // key为基础资料名称
        Map<String, Set<Object>> basePropPKIds = new HashMap<>();
        for (int i = 0; i < preLoadFlexEntityTypeSize; i++) {
            DynamicObject dr = dataEntities.get(i);
            for (BaseFlexEntityTypeCollection baseFlexEntityTypeColl : flexEntityTypeColls.values()) {
                BasedataEntityType relateBDType =
                        (BasedataEntityType) baseFlexEntityTypeColl.getBaseProp().getComplexType();

                String basePropName = relateBDType.getName();

                DynamicObject baseObj = (DynamicObject) baseFlexEntityTypeColl.getBaseProp().getValueFast(dr);
                if (baseObj == null) {
                    continue;
                }
                String relateBDFlexPropertyKey = relateBDType.getFlexProperty();
                if (StringUtils.isBlank(relateBDFlexPropertyKey) && relateBDType.getMasteridType() == 2) {
                    BasedataProp masterProp = ((BasedataProp) relateBDType.getProperty(relateBDType.getMasteridPropName()));
                    basePropName = masterProp.getBaseEntityId();
                    baseObj = (DynamicObject) masterProp.getValueFast(baseObj);
                }
                Set<Object> basePKIds = basePropPKIds.get(basePropName);
                if (basePKIds == null) {
                    basePKIds = new HashSet<>();
                    basePropPKIds.put(basePropName, basePKIds);
                }

                if (baseObj == null) {
                    continue;
                }

                Object pkId = baseObj.getPkValue();
                basePKIds.add(pkId);

                Object flexValue = baseFlexEntityTypeColl.getFlexProp().getValueFast(dr);
                if (flexValue instanceof DynamicObject) {
                    Map<String, String> flexMap = SerializationUtils
                            .fromJsonString(((DynamicObject) flexValue).get("value").toString(), Map.class);
                    for (Map.Entry<String, String> entry : flexMap.entrySet()) {
                        String flexField = entry.getKey();
                        Object value = entry.getValue();
                        if (baseDataCache.get(flexField) != null) {
                            if (baseDataCache.get(flexField).containsKey(value)) {
                                continue;
                            }
                        }

                        Set<Object> flexVals = flexFieldValueMap.get(flexField);
                        if (flexVals == null) {
                            flexVals = new HashSet<>();
                            flexFieldValueMap.put(flexField, flexVals);
                        }
                        flexVals.add(value);
                    }
                }
            }
        }

        // 解析弹性域属性所需的属性集合
        Map<String, Object> mulBaseFlexProperties = new HashMap<>(16);
        for (Map.Entry<String, Set<Object>> flexPropertiesEntry : basePropPKIds.entrySet()) {
            // One FlexService call per base entity name, with all keys found on the page.
            Map<Object, List<Long>> baseFlexProperties = FlexService.getFlexProperties(flexPropertiesEntry.getKey(), flexPropertiesEntry.getValue().toArray());
            mulBaseFlexProperties.put(flexPropertiesEntry.getKey(), baseFlexProperties);
        }

        for (BaseFlexEntityTypeCollection baseFlexEntityTypeColl : flexEntityTypeColls.values()) {
            BasedataEntityType relateBDType =
                    (BasedataEntityType) baseFlexEntityTypeColl.getBaseProp().getComplexType();

            String baseEntityName = relateBDType.getName();
            String relateBDFlexPropertyKey = relateBDType.getFlexProperty();
            if (StringUtils.isBlank(relateBDFlexPropertyKey) && relateBDType.getMasteridType() == 2) {
                BasedataProp masterProp = ((BasedataProp) relateBDType.getProperty(relateBDType.getMasteridPropName()));
                baseEntityName = masterProp.getBaseEntityId();
            }

            // Collections whose entity had no keys or no FlexService result get no entries here,
            // and getBaseFlexEntityType builds their types row by row instead.
            Map<Object, List<Long>> baseFlexProperties = (Map<Object, List<Long>>) mulBaseFlexProperties.get(baseEntityName);
            if (baseFlexProperties == null) {
                continue;
            }

            for (Map.Entry<Object, List<Long>> entry : baseFlexProperties.entrySet()) {
                Object basePk = entry.getKey();
                int flexTypeId = baseFlexEntityTypeColl.getFlexProp().getFlexTypeId();
                // A null metadata result is stored as MainEntityType.Empty, so a base record seen
                // on the page always has an entry and is not rebuilt later.
                MainEntityType met = FlexEntityMetaUtils.getBasedataPropFlexEntityType("", propKey,
                        flexTypeId, entry.getValue());
                if (met == null) {
                    met = MainEntityType.Empty;
                }

                BaseFlexEntityType baseFlexEntityType = new BaseFlexEntityType();
                baseFlexEntityType.setFlexEntityType(met);
                baseFlexEntityType.setFlexProperties(entry.getValue());
                baseFlexEntityTypeColl.addBaseFlexEntityType(basePk, baseFlexEntityType);
            }
        }
        // Stored before the base data preload, so the preload below runs only on this first build.
        baseKeyMapFlexProperties = flexEntityTypeColls;
        // 缓存弹性域基础资料
        for (Map.Entry<String, Set<Object>> entry : flexFieldValueMap.entrySet()) {
            FlexProperty fp = FlexEntityMetaUtils.getFlexProperty(entry.getKey());
            if (!"1".equals(fp.getValueType()) && !"2".equals(fp.getValueType())) {
                continue;
            }
            BasedataProp bp = (BasedataProp) FlexEntityMetaUtils.createProperty(entry.getKey(), fp);
            DynamicObjectType baseDataType = bp.getComplexType();
            Map<Object, List<DynamicObject>> map = baseDataCache
                    .computeIfAbsent(entry.getKey(), k -> new LRUCacheMap<>(flexValueFormatterCacheSize));
            map.putAll(loadBasedata((BasedataEntityType) baseDataType, entry.getValue().toArray()));
        }

        return baseKeyMapFlexProperties;
    }

    /**
     * Returns records grouped under the keys they were requested by. Personal mode needs three
     * things: the flex.personal.enable system property, a main org known from the context or
     * report settings, and a type with a master id property. In that mode masterIds are treated as
     * master ids, and every record with one of those masters is grouped by its master id value, so
     * one key can hold records of several orgs. Otherwise each key maps to a one-element list, and
     * keys not found are absent.
     */
    protected Map<Object, List<DynamicObject>> loadBasedata(final BasedataEntityType type, final Object[] masterIds) {
        // 个人化模式下按主数据ID查出所有关联的基础资料，按主数据ID分组
        if (Boolean.getBoolean("flex.personal.enable") && StringUtils.isNotBlank(getMainOrgByContext()) && StringUtils.isNotBlank(type.getMasteridPropName())) {
            QFilter[] filters = new QFilter[]{new QFilter(type.getMasteridPropName(), "in", masterIds)};
            List<Object> idList = new ArrayList<>(10);
            // Only ids are queried here; the records themselves, including referenced data, come
            // from loadFromCache.
            try (DataSet ds = getOrm().queryDataSet("FLEX_BASEDATA_LOADER", type.getName(), "id", filters, null, -1, WithEntityEntryDistinctable.get())) {
                ds.forEach(row -> idList.add(row.get(0)));
            }
            Map<Object, DynamicObject> datas = loadFromCache(idList.toArray(), type, Boolean.TRUE);
            Map<Object, List<DynamicObject>> map = new HashMap<>(datas.size());
            if (!datas.isEmpty()) {
                for (DynamicObject data : datas.values()) {
                    map.computeIfAbsent(data.get(type.getMasteridPropName()), k -> new ArrayList<>(1)).add(data);
                }
            }
            return map;
        }
        Map<Object, DynamicObject> datas = loadFromCache(masterIds, type, Boolean.TRUE);
        Map<Object, List<DynamicObject>> map = new HashMap<>(datas.size());
        for (Map.Entry<Object, DynamicObject> data : datas.entrySet()) {
            List<DynamicObject> list = new ArrayList<>(1);
            list.add(data.getValue());
            map.put(data.getKey(), list);
        }
        return map;
    }

    /**
     * Overridable loading hook used by loadBasedata and getFlexData; the custom display lookup
     * reads through BusinessDataReader directly instead.
     */
    protected Map<Object, DynamicObject> loadFromCache(final Object[] pkArray, final DynamicObjectType dt, final boolean loadReferenceData) {
        return BusinessDataReader.loadFromCache(pkArray, dt, loadReferenceData);
    }

    /**
     * Holds, for one base data property key, the base property, its flex property and a map from
     * base record primary key to the flex entity type built for the properties that record uses.
     */
    static class BaseFlexEntityTypeCollection {

        BasedataProp baseProp;

        FlexProp flexProp;

        // key为基础资料ID
        Map<Object, BaseFlexEntityType> baseFlexEntityTypeMap = new ConcurrentHashMap<>();

        public BasedataProp getBaseProp() {
            return baseProp;
        }

        public FlexProp getFlexProp() {
            return flexProp;
        }

        public void setBaseProp(BasedataProp baseProp) {
            this.baseProp = baseProp;
        }

        public void setFlexProp(FlexProp flexProp) {
            this.flexProp = flexProp;
        }

        public BaseFlexEntityTypeCollection() {
        }

        public BaseFlexEntityType getBaseFlexEntityTypeMap(Object basePkId) {
            return baseFlexEntityTypeMap.get(basePkId);
        }

        public void addBaseFlexEntityType(Object basePkId, BaseFlexEntityType baseFlexEntityType) {
            baseFlexEntityTypeMap.put(basePkId, baseFlexEntityType);
        }
    }

    /**
     * Pairs the flex property ids used by one base record with the flex entity type built from
     * them; MainEntityType.Empty marks a record for which no type could be built.
     */
    static class BaseFlexEntityType {

        List<Long> flexProperties = new ArrayList<Long>();

        MainEntityType flexEntityType;

        public List<Long> getFlexProperties() {
            return flexProperties;
        }

        public void setFlexProperties(List<Long> flexProperties) {
            this.flexProperties = flexProperties;
        }

        public MainEntityType getFlexEntityType() {
            return flexEntityType;
        }

        public void setFlexEntityType(MainEntityType flexEntityType) {
            this.flexEntityType = flexEntityType;
        }
    }

    private static Map<String, String> getFlexValueMap(FlexProp flexProp, DynamicObject dataEntity) {
        // Parses the flex object's "value" as JSON into a map of flex field to stored value; for
        // example {"f1":"1001"} maps f1 to "1001". Returns null when the row has no flex object or
        // that object has no value.
        DynamicObject flexObject = (DynamicObject) flexProp.getValue(dataEntity);

        IDataEntityProperty valueProp = flexProp.getDynamicComplexPropertyType().getProperty("value");

        Object flexValue = null;
        if (flexObject != null) {
            flexValue = valueProp.getValue(flexObject);
        }
        if (flexValue != null) {
            return SerializationUtils.fromJsonString(flexValue.toString(), Map.class);
        } else {
            return null;
        }
    }

    /**
     * 从上下文中获取主业务组织字段
     */
    private String getMainOrgByContext() {
        // Without a context, or when exporting, the report settings decide: the org field name if
        // set, else the marker "exists" when a current org id is set, else null. loadBasedata only
        // tests the result for blankness. getMainOrgId reads it as a field name only when no
        // current org id is set, so "exists" never reaches it.
        if (formatContext == null || formatContext.isForExport()) {
            if (!StringUtils.isEmpty(getReportOrgIdField())) {
                return getReportOrgIdField();
            }
            if (getReportCurrentOrgId() != null) {
                return "exists";
            }
            return null;
        }
        if (formatContext.getKeyFields() != null) {
            return (String) formatContext.getKeyFields().get("mainOrgId");
        }
        return null;
    }

    /**
     * Chooses which of the records loaded for one key belongs to the row's main org, defaulting to
     * the first, and returns it resolved through NameVersionService for the row. Without a main
     * org the first record is used.
     */
    protected Object getBaseDataValueByOrg(List<DynamicObject> baseDataValueList, DynamicObject currentRow) {
        if (baseDataValueList == null || baseDataValueList.isEmpty()) {
            return null;
        }

        DynamicObject returnData = baseDataValueList.get(0);

        Object mainOrgId = getMainOrgId(currentRow);
        if (mainOrgId == null || returnData == null) {
            return NameVersionService.getInstance().getNameVersionData(returnData, currentRow);
        }
        DynamicObject dObj = null;
        // 个人化模式下按当前组织查询可用的基础资料
        if (Boolean.getBoolean("flex.personal.enable")) {
            // In personal mode, for entities under base data control, the record this org may use
            // is found by querying its primary key by org and master id. The answer is cached per
            // thread under a key joined with "@@", for example "bd_x@@100@@masterid@@7@@id".
            BasedataEntityType dataEntityType = (BasedataEntityType) returnData.getDataEntityType();
            String masteridPropName = dataEntityType.getMasteridPropName();
            if (StringUtils.isNotEmpty(masteridPropName)) {
                Object pkId = null;
                Object masterId = returnData.get(masteridPropName);
                if (masterId != null) {
                    String entityId = dataEntityType.getName();
                    IBaseDataService service = ServiceFactory.getService(IBaseDataService.class);
                    if (service.checkBaseDataCtrl(entityId)) {
                        String pkProp = dataEntityType.getPrimaryKey().getName();
                        // The query runs only when the org id is a Long; other id types go
                        // straight to matching by each record's main org.
                        if (StringUtils.isNotEmpty(pkProp) && mainOrgId instanceof Long) {
                            String cacheKey = String.join("@@", dataEntityType.getName(), String.valueOf(mainOrgId), masteridPropName, String.valueOf(masterId), pkProp);
                            pkId = ThreadCache.get(cacheKey, () -> {
                                Object cachePkId = null;
                                DynamicObjectCollection coll = service.queryBaseData(dataEntityType.getName(), (Long) mainOrgId,
                                        new QFilter(masteridPropName, "=", masterId), pkProp);
                                if (coll != null && !coll.isEmpty()) {
                                    cachePkId = coll.get(0).get(pkProp);
                                }
                                return cachePkId;
                            });
                        }
                    }
                    // The queried primary key must match one of the loaded records; otherwise dObj
                    // stays null.
                    if (pkId != null) {
                        for (DynamicObject baseDataValue : baseDataValueList) {
                            Object pkValue = baseDataValue.getPkValue();
                            if (pkId.equals(pkValue)) {
                                dObj = baseDataValue;
                                break;
                            }
                        }
                    }
                }
            }
        }
        // 个人化下没有结果再执行
        if (dObj == null) {
            // Reached outside personal mode or when the query found no usable record; falls back
            // to matching each record's main org property.
            returnData = getBaseDataValueByBaseDataOrg(baseDataValueList, returnData, mainOrgId);
        } else {
            returnData = dObj;
        }
        return NameVersionService.getInstance().getNameVersionData(returnData, currentRow);
    }

    /**
     * Returns the first record whose main org primary key equals mainOrgId under equals, so a Long
     * 100 does not match an Integer 100. With no main org property or no match, the default record
     * is returned.
     */
    private static DynamicObject getBaseDataValueByBaseDataOrg(List<DynamicObject> baseDataValueList, DynamicObject returnData, Object mainOrgId) {
        if (mainOrgId == null || returnData == null) {
            return returnData;
        }
        BasedataEntityType dataEntityType = (BasedataEntityType) returnData.getDataEntityType();
        MainOrgProp mainOrgProperty = dataEntityType.getMainOrgProperty();
        if (mainOrgProperty == null) {
            return returnData;
        }
        for (DynamicObject baseDataValue : baseDataValueList) {
            Object value = mainOrgProperty.getValue(baseDataValue);
            if (!(value instanceof DynamicObject)) {
                continue;
            }
            DynamicObject mainOrg = (DynamicObject) value;
            if (mainOrgId.equals(mainOrg.getPkValue())) {
                return baseDataValue;
            }
        }

        return returnData;
    }

    private Object getMainOrgId(DynamicObject currentRow) {
        // A report's current org id wins; otherwise the org field named by getMainOrgByContext is
        // read from the row, and a DynamicObject found there is reduced to its "id".
        Object mainOrgId = null;
        if (getReportCurrentOrgId() != null) {
            mainOrgId = getReportCurrentOrgId();
        } else {
            String mainOrgIdField = getMainOrgByContext();
            if (!StringUtils.isEmpty(mainOrgIdField)) {
                mainOrgId = currentRow.get(mainOrgIdField);
                if (mainOrgId instanceof DynamicObject) {
                    mainOrgId = ((DynamicObject) mainOrgId).get("id");
                }
            }
        }
        return mainOrgId;
    }

    /**
     * 返回制定弹性域的基础资料拆分指定多次
     *
     * @param isFromReport 是否来自报表的格式化
     */
    private List<Map<String, Object>> getExpandFlexClientValueMap(DynamicObject currentRow, IDataEntityProperty flexObjectProp, Map<String, String> valueMap, boolean isFromReport, FlexProperty reportPropertyObject) {

        // The first entry is always the base display map. For an expanded base data property, one
        // copy per display property is added with key "<name>_<prop>", plus one for the custom
        // display property carrying its own value and alias. For example, name "flex__f1" with
        // display "number,name" adds "flex__f1_number" and "flex__f1_name".
        List<Map<String, Object>> returnVals = new ArrayList<>(3);

        String keyShort = "k";

        // Passes the instance's expandBaseProp as splitbd, so the split keys exist only when
        // expanding.
        Map<String, Object> flexValueMap = getFlexClientValueMap(currentRow, flexObjectProp, valueMap, isFromReport, reportPropertyObject, expandBaseProp);
        returnVals.add(flexValueMap);

        // 走基础资料合并逻辑
        if (expandBaseProp) {
            // A HashSet, so repeated display props yield one copy each and the order of the copies
            // is not fixed.
            Set<String> bdSplitProps = new HashSet<>(2);

            if (flexObjectProp instanceof BasedataProp && valueMap != null) {
                String key_cusv_split = "cusv_split";
                String cusalias_split = "cusalias_split";

                // Removed before copying so that neither the base entry nor the copies carry the
                // internal split keys. They are null when the value was empty or no alias was
                // built.
                Object cusvalue = flexValueMap.remove(key_cusv_split);
                Object cusalias = flexValueMap.remove(cusalias_split);

                String valueShort = "v";
                BasedataProp baseProp = (BasedataProp) flexObjectProp;
                String displayProperty = baseProp.getDisplayProp();
                String[] keys = flexObjectProp.getName().split("__");
                Object value = valueMap.get(keys[1]);
                // Read before the loop; when it is blank, no custom entry is added.
                String cusDisplayProp = getCusDisplayProp((BasedataProp) flexObjectProp, keys[1], value, currentRow, isFromReport, reportPropertyObject);

                // 处理基础资料的多次
                if (StringUtils.isNotBlank(displayProperty)) {
                    String[] displayProps = displayProperty.split(",");
                    if (displayProps.length > 0) {
                        Collections.addAll(bdSplitProps, displayProps);
                    }
                }

                for (String propName : bdSplitProps) {
                    if (StringUtils.isNotBlank(propName)) {
                        // 切换key
                        Map<String, Object> copy = new HashMap<>();
                        // Shallow copies: every copy shares the base entry's value array.
                        copy.putAll(flexValueMap);
                        copy.put(keyShort, String.format("%s_%s", flexObjectProp.getName(), propName));
                        returnVals.add(copy);
                    }
                }

                // 自定义属性 只要自定义值存在 都需要追加显示
                if (StringUtils.isNotBlank(cusDisplayProp)) {
                    Map<String, Object> copy = new HashMap<>();

                    copy.putAll(flexValueMap);

                    copy.put(keyShort, String.format("%s_%s", flexObjectProp.getName(), cusDisplayProp));

                    // With no stored value, the custom entry keeps the base entry's empty value
                    // and alias.
                    if (value != null) {
                        copy.put(valueShort, cusvalue);
                        copy.put("alias", cusalias);
                    }
                    returnVals.add(copy);
                }
            }
        }
        return returnVals;
    }

    private Map<String, Object> getFlexClientValueMap(DynamicObject currentRow, IDataEntityProperty flexObjectProp, Map<String, String> valueMap, boolean isFromReport, FlexProperty reportPropertyObject, boolean splitbd) {
        // Returns a map with "k" (the property name), "v" and "alias". A null value map or a
        // missing stored value gives an empty "v" and "alias". Base data values are resolved to
        // the record for the row's org: "v" holds the binding value array and "alias" reads
        // "display name:shown value". Text values are shown as stored. With splitbd, "cusv_split"
        // carries a copy of the array with the custom value in its slot, and "cusalias_split"
        // carries that value alone.
        String keyShort = "k";
        String valueShort = "v";
        String aliasShort = "alias";
        String cusv_split = "cusv_split";
        String cusalias_split = "cusalias_split";

        Map<String, Object> flexValueMap = new HashMap<>();
        if (valueMap == null) {
            flexValueMap.put(keyShort, flexObjectProp.getName());
            flexValueMap.put(valueShort, "");
            flexValueMap.put(aliasShort, "");
        } else {
            String[] keys = flexObjectProp.getName().split("__");
            Object value = valueMap.get(keys[1]);
            if (value == null) {
                flexValueMap.put(keyShort, flexObjectProp.getName());
                flexValueMap.put(valueShort, "");
                flexValueMap.put(aliasShort, "");
            } else if (flexObjectProp instanceof BasedataProp) {
                // 基础资料
                flexValueMap.put(keyShort, flexObjectProp.getName());

                Object baseValue = value;
                BasedataProp baseProp = (BasedataProp) flexObjectProp;
                DynamicObjectType flexDataType = baseProp.getComplexType();
                // Same Long conversion as preGetFlexClientValueMap, so the key has the same form
                // there and here.
                int dbType = flexDataType.getPrimaryKey().getDbType();
                if (dbType == Types.BIGINT) {
                    baseValue = Long.parseLong(String.valueOf(baseValue));
                }

                List<DynamicObject> baseDataObjectValueList = null;
                if (baseDataCache.get(keys[1]) != null) {
                    baseDataObjectValueList = baseDataCache.get(keys[1]).get(baseValue);
                }
                // On a miss, the record is loaded for this key alone. It is kept in baseDataCache
                // only for report formatting, so list formatting reloads an uncached key each time
                // it meets it.
                if (baseDataObjectValueList == null) {
                    Map<Object, List<DynamicObject>> map = loadBasedata((BasedataEntityType) flexDataType, new Object[]{baseValue});
                    baseDataObjectValueList = map.get(baseValue);
                    if (FlexEntityMetaUtils.isOutLog()) {
                        FlexEntityMetaUtils.outLog("FlexValueFormatter", "", String.format("flex base %s:%s(%s) cache not find.", flexObjectProp.getName(), keys[1], baseValue.toString()));
                    }
                    if (isFromReport) {
                        if (!baseDataCache.containsKey(keys[1])) {
                            baseDataCache.put(keys[1], new LRUCacheMap<>(flexValueFormatterCacheSize));
                        }
                        baseDataCache.get(keys[1]).put(baseValue, baseDataObjectValueList);
                    }
                }

                String displayProperty = baseProp.getDisplayProp();

                // 支持辅助资料按发生组织获取数据项
                Object baseDataValueByOrg = getBaseDataValueByOrg(baseDataObjectValueList, currentRow);

                // The branches below read index 0 for "number", 1 for "name", 3 for "longNumber"
                // and 4 for "fullName". The array must be long enough for the slot the display
                // property selects.
                Object[] arrValue = (Object[]) baseProp.getBindingBasedataValue(baseDataValueByOrg, displayProperty);

                // 如果指定的取值位置为空，显示空
                boolean valIsNull = true;
                for (Object v : arrValue) {
                    if (v != null && StringUtils.isNotBlank(v.toString())) {
                        valIsNull = false;
                        break;
                    }
                }
                Object[] arrValue_cus = null;
                if (valIsNull) {
                    flexValueMap.put(valueShort, "");
                } else {
                    // The same array is later changed by appendCusDisplayValue, so "v" also shows
                    // the appended text.
                    flexValueMap.put(valueShort, arrValue);
                    if (splitbd) {
                        // Copied before any change, so the split copy can receive the replaced
                        // custom value while "v" keeps its original text.
                        arrValue_cus = new Object[arrValue.length];
                        System.arraycopy(arrValue, 0, arrValue_cus, 0, arrValue.length);
                        flexValueMap.put(cusv_split, arrValue_cus);
                    }
                }

                String alias = "";
                // An alias is built only when number or name is non-blank; for example display
                // "number", arrValue[0] "A001" and display name "Material" give "Material:A001".
                // Display props not listed below, including combinations other than
                // "number,fullName", show "number,name".
                if (arrValue[0] != null && StringUtils.isNotBlank(arrValue[0].toString())
                        || arrValue[1] != null && StringUtils.isNotBlank(arrValue[1].toString())) {
                    String displayProp = ((BasedataProp) flexObjectProp).getDisplayProp();
                    Object displayVal;
                    if (displayProp.equals("number")) {
                        displayVal = arrValue[0];
                    } else if (displayProp.equals("name")) {
                        displayVal = arrValue[1];
                    } else if (displayProp.equalsIgnoreCase("longNumber")) {
                        displayVal = arrValue[3];
                    } else if (displayProp.equals("fullName")) {
                        displayVal = arrValue[4];
                    } else if (displayProp.equals("number,fullName")) {
                        displayVal = String.format(CUSDISPLAY_FORMAT, arrValue[0], arrValue[4]);
                    } else {
                        displayVal = String.format(CUSDISPLAY_FORMAT, arrValue[0], arrValue[1]);
                    }
                    alias = String.format(FORMAT, flexObjectProp.getDisplayName(), displayVal);

                    // The custom display value is read from the org-specific record, so value
                    // switches to that record's primary key when one was chosen.
                    if (baseDataValueByOrg instanceof DynamicObject) {
                        Object pkValueByOrg = ((DynamicObject) baseDataValueByOrg).getPkValue();
                        if (pkValueByOrg != null) {
                            value = pkValueByOrg;
                        }
                    }

                    String cusDisplayValue = getCusDisplayValue((BasedataProp) flexObjectProp, keys[1], value, currentRow, isFromReport, reportPropertyObject);
                    // Without splitting, the custom value is appended to both the alias and the
                    // shown slot; for example "Material:A001" and "Grade A" give
                    // "Material:A001,Grade A".
                    if (StringUtils.isNotEmpty(cusDisplayValue) && !splitbd) {
                        alias = String.format(CUSDISPLAY_FORMAT, alias, cusDisplayValue);
                        appendCusDisplayValue(arrValue, displayProp, cusDisplayValue);
                    }

                    if (splitbd && arrValue_cus != null) {
                        String cusDisp = getCusDisplayProp((BasedataProp) flexObjectProp, keys[1], value, currentRow, isFromReport, reportPropertyObject);
                        replaceCusDisplayValue(arrValue_cus, cusDisp, cusDisplayValue);

                        flexValueMap.put(cusalias_split, cusDisplayValue);
                    }
                }
                flexValueMap.put(aliasShort, alias);
            } else if (flexObjectProp instanceof TextProp) {
                // 文本
                flexValueMap.put(keyShort, flexObjectProp.getName());
                flexValueMap.put(valueShort, value);

                // A blank text gives an empty alias while "v" still holds the stored text.
                String alias = "";
                if (StringUtils.isNotBlank(value)) {
                    alias = String.format(FORMAT, ((TextProp) flexObjectProp).getDisplayName(), value);
                }
                flexValueMap.put(aliasShort, alias);
            }
        }
        return flexValueMap;
    }

    // 获取弹性域属性的自定义显示属性字段名称
    private String getCusDisplayProp(BasedataProp flexObjectProp, String fieldKey, Object value, DynamicObject dataEntity, boolean isFromReport, FlexProperty reportPropertyObject) {

        // Returns the custom display property configured for this flex field. Outside reports it
        // comes from the parent FlexEntityType's flex property whose field equals fieldKey; for
        // reports it comes from the given FlexProperty. It returns "" when there is no parent
        // outside reports, no match, or no FlexProperty.
        String cusDisp = "";
        if (flexObjectProp == null || (flexObjectProp.getParent() == null && !isFromReport)) {
            return "";
        }

        if (!isFromReport) {

            // The parent is cast to FlexEntityType, so non-report properties must belong to such a
            // type.
            FlexEntityType parentType = (FlexEntityType) flexObjectProp.getParent();

            List<FlexProperty> flexProperties = parentType.getFlexProperties();
            for (FlexProperty flexProperty : flexProperties) {
                String flexField = flexProperty.getFlexField();
                if (flexField.equals(fieldKey)) {
                    cusDisp = flexProperty.getDisplayStyle().getCusDisplayProperty();
                    return cusDisp;
                }
            }
        } else {
            // 来自报表,当前属性已经是弹性域属性
            FlexProperty flexProperty = reportPropertyObject;
            if (flexProperty != null) {
                cusDisp = flexProperty.getDisplayStyle().getCusDisplayProperty();
            }
            return cusDisp;
        }
        return cusDisp;
    }

    // 获取弹性域属性的自定义显示属性的值
    private String getCusDisplayValue(BasedataProp flexObjectProp, String fieldKey, Object value, DynamicObject dataEntity, boolean isFromReport, FlexProperty reportPropertyObject) {
        // 根据基础资料定义 判断是否存在自定义属性
        if (flexObjectProp == null || (flexObjectProp.getParent() == null && !isFromReport)) {
            return "";
        }
        // Loads the record for value without referenced data and, when a row is given, resolves
        // its name version for that row before reading the custom property as a string. If the
        // property cannot be read on that record, the exception is swallowed and "" is returned.
        String cusDisp = getCusDisplayProp(flexObjectProp, fieldKey, value, dataEntity, isFromReport, reportPropertyObject);
        String cusDispValue = "";
        if (StringUtils.isNotEmpty(cusDisp)) {
            // 支持显示自定义属性信息
            if (value == null) {
                return cusDispValue;
            }
            BiFunction<DynamicObjectType, Object, DynamicObject> loadReferenceData = getBiFunction();
            DynamicObject baseDataObjectValue = getBaseDataObjectValue(flexObjectProp, value, loadReferenceData);
            if (dataEntity != null && baseDataObjectValue != null) {
                baseDataObjectValue = NameVersionService.getInstance().getNameVersionData(baseDataObjectValue, dataEntity);
            }
            try {
                if (baseDataObjectValue != null) {
                    cusDispValue = baseDataObjectValue.getString(cusDisp);
                }
            } catch (Exception e) {
                // ignore, cusDisp 可能不是该基础资料的属性
            }
        }
        return cusDispValue;
    }

    private static BiFunction<DynamicObjectType, Object, DynamicObject> getBiFunction() {
        // Loads one record by primary key through BusinessDataReader.loadFromCache without
        // referenced data; a key that is not found yields null.
        return (basedataEntityType, baseValue) -> {
            Object[] pkValues = new Object[1];
            pkValues[0] = baseValue;
            Map<Object, DynamicObject> loadFromCache = BusinessDataReader.loadFromCache(pkValues,
                    basedataEntityType, false);
            return loadFromCache.get(baseValue);
        };
    }

    private DynamicObject getBaseDataObjectValue(BasedataProp flexObjectProp, Object value,
                                                 BiFunction<DynamicObjectType, Object, DynamicObject> loadReferenceData) {
        // Integer keys are widened to Long before loading, so 7 becomes 7L; other types pass
        // through unchanged.
        Object baseValue = null;
        // Integer 主键转为 long
        if (value instanceof Integer) {
            baseValue = ((Integer) value).longValue();
        } else {
            baseValue = value;
        }
        return loadReferenceData.apply(flexObjectProp.getComplexType(),
                baseValue);
    }

    private Map<Object, MainEntityType> getBaseFlexEntityTypes(BasedataProp baseProp, FlexProp flexProp,
                                                               DynamicObjectCollection dataEntities) {
        // Builds a flex entity type for each key FlexService returns for the base property values
        // of all rows, using propKey and an empty entity name. A null type is stored as
        // MainEntityType.Empty. The keys sent are whatever getValueFast returns for the base
        // property on each row.
        int rowCount = dataEntities.size();

        Object[] basePKIds = new Object[rowCount];
        for (int i = 0; i < rowCount; i++) {
            DynamicObject dataEntity = dataEntities.get(i);
            basePKIds[i] = baseProp.getValueFast(dataEntity);
        }

        Map<Object, List<Long>> baseFlexProperties = FlexService.getFlexProperties(baseProp.getComplexType().getName(),
                basePKIds);
        Map<Object, MainEntityType> baseFlexEntityTypes = new HashMap<Object, MainEntityType>();
        for (Map.Entry<Object, List<Long>> entry : baseFlexProperties.entrySet()) {
            Object basePk = entry.getKey();
            MainEntityType met = baseFlexEntityTypes.get(basePk);
            if (met == null) {
                met = FlexEntityMetaUtils.getBasedataPropFlexEntityType("", propKey,
                        flexProp.getFlexTypeId(), baseFlexProperties.get(basePk));
                if (met == null) {
                    met = MainEntityType.Empty;
                }
                baseFlexEntityTypes.put(basePk, met);
            }
        }
        return baseFlexEntityTypes;
    }

    static class FormatDynamicObjectData {

    }

    static class FlexValueDataRow {

        /**
         * Holds one row with its base property, flex property and flex entity type, plus a client
         * data list that starts empty.
         */
        MainEntityType mainEntityType;

        DynamicObject dataEntity;

        BasedataProp baseProp;

        FlexProp flexProp;

        List<Object> clientData = new ArrayList<Object>();

        public List<IDataEntityProperty> getProperties() {
            // Ordered properties only when the type is a FlexEntityType; any other type, including
            // null, gives an empty list.
            if (mainEntityType instanceof FlexEntityType) {
                return ((FlexEntityType) mainEntityType).getOrderProperties();
            }
            return new ArrayList<>();
        }

        public DynamicObject getDataEntity() {
            return dataEntity;
        }

        public void setDataEntity(DynamicObject dataEntity) {
            this.dataEntity = dataEntity;
        }

        public FlexValueDataRow(DynamicObject dataEntity, BasedataProp baseProp, FlexProp flexProp, MainEntityType met) {
            this.dataEntity = dataEntity;
            this.baseProp = baseProp;
            this.flexProp = flexProp;
            this.mainEntityType = met;
        }

        public Object getBasedataId() {
            // Returns the raw value of the base property on this row.
            return baseProp.getValueFast(dataEntity);
        }

        public Map<String, String> getFlexValueMap() {
            return getFlexValueMap(flexProp, dataEntity);
        }

        public List<Object> getClientData() {
            return clientData;
        }

        private Map<String, String> getFlexValueMap(FlexProp flexProp, DynamicObject dataEntity) {
            // Same parsing as the outer getFlexValueMap: null when there is no flex object or no
            // stored value.
            DynamicObject flexObject = (DynamicObject) flexProp.getValue(dataEntity);

            IDataEntityProperty valueProp = flexProp.getDynamicComplexPropertyType().getProperty("value");

            Object flexValue = null;
            if (flexObject != null) {
                flexValue = valueProp.getValue(flexObject);
            }
            if (flexValue != null) {
                return SerializationUtils.fromJsonString(flexValue.toString(), Map.class);
            } else {
                return null;
            }
        }
    }

    static class FlexValueDataRowCollection {

    }

    // 追加的自定义显示值
    private void appendCusDisplayValue(Object[] arrValue, String displayProp, String cusDisplayValue) {

        // Appends the custom value to the slot the display property shows; for example display
        // "name", arrValue[1] "Steel" and "Grade A" give "Steel,Grade A". "number,fullName"
        // appends to slot 4 and unlisted props to slot 1. Nothing changes when number and name are
        // both blank.
        if (arrValue[0] != null && StringUtils.isNotBlank(arrValue[0].toString())
                || arrValue[1] != null && StringUtils.isNotBlank(arrValue[1].toString())) {
            if (displayProp.equals("number")) {
                arrValue[0] = String.format(CUSDISPLAY_FORMAT, arrValue[0], cusDisplayValue);
            } else if (displayProp.equals("name")) {
                arrValue[1] = String.format(CUSDISPLAY_FORMAT, arrValue[1], cusDisplayValue);
            } else if (displayProp.equalsIgnoreCase("longNumber")) {
                arrValue[3] = String.format(CUSDISPLAY_FORMAT, arrValue[3], cusDisplayValue);
            } else if (displayProp.equals("fullName")) {
                arrValue[4] = String.format(CUSDISPLAY_FORMAT, arrValue[4], cusDisplayValue);
            } else if (displayProp.equals("number,fullName")) {
                arrValue[4] = String.format(CUSDISPLAY_FORMAT, arrValue[4], cusDisplayValue);
            } else {
                arrValue[1] = String.format(CUSDISPLAY_FORMAT, arrValue[1], cusDisplayValue);
            }
        }
    }

    // 替换自定义显示值
    private void replaceCusDisplayValue(Object[] arrValue, String displayProp, String cusDisplayValue) {

        // Like appendCusDisplayValue, but overwrites the slot with the custom value alone. It
        // works on the split copy, so "v" keeps its original text.
        if (arrValue[0] != null && StringUtils.isNotBlank(arrValue[0].toString())
                || arrValue[1] != null && StringUtils.isNotBlank(arrValue[1].toString())) {
            if (displayProp.equals("number")) {
                arrValue[0] = cusDisplayValue;
            } else if (displayProp.equals("name")) {
                arrValue[1] = cusDisplayValue;
            } else if (displayProp.equalsIgnoreCase("longNumber")) {
                arrValue[3] = cusDisplayValue;
            } else if (displayProp.equals("fullName")) {
                arrValue[4] = cusDisplayValue;
            } else if (displayProp.equals("number,fullName")) {
                arrValue[4] = cusDisplayValue;
            } else {
                arrValue[1] = cusDisplayValue;
            }
        }
    }
}
