/*
 * Serves an advanced filter grid: it turns the main entity's filterable fields into grid columns
 * for the client, then turns the grid data the client posts back into a FilterCondition. Posted
 * data, the built condition, the column list and the settings are kept in the page cache under
 * keys prefixed with the control key. Every in-memory field is only a lazy copy of that cache, so
 * it can be rebuilt on each request. Basedata and referenced-bill cells are filled through
 * list-form popups, lookup queries or pasted text, and the result always returns to the client as
 * a setAdvEntryCellValue action. setEntityNumber wipes all cached state, and bindData must run for
 * the client to receive its columns.
 */
package kd.bos.form.control;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.decode.DecodeHandlerFactory;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.GetFilterFieldsParameter;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.CompareTypeDto;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.LogicOperate;
import kd.bos.entity.filter.PermissionFilterUtil;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BillTypeProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.CreateExtendFilterFieldsResult;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.MasterBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.RefBillProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.filter.LookupDataHelper;
import kd.bos.filter.helper.DataPermFilterHelper;
import kd.bos.filter.helper.QueryBaseDataParameter;
import kd.bos.filter.helper.QueryBaseDataParameterWithDt;
import kd.bos.filter.helper.QueryLookUpdataParameter;
import kd.bos.form.BindingContext;
import kd.bos.form.CloseCallBack;
import kd.bos.form.CoreShowFormHelper;
import kd.bos.form.CoreSingleOrgContextHelper;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageProxy;
import kd.bos.form.ShowType;
import kd.bos.form.SimpleBaseData;
import kd.bos.form.StyleCss;
import kd.bos.form.container.Container;
import kd.bos.form.control.events.FilterGridF7ClickEvent;
import kd.bos.form.control.events.FilterGridF7ClickListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.form.field.events.FilterGridEventType;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithEntityEntryDistinctable;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.util.JSONUtils;
import kd.bos.utils.StringCompressUtil;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

import org.jetbrains.annotations.NotNull;

/**
 * <p>功能说明：这是一个表格控件，用来作为复杂条件过滤的入口
 * <p>使用场景：通常用在列表过滤区域，方便用户进行表格的复杂过滤操作。
*/
@KSObject
@SdkPublic
public class AdvFilterGrid extends Container implements ICloseCallBack {

    private final static Log log = LogFactory.getLog(AdvFilterGrid.class);
    /**
     * Key under which f7Click puts the typed search text in the searchValueMap custom parameter of
     * the list form it opens; it is used only as a map key and must match what the list form
     * reads.
     */
    private static final String FASTSEARCH_QUBU_KEY = "quanbu_id_6ab82085_7ef3_4a6d_9ad9_b02e54bfb06f";
    private static final String KEY_VALUE = "value";
    /**
     * Column descriptors are maps holding fieldName, fieldCaption, clientType, compareTypes,
     * items, entityId and entryEntity. Null means not loaded yet; getFilterColumns and
     * setFilterMetaData then restore it from the page cache, where it is stored as compressed
     * JSON.
     */
    private List<Map<String, Object>> filterColumns;
    /**
     * 控制哪些字段可以被显示在高级过滤的选择字段中
     * key为字段的名字
     * 当filterFieldKeys长度为0时，所有字段都可以被显示在高级过滤的选择字段中
     */
    private List<String> filterFieldKeys = new ArrayList<>();
    /**
     * Built lazily by getGetFilterFieldsParameter from the main entity type and the current
     * AdvFilterGridParameter. setEntityNumber resets it to null so it is rebuilt for the new
     * entity.
     */
    public GetFilterFieldsParameter getFilterFieldsParameter;
    /**
     * In-memory copy of the settings cached under the afgp suffix; getAdvFilterGridParameter
     * restores it from the cache whenever it is null.
     */
    public AdvFilterGridParameter advFilterGridParameter;

    private static final String KEY_CONSTANT_FILTER_COLUMNS = "filterColumns";
    /**
     * Keys of the per-field maps built in getFilterFieldList and copied by addSecondLevalList.
     * compareType holds a CompareTypeEnum id, index is the column position inside each posted row,
     * and logic is the connective text sent by the client.
     */
    private static final String KEY_FIELD_NAME = "fieldName";
    private static final String KEY_COMPARETYPE_ID = "compareType";
    private static final String KEY_INDEX = "index";
    private static final String KEY_LOGIC = "logic";
    private static final String KEY_FILTER_TYPE = "filterType";
    private static final String KEY_ISMULTI_DEFAULTMULTICOMPARE = "isMultiDefaultMultiCompare";
    private static final String KEY_CLIENTTYPE = "clientType";
    private static final String KEY_FILTERFIELD = "filterField";
    /**
     * The two values the client sends under filterType: row makes one bracketed group per grid
     * row, and column makes one bracketed group per field.
     */
    private static final String KEY_FILTERTYPE_COLUMN = "column";
    private static final String KEY_FILTERTYPE_ROW = "row";
    /**
     * Client method names. Both createAdvFilterGridColumns and loadAdvConditions are sent with
     * duplicate removal, so only the last queued call of each survives in a response.
     */
    private static final String ACTION_SETADVENTRYCELLVALUE = "setAdvEntryCellValue";
    private static final String ACTION_CREATEADVFILTERGRIDCOLUMNS = "createAdvFilterGridColumns";

    private static final String ACTION_LOADADVCONDITIONS = "loadAdvConditions";

    /**
     * Resolved lazily by getMainEntityType; it is cleared by setEntityNumber but never written to
     * the page cache.
     */
    private MainEntityType mainEntityType;
    private String entityNumber;
    /**
     * Cached result of the last postBack; rebuilt from the serialized FilterCondition when null.
     */
    private FilterGrid.FilterGridState filterGridState;

    private static final String POSTDATACACHEKEY = "pd";
    private static final String FILTERCONDITIONKEY = "fc";
    private static final String ADVFILTERGRIDPARAMETERKEY = "afgp";
    /**
     * Lazy copy of the last posted grid data; getSelectedIds reads its rows and dataIndex to find
     * the id already in a cell.
     */
    private Map<String, Object> postData = null;
    /**
     * Marker that showRefBillF7Form puts in the eighth $-separated slot of the close-callback
     * action id; closedCallBack checks that slot to choose the referenced-bill handler.
     */
    private static final String REF_BILL_CALLBACK_PREFIX = "RefBill";
    private static final String SPAN_TYPE_NAME = "AdvFilterGrid";


    private String getPostDataKey() {
        // Prefixing with the control key keeps several grids on one page apart; a control keyed
        // grid1 stores its post data under grid1_pd and its condition under grid1_fc.
        return this.getKey() + "_" + POSTDATACACHEKEY;
    }

    private String getFilterConditionKey() {
        return this.getKey() + "_" + FILTERCONDITIONKEY;
    }

    private String getFilterColumnsKey() {
        return this.getKey() + "_" + KEY_CONSTANT_FILTER_COLUMNS;
    }

    private String getAdvFilterGridParameterKey() {
        return this.getKey() + "_" + ADVFILTERGRIDPARAMETERKEY;
    }

    /**
     * Notified in createListShowParameter and createRowDataObject before a list form opens or
     * pasted text is looked up. A listener can cancel, switch multi-select, or add filters and
     * custom params.
     */
    private List<BeforeFilterF7SelectListener> beforeF7SelectListeners = new ArrayList<>();

    public List<BeforeFilterF7SelectListener> getBeforeF7SelectListeners() {
        return beforeF7SelectListeners;
    }

    public void setBeforeF7SelectListeners(List<BeforeFilterF7SelectListener> beforeF7SelectListeners) {
        this.beforeF7SelectListeners = beforeF7SelectListeners;
    }

    public void addBeforeF7SelectListener(BeforeFilterF7SelectListener listener) {
        this.beforeF7SelectListeners.add(listener);
    }

    /**
     * Notified first in f7Click and for each pasted basedata cell. A listener can cancel, or set
     * an entity number that replaces the main entity type when the field is resolved.
     */
    private List<FilterGridF7ClickListener> filterGridF7ClickListeners = new ArrayList<>();

    public List<FilterGridF7ClickListener> getFilterGridF7ClickEvents() {
        return filterGridF7ClickListeners;
    }

    public void setFilterGridF7ClickEvents(List<FilterGridF7ClickListener> filterGridF7ClickListeners) {
        this.filterGridF7ClickListeners = filterGridF7ClickListeners;
    }

    public void addFilterGridF7ClickEvents(FilterGridF7ClickListener listener) {
        this.filterGridF7ClickListeners.add(listener);
    }

    /**
     * post回来的数据
     * @return
     */
    @SdkInternal
    public Map<String, Object> getPostData(){
        // Never returns null; if nothing was posted or cached, it returns an empty map.
        return loadPostDataCache();
    }

    public FilterGrid.FilterGridState getFilterGridState() {
        // The first call in a request restores the state from the page cache; later calls reuse
        // the field that postBack also overwrites.
        if (filterGridState == null) {
            filterGridState = loadFilterGridState();
        }
        return this.filterGridState;
    }

    /**
     * The page cache is read only when the field is still null, so a value already saved in this
     * request wins. With no cached JSON the result is an empty map with capacity 10, which callers
     * treat as "no rows".
     */
    private Map<String, Object> loadPostDataCache() {
        IPageCache pageCache = this.view.getService(IPageCache.class);
        if(this.postData == null && pageCache.get(getPostDataKey()) != null)
        {
            this.postData = SerializationUtils.fromJsonString(pageCache.get(getPostDataKey()), Map.class);
        }
        if(this.postData == null)
        {
            this.postData = new HashMap<String, Object>(10);
        }
        return this.postData;
    }
    private void savePostData(Map<String, Object> postData)
    {
        // The field is assigned before the size check. If checkValueSize rejects the JSON, this
        // request still uses the new data, but the cache keeps its previous entry and a later
        // request restores that older value.
        this.postData = postData;
        String postDataStr = (postData == null) ? null : SerializationUtils.toJsonString(postData);
        // 检查数据大小是否超过长度限制
        if(!checkValueSize(postDataStr))
        {
            return;
        }
        IPageCache pageCache = this.view.getService(IPageCache.class);
        pageCache.put(getPostDataKey(), postDataStr);
    }

    /**
     * Only the FilterCondition is cached; the state wrapper is rebuilt here with the control key,
     * or wrapped around an empty condition when nothing is cached.
     */
    private FilterGrid.FilterGridState loadFilterGridState() {
        IPageCache pageCache = this.view.getService(IPageCache.class);
        if (this.filterGridState == null && pageCache.get(getFilterConditionKey()) != null) {
            FilterCondition filterCondition = SerializationUtils.fromJsonString(pageCache.get(getFilterConditionKey()), FilterCondition.class);
            this.filterGridState = new FilterGrid.FilterGridState(getKey(), filterCondition);
        }
        if (this.filterGridState == null) {
            this.filterGridState = new FilterGrid.FilterGridState(getKey(), new FilterCondition());
        }
        return this.filterGridState;
    }

    private void saveFilterGridState(FilterCondition filterCondition) {
        IPageCache pageCache = this.view.getService(IPageCache.class);
        // Paired with loadFilterGridState; postBack calls this right after rebuilding the state,
        // so cache and field hold the same condition.
        pageCache.put(getFilterConditionKey(), SerializationUtils.toJsonString(filterCondition));
    }

    @KSMethod
    public String getEntityNumber() {
        // Key format is control key, prop, entityNumber, e.g. grid1_prop_entityNumber. A cached
        // value overwrites the field, so a number set in an earlier request is seen after the
        // control object is recreated.
        String cacheKey = String.format("%s_%s_%s", getKey(), "prop", "entityNumber");

        IPageCache pageCache = this.getView().getService(IPageCache.class);

        // 缓存中有值时以缓存为准
        if (pageCache.get(cacheKey) != null) {
            this.entityNumber = pageCache.get(cacheKey);
        }
        return entityNumber;
    }

    /**
     * 设置数据实体编码。编码变化时，清空已缓存的实体、过滤字段、值和参数。
     * @param entityNumber 实体编码
     */
    @KSMethod
    public void setEntityNumber(String entityNumber) {
        String currentEntityNumber = getEntityNumber();
        // A blank argument always resets, even if the cached number is blank too. A number equal
        // ignoring case, such as BD_X against bd_x, changes nothing and keeps the current columns
        // and values.
        if (StringUtils.isBlank(entityNumber) || !entityNumber.equalsIgnoreCase(currentEntityNumber)) {
            String cacheKey = String.format("%s_%s_%s", getKey(), "prop", "entityNumber");

            IPageCache pageCache = this.getView().getService(IPageCache.class);
            pageCache.put(cacheKey,entityNumber);

            // Every lazily derived object is dropped and its cache entry removed, so the next
            // access rebuilds columns, fields parameter and settings for the new entity.
            this.mainEntityType = null;
            this.getFilterFieldsParameter = null;
            this.advFilterGridParameter = null;
            this.filterColumns = null;
            pageCache.remove(getFilterColumnsKey());
            pageCache.remove(getPostDataKey());
            pageCache.remove(getFilterConditionKey());
            pageCache.remove(getAdvFilterGridParameterKey());
            // An empty map fails isValidPostData, so this caches an empty condition and tells the
            // client to load no conditions.
            setValue(new HashMap<>());
        }
    }

    /**
     * 设置主实体类型(实体数据模型)，通过这个属性可以控制能够被过滤的字段。设置之后，通过setEntityNumber设置的entityNumber属性将会失效。
     * @param mainEntityType 主实体类型(实体数据模型)
     * @example mainEntityType=EntityMetadataCache.getDataEntityType("mdr_fin_orgcurcombasic");
     */
    public void setMainEntityType(MainEntityType mainEntityType) {
        // The field is checked first by getMainEntityType, so a type set here wins over any entity
        // number. It is not written to the page cache.
        this.mainEntityType = mainEntityType;
    }
    private MainEntityType getMainEntityType() {
        // Resolution order: the type already held, then the cached entity number through the
        // metadata cache, then the data entity type of the view's own model.
        if (this.mainEntityType == null && StringUtils.isNotBlank(getEntityNumber())) {
            this.mainEntityType = EntityMetadataCache.getDataEntityType(this.getEntityNumber());
        } else if (this.mainEntityType == null) {
            this.mainEntityType = this.getView().getModel().getDataEntityType();
        }

        return this.mainEntityType;
    }

    public List<String> getFilterFieldKeys() {
        return filterFieldKeys;
    }

    public void setFilterFieldKeys(List<String> filterFieldKeys) {
        this.filterFieldKeys = filterFieldKeys;
    }

    public List<Map<String, Object>> getFilterColumns(){
        IPageCache pageCache = this.getView().getService(IPageCache.class);
        String filterColumnsKey = getFilterColumnsKey();
        // Cached columns are compressed JSON, so they go through getCachedFilterColumns. With no
        // cache the result is an empty list that is kept only in memory.
        if(this.filterColumns == null && pageCache.get(filterColumnsKey) != null)
        {
            this.filterColumns = getCachedFilterColumns(pageCache.get(filterColumnsKey));
        }
        if(this.filterColumns ==null)
        {
            this.filterColumns = new ArrayList<>();
        }
        return this.filterColumns;
    }

    /**
     * 设置该控件里面的条件字段的范围，设置过这个属性，否则可选字段都是数据实体的字段
     * @param filterColumns
     */
    public void setFilterColumns(List<Map<String, Object>> filterColumns) {
        IPageCache pageCache = this.getView().getService(IPageCache.class);
        // Null removes both the field and the cache entry, so the next setFilterMetaData rebuilds
        // columns from entity metadata.
        if(filterColumns == null){
            this.filterColumns = null;
            pageCache.remove(getFilterColumnsKey());
            return;
        }
        List<Map<String, Object>> filterFilterColumns = new ArrayList<>();
        for (Map<String, Object> filterColumn : filterColumns) {
            // filterFieldKeys is applied only here, when columns are stored. Changing the keys
            // later does not refilter columns that are already cached.
            if (filterFieldKeys.isEmpty()) {
                filterFilterColumns.add(filterColumn);
                continue;
            }
            for (String filterFieldKey : filterFieldKeys) {
                // Matching ignores case, so the key billno keeps a column whose fieldName is
                // BillNo. The break stops a column from being added twice when keys repeat.
                if (StringUtils.equalsIgnoreCase(filterColumn.get(KEY_FIELD_NAME).toString(), filterFieldKey)) {
                    filterFilterColumns.add(filterColumn);
                    break;
                }
            }
        }
        this.filterColumns = filterFilterColumns;
        String filterColumnsKey = getFilterColumnsKey();

        // Compressed before caching; getCachedFilterColumns decompresses with the matching
        // utility, and both sides must change together.
        pageCache.put(filterColumnsKey, StringCompressUtil.compress(SerializationUtils.toJsonString(filterFilterColumns)));
    }

    /**
     * 设置AdvFilterGrid控件的值
     * @param value 值
     */
    public void setValue(Map<String, Object> value) {
        // The value first runs through the same path as a client post, so the server condition
        // matches what the client is asked to load.
        postBack(value);
        sendControlAction(getKey(), ACTION_LOADADVCONDITIONS, value, true);
    }

    @Override
    @SdkInternal
    public void postBack(Object postValue) {

        // A String payload from the client is decoded and parsed into a map; a map passed in
        // through setValue goes through unchanged.
        postValue = decodePropertyValue(postValue);
        Map<String, Object>  state = (Map<String, Object>)postValue;
        // Post data is saved before the conversion, so getSelectedIds can read the raw rows even
        // when the conversion yields an empty condition.
        savePostData(state);
        filterGridState = convertPostDataToFilterCondition(state);
        saveFilterGridState(filterGridState.getFilterCondition());

    }
    @SdkInternal
    @Override
    public void bindData(BindingContext bctx) {
        // Columns are computed and queued for the client before the container binds its children.
        setFilterMetaData();
        super.bindData(bctx);
    }

    private Object decodePropertyValue(Object param) {
        if (!(param instanceof String)){
            return param;
        }
        // The decode handler is chosen from the kdEncoding of the form config, and the decoded
        // text must be a JSON object because it is parsed as a Map.
        String type = this.getView().getFormShowParameter().getFormConfig().getKdEncoding();
        String decodeStr = DecodeHandlerFactory.getDecodeHandler(type).decode((String)param);
        return (Object)SerializationUtils.fromJsonString(decodeStr, Map.class);
    }

    private  boolean isValidPostData(Map<String, Object> postData)
    {
        // The payload needs a String filterType, a List filters, a Map dataIndex and a List rows,
        // and none of the three collections may be empty. An empty map from setValue therefore
        // fails here.
        if(!((postData.get(KEY_FILTER_TYPE) instanceof String)
            && (postData.get("filters") instanceof List)
            && (postData.get("dataIndex") instanceof Map)
            && (postData.get("rows") instanceof List))
        )
        {
            return false;
        }
        List<Map<String, Object>> filters = (List<Map<String, Object>>)postData.get("filters");
        Map<String, Integer> dataIndex = (Map<String, Integer>) postData.get("dataIndex");
        List<Object> rows = (List<Object>) postData.get("rows");
        if(filters.isEmpty() || dataIndex.isEmpty() || rows.isEmpty())
        {
            return false;
        }
        return true;
    }
    private FilterGrid.FilterGridState convertPostDataToFilterCondition(Map<String, Object> postData) {

        // Invalid or empty payloads produce an empty condition rather than an error, which clears
        // any earlier filter.
        if(!isValidPostData(postData))
        {
            return new FilterGrid.FilterGridState(getKey(), new FilterCondition());
        }
        // Fields whose compare type is none, or that have no dataIndex entry, are already dropped
        // here. A post where every field is dropped also yields an empty condition.
        List<Map<String, Object>> filterFieldList = getFilterFieldList(postData);

        if (filterFieldList == null || filterFieldList.isEmpty()) {
            return new FilterGrid.FilterGridState(getKey(), new FilterCondition());
        }

        // 第一层用来保存所有的constraint
        List<List<Map<String, Object>>> firstLevalFilterRowList = new ArrayList<>(10);
        String filterType = (String) postData.get(KEY_FILTER_TYPE);
        List<Object> rows = (List<Object>) postData.get("rows");

        // 如果是行过滤，那么处理数据方式，每一行，每个字段，index，按顺序挨个来(不考虑字段配置成多选多值情况)
        if (KEY_FILTERTYPE_ROW.equals(filterType)) {
            // Row mode, two rows and fields A and B: the result is (A op r0[A] logicA B op r0[B])
            // OR (A op r1[A] logicA B op r1[B]), where logicA is the connective posted for A. A
            // field blank in a row is left out of that group.
            for (int j = 0; j < rows.size(); j++) {
                List<Map<String, Object>> secondLevalFilterRowList = new ArrayList<>(filterFieldList.size());
                // 第二层用来保存一个constraint的所有的filterRow
                for (int i = 0; i < filterFieldList.size(); i++) {
                    Map<String, Object> filterFieldMap = filterFieldList.get(i);
                    int index = (int) filterFieldMap.get(KEY_INDEX);
                    // A single row is wrapped in a list because getFilterValues always iterates
                    // rows; here that makes one SimpleFilterRow per field and row.
                    List<Object> valueList = new ArrayList<>(1);
                    valueList.add(rows.get(j));
                    addSecondLevalList(secondLevalFilterRowList, filterFieldMap, valueList, index);
                }

                if (!secondLevalFilterRowList.isEmpty()) {
                    firstLevalFilterRowList.add(secondLevalFilterRowList);
                }
            }
        } else if (KEY_FILTERTYPE_COLUMN.equals(filterType)) {
            // 如果是列过滤方式，处理数据方式每个字段，index，每一行
            for (int i = 0; i < filterFieldList.size(); i++) {
                // Column mode joins the rows of one field with OR inside its bracket, and the
                // field's own connective follows the closing bracket. Field A with rows x and y
                // gives (A = x OR A = y) logicA.
                List<Map<String, Object>> secondLevalFilterRowList = new ArrayList<>(rows.size());
                Map<String, Object> filterFieldMap = filterFieldList.get(i);
                int index = (int) filterFieldMap.get(KEY_INDEX);
                // 判断当前字段列是否采用的默认多选多值
                boolean isMultiDefaultMultiCompare = filterFieldMap.get(KEY_ISMULTI_DEFAULTMULTICOMPARE) == null ? false : (boolean) filterFieldMap.get(KEY_ISMULTI_DEFAULTMULTICOMPARE);
                if (isMultiDefaultMultiCompare) {
                    //如果采用的默认多选多值 则直接添加，因为数据都可以存在values中
                    addSecondLevalList(secondLevalFilterRowList, filterFieldMap, rows, index);
                } else {
                    // 如果不是采用的默认多选多值，则对应了单选单值，因此有多少行就按照每一行来做差分即可
                    for (int j = 0; j < rows.size(); j++) {
                        List<Object> valueList = new ArrayList<>(1);
                        valueList.add(rows.get(j));
                        addSecondLevalList(secondLevalFilterRowList, filterFieldMap, valueList, index);
                    }
                }
                if (!secondLevalFilterRowList.isEmpty()) {
                    firstLevalFilterRowList.add(secondLevalFilterRowList);
                }
            }
        }
        // Any filterType other than row or column leaves the list empty, so the state holds no
        // filter rows.
        return buildFilterGridState(firstLevalFilterRowList, filterType);
    }

    private FilterGrid.FilterGridState buildFilterGridState(List<List<Map<String, Object>>> firstLevalFilterRowList, String filterType) {
        // Builds a fresh state and does not touch the filterGridState field; postBack assigns the
        // returned object.
        FilterGrid.FilterGridState filterGridState = new FilterGrid.FilterGridState(getKey(), new FilterCondition());
        // 每个constraint用一对括号包起来，组装成过滤行
        for (int i = 0; i < firstLevalFilterRowList.size(); i++) {
            List<Map<String, Object>> secondLevalList = firstLevalFilterRowList.get(i);
            for (int j = 0; j < secondLevalList.size(); j++) {
                Map<String, Object> map = secondLevalList.get(j);
                String compareType = (String) map.get(KEY_COMPARETYPE_ID);
                String fieldName = (String) map.get(KEY_FIELD_NAME);
                List<FilterValue> values = map.get("values") == null ? new ArrayList<>(0) : (List<FilterValue>) map.get("values");
                List<FilterValue> baseDataIds = (List<FilterValue>) map.get("baseDataIds");
                // The first element of a group opens a bracket and the last closes it, so a
                // one-element group gets both: (A = x).
                String leftBracket = j == 0 ? "(" : "";
                String rightBracket = j == secondLevalList.size() - 1 ? ")" : "";
                String logic = "";
                if (KEY_FILTERTYPE_ROW.equals(filterType)) {
                    // In row mode, fields within a row are joined by their posted connective, and
                    // the last one gets OR so the next row's group is an alternative.
                    logic = (j == secondLevalList.size() - 1) ? (LogicOperate.OR.getValue() + "") : (String) map.get(KEY_LOGIC);
                } else if (KEY_FILTERTYPE_COLUMN.equals(filterType)) {
                    // In column mode it is the reverse: rows within a field are joined by OR, and
                    // the last row carries the field's posted connective to the next field's
                    // group.
                    logic = (j == secondLevalList.size() - 1) ? (String) map.get(KEY_LOGIC) : (LogicOperate.OR.getValue() + "");
                }

                SimpleFilterRow simpleFilterRow = new SimpleFilterRow("", leftBracket, compareType, fieldName, rightBracket, logic, values);
                // baseDataIds is set only for primary-key fields (see getFilterValues), so other
                // fields compare on the display text alone.
                if (baseDataIds != null && !baseDataIds.isEmpty()) {
                    simpleFilterRow.setBaseDataIds(baseDataIds);
                }
                filterGridState.put(simpleFilterRow);
            }
        }
        return filterGridState;
    }

    private void addSecondLevalList(List<Map<String, Object>> secondLevalFilterRowList, Map<String,Object> filterFieldMap, List<Object> valueList, int index) {
        boolean isMult = false;
        // With the MULTICOMBOBOXLIKE compare type, comma-separated cell text is split into
        // separate values.
        if (CompareTypeEnum.MULTICOMBOBOXLIKE.getId().equals(filterFieldMap.get(KEY_COMPARETYPE_ID))) {
            isMult = true;
        }
        FilterField filterField = filterFieldMap.get("filterField") == null ? null : (FilterField) filterFieldMap.get("filterField");
        Map<String, Object> map = getFilterValues(filterField, valueList, index, isMult);
        // When every cell for this field is blank, getFilterValues returns an empty map and the
        // field gets no filter row at all.
        if (map == null || map.isEmpty()) {
            return;
        }
        map.put(KEY_FIELD_NAME, filterFieldMap.get(KEY_FIELD_NAME));
        map.put(KEY_COMPARETYPE_ID, filterFieldMap.get(KEY_COMPARETYPE_ID));
        map.put(KEY_LOGIC, filterFieldMap.get(KEY_LOGIC));
        secondLevalFilterRowList.add(map);
    }

    private Map<String, Object> getFilterValues(FilterField filterField, List<Object> rows, int index, boolean isMult) {
        Map<String, Object> map = new HashMap<>(10);
        List<FilterValue> values = new ArrayList<>(10);
        List<FilterValue> baseDataIds = new ArrayList<>(10);
        // filterField is dereferenced at once; getFilterFieldList always stores one, because
        // getFilterField throws instead of returning null.
        String clientType = filterField.getBaseDataClientType();
        IDataEntityProperty fieldProp = filterField.getFieldProp();
        boolean isBooleanProp = fieldProp instanceof BooleanProp;
        boolean isPkProp = fieldProp instanceof PKFieldProp;
        for (Object row : rows) {
            List<Object> entryRow = (List<Object>) row;
            Object obj = entryRow.get(index);
            // Blank cells are skipped, so a row holding only blanks adds nothing.
            if (StringUtils.isBlank(obj)) {
                continue;
            }
            Object value = null;
            // A basedata or org cell is a list [id, display]; the display part becomes the
            // compared value. For a cell ["101", "A01"], the value is A01.
            if (isBasedata(clientType) && obj instanceof List && ((List) obj).size() >= 2) {
                // 如果是基础资料 则取第2个值
                Object basedataval = ((List) obj).get(1);
                if (StringUtils.isBlank(basedataval)) {
                    continue;
                }
                value = basedataval;
                // For a primary-key field the id is also collected. A blank id drops the whole
                // cell, including its display value.
                if (isPkProp) {
                    Object basedataIdval = ((List) obj).get(0);
                    if (StringUtils.isBlank(basedataIdval)) {
                        continue;
                    }
                    FilterValue filterValue = new FilterValue();
                    filterValue.setValue(basedataIdval);
                    baseDataIds.add(filterValue);
                }
            } else if (isBooleanProp) {
                if (obj instanceof Boolean) {
                    // Only a real Boolean maps to "1" or "0"; any other non-blank value, such as
                    // the string true, maps to "0".
                    value = ((Boolean) obj) ? "1" : "0";
                } else {
                    value = "0";
                }
            } else {
                value = obj;
            }
            if (isMult && value instanceof String) {
                // Splitting "a,,b" gives the values a and b, because empty pieces are skipped.
                // Non-string values are never split.
                String[] split = value.toString().split(",");
                for (String s : split) {
                    if (StringUtils.isBlank(s)) {
                        continue;
                    }
                    FilterValue filterValue = new FilterValue();
                    filterValue.setValue(s);
                    values.add(filterValue);
                }
            } else {
                FilterValue filterValue = new FilterValue();
                filterValue.setValue(value);
                values.add(filterValue);
            }
        }
        if (values != null && !values.isEmpty()) {
            // Stored under "values", the key buildFilterGridState reads back. Empty lists are left
            // out, so an empty map tells the caller there is nothing to filter.
            map.put(KEY_VALUE.concat("s"), values);
        }
        if (baseDataIds != null && !baseDataIds.isEmpty()) {
            map.put("baseDataIds", baseDataIds);
        }
        return map;
    }

    /**
     * Builds one descriptor per posted filter entry. Entries without a fieldName are skipped, and
     * an unknown field name throws from getFilterField.
     */
    private List<Map<String, Object>> getFilterFieldList(Map<String, Object> postData) {
        String filterType = (String) postData.get(KEY_FILTER_TYPE);
        List<Map<String, Object>> filters = (List<Map<String, Object>>) postData.get("filters");
        Map<String, Integer> dataIndexs = (Map<String, Integer>) postData.get("dataIndex");
        List<Map<String, Object>> filterFieldList = new ArrayList<>(filters.size());
        MainEntityType dataEntityType = getMainEntityType();
        for (Map<String, Object> filter : filters) {
            String fieldName = (String) filter.get(KEY_FIELD_NAME);
            if (StringUtils.isEmpty(fieldName)) {
                continue;
            }
            FilterField filterField = getFilterField(dataEntityType, fieldName);
            Map<String, Object> filterFieldMap = new HashMap<>(10);
            // Starts from the field's default compare type. In column mode it switches to the
            // default multi compare type when that type is multi-valued, and flags
            // isMultiDefaultMultiCompare so all rows are merged.
            String compareType = filterField.getDefaultCompareTypeId();
            if (KEY_FILTERTYPE_COLUMN.equals(filterType)) {
                // 如果是按列过滤的，则判断其对应的字段的默认比较类型是否是多选多值，若是，则把isMultiDefaultMultiCompare 为true,compareType为多选多值比较类型，否则依然为默认比较类型
                boolean isMulti = defaultMultiCompareIsMulti(filterField);
                if (isMulti) {
                    filterFieldMap.put(KEY_ISMULTI_DEFAULTMULTICOMPARE, true);
                    compareType = filterField.getDefaultMultiCompareTypeId();
                }
            }
            Integer dataIndex = dataIndexs.get(fieldName);

            //若compareType为none或者dataIndex为空，则不作为条件处理
            if ("0".equals(compareType) || dataIndex == null) {
                continue;
            }
            filterFieldMap.put(KEY_FIELD_NAME, fieldName);
            filterFieldMap.put(KEY_INDEX, dataIndex);
            // The connective is copied as posted; it is not checked here and is later stored on
            // the SimpleFilterRow as text.
            filterFieldMap.put(KEY_LOGIC, filter.get(KEY_LOGIC));
            filterFieldMap.put(KEY_COMPARETYPE_ID, compareType);
            filterFieldMap.put(KEY_FILTERFIELD, filterField);
            filterFieldList.add(filterFieldMap);
        }
        return filterFieldList;
    }

    private boolean defaultMultiCompareIsMulti(FilterField filterField) {
        // MULTICOMBOBOXLIKE always returns false here. Such fields keep one filter row per grid
        // row, and their comma text is split in getFilterValues instead.
        List<CompareType> compareTypes = filterField.getCompareTypes();
        String defaultMultiCompareTypeId = filterField.getDefaultMultiCompareTypeId();
        if (CompareTypeEnum.MULTICOMBOBOXLIKE.getId().equals(defaultMultiCompareTypeId)) {
            return false;
        }
        // The type is looked up by id in the field's own compare types; if none matches, the
        // result is false and the default single compare type stays in use.
        for (CompareType compareType : compareTypes) {
            if (defaultMultiCompareTypeId.equals(compareType.getId())) {
                return compareType.isMulti();
            }
        }
        return false;
    }

    public AdvFilterGridParameter getAdvFilterGridParameter() {
        IPageCache pageCache = this.view.getService(IPageCache.class);
        // Never returns null. A default parameter created here is not cached, so
        // setAdvFilterGridParameter is the only way to persist settings.
        if (this.advFilterGridParameter == null && pageCache.get(getAdvFilterGridParameterKey()) != null)
        {
            this.advFilterGridParameter = SerializationUtils.fromJsonString(pageCache.get(getAdvFilterGridParameterKey()), AdvFilterGridParameter.class);
        }
        if(this.advFilterGridParameter == null)
        {
            this.advFilterGridParameter =  new AdvFilterGridParameter();
        }
        return this.advFilterGridParameter;
    }

    public void setAdvFilterGridParameter(AdvFilterGridParameter advFilterGridParameter) {
        // Null clears only the field; the cache entry stays, so the next getter call restores the
        // previously cached settings.
        this.advFilterGridParameter = advFilterGridParameter;
        if (this.advFilterGridParameter != null) {
            IPageCache pageCache = this.view.getService(IPageCache.class);
            pageCache.put(getAdvFilterGridParameterKey(), SerializationUtils.toJsonString(advFilterGridParameter));
        }
    }
    /**
     * 获取获取字段列表的参数
     */
    public GetFilterFieldsParameter getGetFilterFieldsParameter() {
        // Flex settings are copied only when this object is first built. Settings changed
        // afterwards have no effect until setEntityNumber or setGetFilterFieldsParameter replaces
        // it.
        if (this.getFilterFieldsParameter == null) {
            this.getFilterFieldsParameter = new GetFilterFieldsParameter(getMainEntityType());
            this.getFilterFieldsParameter.setNeedFieldCompareType(true);
            this.getFilterFieldsParameter.setbCompatibleProductMode(false);
            this.getFilterFieldsParameter.setNeedClientType(true);
            this.getFilterFieldsParameter.setFlexFieldNeedExpand(getAdvFilterGridParameter().isFlexFieldNeedExpand());
            this.getFilterFieldsParameter.setFlexNeedNumberName(getAdvFilterGridParameter().isFlexNeedNumberName());
            this.getFilterFieldsParameter.setNeedAliasEmptyFieldProp(getAdvFilterGridParameter().isNeedAliasEmptyFieldProp());
        }
        return this.getFilterFieldsParameter;
    }

    public void setGetFilterFieldsParameter(GetFilterFieldsParameter getFilterFieldsParameter) {
        this.getFilterFieldsParameter = getFilterFieldsParameter;
    }

    /**
     * 设置控件的元数据信息，包括列和筛选条件
     */
    @SdkInternal
    private void setFilterMetaData() {
        // Columns are created from metadata only when neither the field nor the cache holds them.
        // They go through setFilterColumns, so filterFieldKeys applies and the result is cached
        // for later requests.
        if(this.filterColumns== null){
            IPageCache pageCache = this.getView().getService(IPageCache.class);
            String filterColumnsKey = getFilterColumnsKey();
            if(pageCache.get(filterColumnsKey) != null)
            {
                this.filterColumns = getCachedFilterColumns(pageCache.get(filterColumnsKey));
            }
            if(this.filterColumns == null) {
                EntityTypeUtil.getInstance();
                this.setFilterColumns(EntityTypeUtil.createFilterColumns(this.getGetFilterFieldsParameter()));
            }
        }

        // The columns are wrapped under the filterColumns key for the single-org helper and read
        // back from the map afterwards, so whatever list the helper leaves under that key is what
        // gets sent.
        Map<String, List<Map<String,Object>>> fieldMap = new HashMap<>();
        fieldMap.put(KEY_CONSTANT_FILTER_COLUMNS,filterColumns);
        CoreSingleOrgContextHelper.createFilterGridSingleOrgContext(fieldMap, getMainEntityType());
        List<Map<String , Object>> columns = new ArrayList<>(10);
        List<Map<String,Object>> filterColumnList = fieldMap.get(KEY_CONSTANT_FILTER_COLUMNS);
        if (filterColumnList != null) {
            for (Map<String, Object> filterColumn : filterColumnList) {
                // A column is shown only if its compare types include IN, ORGIN, EQUAL, LIKE or
                // MULTICOMBOBOXLIKE. Fields offering none of these never appear in the grid.
                if (!isIncludeEqualCompareType(filterColumn.get("compareTypes"))) {
                    continue;
                }
                Map<String, Object> column = new HashMap<>(10);
                column.put("dataIndex", filterColumn.get(KEY_FIELD_NAME));
                column.put("header", filterColumn.get("fieldCaption"));
                column.put("filter", true);
                column.put("sort", true);
                column.put("entityId", filterColumn.get("entityId"));
                column.put("entryEntity",filterColumn.get("entryEntity"));
                Map<String, Object> editor = new HashMap<>(10);
                // A missing clientType becomes an empty editor type, localeText is shown as a
                // plain text editor, and richtext, signature, admindivision and flex columns are
                // dropped.
                String clientType = filterColumn.get(KEY_CLIENTTYPE) == null ? "" : (String) filterColumn.get(KEY_CLIENTTYPE);
                if ("localeText".equals(clientType)) {//多语的类型
                    clientType = "text";
                } else if (notSupportClientType(clientType)) {// 过滤富文本，手写签字，行政区域，弹性域
                    continue;
                } else if (isBasedata(clientType)) {
                    //基础资料不能输入，只能选择
                    editor.put("qan", false);
                }
                editor.put("type", clientType);

                // Combo-style columns carry their option list under st; columns without items get
                // no st key.
                List<List<Object>> items = getItems(filterColumn);
                if (items != null) {
                    editor.put("st", items);
                }

                column.put("editor", editor);
                columns.add(column);
            }
        }
        Map<String,List<Map<String,Object>>> advFilterGridColumns = new HashMap<>(2);
        advFilterGridColumns.put("columns", columns);
        // Sent with duplicate removal, so several binds in one request deliver only the last
        // column set.
        this.sendControlAction(this.getKey(), ACTION_CREATEADVFILTERGRIDCOLUMNS, advFilterGridColumns, true);
    }

    private List<List<Object>> getItems(Map<String, Object> filterColumn) {
        // Items may be ValueMapItem objects or plain maps with value and name; any other item is
        // skipped. Each becomes [value, name, null, true, false]. A non-list items entry returns
        // null.
        if (filterColumn.get("items") instanceof List) {
            List<Object> valueMapItems = (List<Object>)filterColumn.get("items");
            List<List<Object>> st = new ArrayList<>(valueMapItems.size());
            for(Object item : valueMapItems)
            {
                List<Object> objectList = new ArrayList<>(10);
                if(item instanceof ValueMapItem) {
                    objectList.add(((ValueMapItem)item).getValue());
                    objectList.add(((ValueMapItem)item).getName());
                }
                else if(item instanceof Map) {
                    objectList.add(((Map)item).get(KEY_VALUE));
                    objectList.add(((Map)item).get("name"));
                }else {
                    continue;
                }
                objectList.add(null);
                objectList.add(true);
                objectList.add(false);
                st.add(objectList);
            }
            return st;
        }
        return null;
    }

    private boolean isIncludeEqualCompareType(Object compareTypes){
        boolean isEqualCompareType = false;
        if(compareTypes instanceof List){
            List<?> compareTypesList = (List<?>)compareTypes;
            for (int i = 0; i < compareTypesList.size(); i++) {
                Object compareType = compareTypesList.get(i);
                String compareId = "";
                // Compare types can arrive as CompareTypeDto objects or as maps with an id, so
                // both forms are read; an entry of any other kind counts as an empty id.
                if(compareType instanceof CompareTypeDto){
                    compareId = ((CompareTypeDto) compareType).getId();
                }
                else if(compareType instanceof Map){
                    compareId = ((Map) compareType).get("id") == null ? "" : ((Map) compareType).get("id").toString();
                }
                if(isEqualCompareId(compareId)){
                    isEqualCompareType = true;
                    break;
                }
            }
        }
        return isEqualCompareType;
    }

    private boolean isEqualCompareId(String compareId) {
        return CompareTypeEnum.IN.getId().equals(compareId)
                || CompareTypeEnum.ORGIN.getId().equals(compareId)
                || CompareTypeEnum.EQUAL.getId().equals(compareId)
                || CompareTypeEnum.LIKE.getId().equals(compareId)
                || CompareTypeEnum.MULTICOMBOBOXLIKE.getId().equals(compareId);
    }

    private List<Map<String, Object>> getCachedFilterColumns(String content) {
        List<Map<String, Object>> cacheFilterColumns = new ArrayList<>();
        // Null content yields an empty list. Otherwise the text is decompressed and parsed into a
        // list of maps, which is the form setFilterColumns cached.
        if(content != null) {
            return SerializationUtils.fromJsonStringToList(StringCompressUtil.decompress(content), Map.class);
        }
        return cacheFilterColumns;
    }

    /**
     * 控件调用f7弹框
     *
     * @param entityId  字段所属实体id
     * @param fieldName 字段name
     * @param clientType 字段控件类型
     * @param rowIndex  正在操作的行索引
     */
    public void f7Click(String entityId, String fieldName, int clientType, int rowIndex) {
        // Opens the selection list with no search text.
        f7Click(entityId, fieldName, clientType, rowIndex, "");
    }


    /**
     * 控件调用lookup弹框
     *
     * @param entityId  字段所属实体id
     * @param fieldName 字段name
     * @param clientType 字段控件类型
     * @param rowIndex  正在操作的行索引
     * @param searchValue lookup值
     */
    public void showMore(String entityId, String fieldName, int clientType, int rowIndex, String searchValue) {
        // Same flow as a click, but the typed text is passed on so the list opens already
        // searched.
        f7Click(entityId, fieldName, clientType, rowIndex, searchValue);
    }
    /**
     * 控件调用f7弹框
     *
     * @param entityId  字段所属实体id
     * @param fieldName 字段name
     * @param clientType 字段控件类型
     * @param rowIndex  正在操作的行索引
     * @param searchValue  查询文字
     */
    private void f7Click(String entityId, String fieldName, int clientType, int rowIndex, String searchValue) {
        FilterGridF7ClickEvent f7ClickEvent = new FilterGridF7ClickEvent(this, fieldName);
        f7ClickEvent.setF7ClickArgs(entityId, "", clientType, rowIndex);

        // F7 listeners run before anything is resolved. One that cancels stops the popup, and one
        // that sets an entity number makes the field resolve against that entity.
        for(FilterGridF7ClickListener filterGridF7ClickConsumer : this.filterGridF7ClickListeners) {
            filterGridF7ClickConsumer.filterGridF7Click(f7ClickEvent);
        }
        if(f7ClickEvent.isCancel()) {
            return;
        }
        MainEntityType mainType = StringUtils.isBlank(f7ClickEvent.getEntityNumber()) ? this.getMainEntityType() :
            EntityMetadataCache.getDataEntityType(f7ClickEvent.getEntityNumber());
        FilterField filterField = getFilterField(mainType, fieldName);
        // The id already in the cell, if any, is preselected in the list form.
        List<Object> selectedIds = getSelectedIds(rowIndex, fieldName);
        String compareTypeId = filterField.getDefaultCompareTypeId();
        // 如果是单据F7引用 调用另一个方法
        if (filterField != null && filterField.getLatestParent() instanceof RefBillProp){
            showRefBillF7Form(fieldName, false, true, selectedIds , "setAdvEntryCellValue", clientType,  rowIndex, filterField);
            return;
        }
        List<QFilter> qFilters = getQFilters(filterField, entityId);
        BeforeFilterF7SelectEvent evt = createBeforeFilterF7SelectEvent(fieldName, compareTypeId, clientType, rowIndex, entityId, filterField, qFilters);
        evt.setFilterGridEventType(FilterGridEventType.Click);
        ListShowParameter para = createListShowParameter(filterField, selectedIds, evt);

        // Null means a before-select listener cancelled, so no form opens.
        if (para == null) {
            return;
        }
        Map<String, List<Object>> searchValueMap = new HashMap<>(2);
        List<Object> valueList = new ArrayList<>(1);
        if(!StringUtils.isBlank(searchValue)){
            valueList.add(searchValue);
            searchValueMap.put(FASTSEARCH_QUBU_KEY, valueList);
            para.setCustomParam("searchValueMap", searchValueMap);
        }

        CloseCallBack closeCallBack = new CloseCallBack();
        closeCallBack.setControlKey(getKey());

        // 按$拼接：引用实体、控件类型、行号、引用属性、字段名、自身实体编码
        closeCallBack.setActionId(evt.getRefEntityId() + "$" + clientType + "$" + rowIndex + "$" + evt.getRefPropKey()
                + "$" + fieldName + "$" + (f7ClickEvent.getEntityNumber() == null ? "" : f7ClickEvent.getEntityNumber()));

        para.setCloseCallBack(closeCallBack);
        this.view.showForm(para);
    }

    /**
     * 基础资料、操作人、业务单元调用的弹窗
     *
     * @param searchKey  动态慢加载查询关键字
     * @param entityId  实体ID
     * @param fieldName 字段名称
     * @param clientType 字段控件类型
     * @param rowIndex  行索引
     */
    public void getBaseDataItems(String searchKey, String entityId, String fieldName, int clientType, int rowIndex) {
        // Lookup (typeahead) path: it builds the same before-select event with type LookUp and the
        // search key, but returns data to the client instead of opening a form.
        MainEntityType mainType = this.getMainEntityType();
        FilterField filterField = getFilterField(mainType, fieldName);
        List<Object> selectedIds = getSelectedIds(rowIndex, fieldName);
        List<QFilter> qFilters = getQFilters(filterField, entityId);
        String compareTypeId = filterField.getDefaultCompareTypeId();
        BeforeFilterF7SelectEvent evt = createBeforeFilterF7SelectEvent(fieldName, compareTypeId, clientType, rowIndex, entityId, filterField, qFilters);
        evt.setFilterGridEventType(FilterGridEventType.LookUp);
        evt.setSearchKey(searchKey);
        ListShowParameter para = createListShowParameter(filterField, selectedIds, evt);

        // A listener cancelling the event means no lookup data is sent.
        if (para == null) {
            return;
        }

        // The field's latest parent is cast to IBasedataField, so this path requires a
        // basedata-backed field. The lambda lets the helper query through queryBaseDataCollections
        // with this field.
        Map<String, Object> data = LookupDataHelper.getLookupData(this.getView(), q -> queryBaseDataCollections(q, filterField, fieldName),
                getBaseDataEntityType((IBasedataField) filterField.getLatestParent()),
                para, (IBasedataField) filterField.getLatestParent(), filterField, filterField.getCaption().toString(), searchKey, fieldName, true);

        // The original arguments are echoed under args, and the row index under r, so the client
        // can place the result in the cell that asked for it.
        if (data != null) {
            List<Object> args = new ArrayList<>(10);
            // 传回数据至客户端用
            args.add(searchKey);
            args.add(entityId);
            args.add(fieldName);
            args.add(clientType);
            args.add(rowIndex);
            data.put("args", args);
            data.put("r", rowIndex);
            IClientViewProxy clientViewProxy = this.view.getService(IClientViewProxy.class);
            clientViewProxy.invokeControlMethod(this.getKey(), "setLookUpListValue", data);
        }
    }

    private boolean isBaseDataField(FilterField filterField) {
        // A field counts as basedata only when its parent is basedata and the field itself is not
        // a combo, boolean or date-time property; for those, queries return null.
        return filterField != null && filterField.getLatestParent() instanceof IBasedataField
            && !(filterField.getFieldProp() instanceof ComboProp)
            && !(filterField.getFieldProp() instanceof BooleanProp)
            && !(filterField.getFieldProp() instanceof DateTimeProp);

    }
    private BasedataEntityType getBaseDataEntityType(IBasedataField basedataProp) {
        // Master basedata uses its parent type. Other basedata use their complex type when it is a
        // basedata type; anything else gives null, and the query is skipped.
        if (basedataProp instanceof MasterBasedataProp) {
            return (BasedataEntityType) (((MasterBasedataProp) basedataProp).getParent());
        }
        if(basedataProp.getComplexType() instanceof BasedataEntityType) {
            return (BasedataEntityType) basedataProp.getComplexType();
        }
        return null;
    }
    private DynamicObjectCollection queryBaseDataCollections(QueryLookUpdataParameter queryLookUpdataParameter, FilterField filterField, String fieldName) {
        IDataEntityProperty latestParent =  filterField.getLatestParent();
        if(!isBaseDataField(filterField))
        {
            return null;
        }
        IBasedataField basedataProp = (IBasedataField) latestParent;
        BasedataEntityType dt = getBaseDataEntityType(basedataProp);
        if (dt == null ) {
            return null;
        }

        // The list parameter's filters are reused. When the lookup supplies show fields, they
        // replace the computed name and id select list.
        QueryBaseDataParameter queryBaseDataParameter = createQueryBaseDataParameter(basedataProp, dt, getNameField(basedataProp, dt, dt.getPrimaryKey().getName(), filterField),
                String.join(",",queryLookUpdataParameter.getShowFields()),
                queryLookUpdataParameter.getPara().getListFilterParameter().getQFilters(),filterField);
        return  queryBaseDataCollections(basedataProp, dt, queryBaseDataParameter, queryLookUpdataParameter.getLimit(), this.getView().getFormShowParameter().getAppId(),
            fieldName, filterField);
    }

    private DynamicObjectCollection queryBaseDataCollections(IBasedataField basedataProp, BasedataEntityType dt,
                                                        final QueryBaseDataParameter parameterObject, int topSize, String appId,
                                                        String fieldName, FilterField filterField)
    {
        // The lookup limit becomes the helper's topSize, and the app id of the showing form is
        // passed along with the field name and this control.
        DataPermFilterHelper dataPermFilterHelper = new DataPermFilterHelper(appId, fieldName, this.getMainEntityType(), topSize, this);
        return dataPermFilterHelper.queryBaseDataCollections(new QueryBaseDataParameterWithDt(parameterObject, basedataProp,
            dt, getShowFormCustomParams(filterField), dt, EntityTypeUtil.isMainOrgProp((IDataEntityProperty)basedataProp)));
    }

    private Map<String, Object> getShowFormCustomParams(FilterField filterField){
        IDataEntityProperty latestParent =  filterField.getLatestParent();
        Map<String, Object> showFormCustomParams = new HashMap<>(16);
        // Only org fields carry custom show-form params; all others get an empty map.
        if(latestParent instanceof OrgProp) {
            showFormCustomParams = ((OrgProp)latestParent).getShowFormCustomParams();
        }
        return showFormCustomParams;
    }
    private String getNameField(IBasedataField basedataProp, BasedataEntityType dt, String pkField, FilterField filterField) {
        String nameField = filterField.getFieldProp().getName();
        // The display property replaces the field name only when the field is the primary key, the
        // number property or itself basedata, and a display property exists.
        if ((nameField.equalsIgnoreCase(pkField) || nameField.equalsIgnoreCase(dt.getNumberProperty())
            || (filterField.getFieldProp() instanceof IBasedataField)) && StringUtils.isNotBlank(basedataProp.getDisplayProp())) {
            // Any display property containing name, such as name or shortname, maps to the type's
            // name property. number maps to the number property. Anything else is resolved through
            // a sub entity type into its full field name.
            if(basedataProp.getDisplayProp().contains("name"))
            {
                nameField = dt.getNameProperty();
            }
            else if("number".equalsIgnoreCase(basedataProp.getDisplayProp()))
            {
                nameField = dt.getNumberProperty();
            }
            else
            {
                nameField = basedataProp.getDisplayProp();
                DynamicObjectType subDataEntityType = EntityMetadataCache.getSubDataEntityType(dt.getName(), new ArrayList<>(Collections.singleton(nameField)));
                FilterField subFilterField = FilterField.create((MainEntityType) subDataEntityType, nameField);
                if (subFilterField != null) {
                    nameField = subFilterField.getFullFieldName();
                }
            }
        }

        // A blank result falls back to the primary key name, so there is always a field to select.
        return StringUtils.isNotBlank(nameField) ? nameField : pkField;
    }

    private QueryBaseDataParameter createQueryBaseDataParameter(IBasedataField basedataProp, BasedataEntityType dt,
                                                                String nameField, String inSelectFields,
                                                                List<QFilter> inQfilters, FilterField filterField)
    {
        List<QFilter> presetFilters = getPresetFilters(basedataProp) ;
        // Caller filters come first, then approved, org and group or bill-type filters from
        // getPresetFilters.
        List<QFilter> qfilters = new ArrayList<>(inQfilters.size() + presetFilters.size());
        qfilters.addAll(inQfilters);
        qfilters.addAll(presetFilters);
        return new QueryBaseDataParameter(qfilters, null, dt.getName(), StringUtils.isNotBlank(inSelectFields) ? inSelectFields : getSelectFields(dt, nameField, filterField).toString());

    }

    private StringBuilder getSelectFields(BasedataEntityType dt, String nameField, FilterField filterField){
        StringBuilder selectFields = new StringBuilder();
        selectFields.append(getSelectFieldsWithMaster(dt, nameField, filterField));
        // The primary key is added unless the name field is id, e.g. name,id. With a master prop
        // named material whose type has masteridType 2, it becomes material.name,material.id.
        if(!"id".equalsIgnoreCase(nameField)) {
            selectFields.append(",");
            selectFields.append(getSelectFieldsWithMaster(dt, dt.getPrimaryKey().getName(), filterField));
        }
        return selectFields;
    }

    @NotNull
    private String getSelectFieldsWithMaster(BasedataEntityType dt, String selectField, FilterField filterField) {
        // Only master basedata on a type with masteridType 2 gets the parent property prefix;
        // every other case selects the plain field.
        if(filterField.getLatestParent() instanceof MasterBasedataProp && dt.getMasteridType() == 2)
        {
            return filterField.getLatestParent().getName() +"." + selectField;
        }
        else
        {
            return selectField;
        }

    }

    private List<QFilter> getPresetFilters(IBasedataField bdProp) {
        List<QFilter> filters = new ArrayList<>();
        // Reads the mainEntityType field directly instead of calling getMainEntityType, so it
        // relies on the type having been resolved earlier in the request.
        QFilter approvedQFilter = PermissionFilterUtil.getApprovedFilter(this.mainEntityType);
        if (approvedQFilter != null) {
            filters.add(approvedQFilter);
        }
        if (bdProp instanceof OrgProp) {
            QFilter qFilter = ((OrgProp) bdProp).getBizOrgFilter();
            if (qFilter != null) {
                filters.add(qFilter);
            }
        }
        if (bdProp instanceof AssistantProp) {
            AssistantProp assProp = (AssistantProp) bdProp;
            if (assProp.getGroupQFilter() != null) {
                filters.add(assProp.getGroupQFilter());
            }
        } else if (bdProp instanceof BillTypeProp) {
            IDataEntityType et = getMainEntityType();
            String formId;
            if (et != null)
                formId = et.getName();
            else
                formId = getMainEntityType().getName();
            // For bill-type fields the list is limited to bill types whose billformid equals the
            // main entity's name.
            filters.add(new QFilter("billformid", "=", formId));
        }
        return filters;
    }

    /**
     * Returns at most one id: the first element of the cell's [id, display] list, and only when it
     * is a non-blank string. Any missing rows, dataIndex, row or column gives an empty list.
     */
    private List<Object> getSelectedIds(int rowIndex, String fieldName) {
        List<Object> selectedIds = new ArrayList<>(10);
        Map<String, Object> postData = loadPostDataCache();
        if(postData == null
                || postData.isEmpty()
                || !(postData.get("rows") instanceof List)
                || !(postData.get("dataIndex") instanceof Map))
        {
            return selectedIds;
        }
        List<Object> rows = (List<Object>) postData.get("rows");
        // A row index past the posted rows, e.g. 3 when two rows were posted, means the row is new
        // and has nothing selected.
        if(rowIndex >= rows.size())
        {
            return selectedIds;
        }
        Object row = rows.get(rowIndex);
        if(!(row instanceof List))
        {
            return selectedIds;
        }
        Map<String, Integer> dataIndexs = (Map<String, Integer>) postData.get("dataIndex");
        Integer index = dataIndexs.get(fieldName);
        if(index == null){
            return selectedIds;
        }
        Object val = ((List<Object>) row).get(index);
        if(val instanceof List && ((List<Object>)val).get(0) instanceof String && StringUtils.isNotBlank((((List<Object>)val).get(0)))) {
            selectedIds.add(((List<Object>)val).get(0));
        }
        return selectedIds;
    }

    @NotNull
    private static BeforeFilterF7SelectEvent createBeforeFilterF7SelectEvent(String fieldName, String compareTypeId, int clientType, int rowIndex, String refEntityId, FilterField filterField, List<QFilter> qFilters) {
        // Multi-select is on when the compare type is unknown or multi-valued, so a missing
        // compare type opens a multi-select list.
        final CompareType compareType = filterField.getCompareType(compareTypeId);
        BeforeFilterF7SelectEvent evt = new BeforeFilterF7SelectEvent(refEntityId
                , filterField.getRefPropKey(), (compareType == null) || compareType.isMulti(), fieldName, new Object[0], qFilters);
        evt.setRowIndex(rowIndex);
        evt.setClientType(clientType);
        evt.setCompare(compareTypeId);
        return evt;
    }

    @NotNull
    private static List<QFilter> getQFilters(FilterField filterField, String entityId) {
        // The latest parent must be IBasedataField; otherwise the cast throws.
        IBasedataField basedataProp = (IBasedataField) filterField.getLatestParent();

        List<QFilter> qFilters = new ArrayList<>();

        IDataEntityType parent = ((IDataEntityProperty) basedataProp).getParent();
        // Only an org property that is the main org of a bill entity gets the main business org
        // filter; the approved filter is then added for the referenced entity.
        if (EntityTypeUtil.isMainOrgProp((IDataEntityProperty) basedataProp) && parent instanceof BillEntityType) {
            // 当它是单据主体的组织属性字段来过滤时，使用主业务组织过滤
            QFilter mainOrgFilter = PermissionFilterUtil.getMainOrgFilter(basedataProp, parent.getName(), "", null, "", -1, "47150e89000000ac");
            if (mainOrgFilter != null) {
                qFilters.add(mainOrgFilter);
            }
        }
        // 添加单据状态过滤
        QFilter approvedQFilter = PermissionFilterUtil.getApprovedFilter(EntityMetadataCache.getDataEntityType(entityId));
        if (approvedQFilter != null) {
            qFilters.add(approvedQFilter);
        }
        return qFilters;
    }

    /**
     * 弹出单据F7窗口
     * @param fieldName 字段名称
     * @param isMulti 单多选
     * @param isLookUP 是否动态加载弹窗
     * @param selectedIds 选中rows
     * @param clientMethodName 返回客户端后执行的方法名称
     * @param clientType 控件类型
     * @param rowIndex 当前行
     * @param filterField 过滤字段信息
     */
    private void showRefBillF7Form(String fieldName, boolean isMulti, boolean isLookUP, List<Object> selectedIds, String clientMethodName, int clientType, int rowIndex, FilterField filterField){
        RefBillProp refBillProp = (RefBillProp)filterField.getLatestParent();

        RefEntityType refEntityType = (RefEntityType) refBillProp.getComplexType();
        String refEntityId = refEntityType.getName();

        ListShowParameter para = new ListShowParameter();
        para.setBillFormId(refEntityId);

        // Lookup mode opens a modal 960 by 580 pixel list with F7 style 2; otherwise the default
        // open style is kept.
        if (isLookUP) {
            para.setLookUp(true);
            para.getOpenStyle().setShowType(ShowType.Modal);
            StyleCss css = new StyleCss();
            css.setWidth("960px");
            css.setHeight("580px");
            para.getOpenStyle().setInlineStyleCss(css);
            para.setF7Style(2);
        }
        para.setFormId("bos_listf7");

        FormConfig listFormConfig = FormMetadataCache.getListFormConfig(refEntityId);
        para.setCaption(listFormConfig.getCaption().toString());
        para.setMultiSelect(isMulti);
        para.setShowTitle(false);
        para.setHasRight(true);
        // 是否显示弃审单据
        para.setShowUsed(false);
        // 是否显示未审核单据
        para.setShowApproved(true);

        // When the property does not limit selection to audited bills, the list is opened with
        // F7ClickByFilter set.
        if(!refBillProp.isShowOnlyAudited()){
            para.setF7ClickByFilter(true);
        }
        if(selectedIds != null && selectedIds.size() > 0){
            para.setSelectedRows(selectedIds.toArray(new Object[0]));
        }
        CloseCallBack closeCallBack = new CloseCallBack();
        closeCallBack.setControlKey(getKey());
        String refPropKey = filterField.getRefPropKey();

        // Example: bill bd_x, clientType 5, row 1, refPropKey f, field f.billno and method
        // setAdvEntryCellValue give bd_x$5$1$f$f.billno$setAdvEntryCellValue$$RefBill. Split on $,
        // this yields eight parts with RefBill at index 7, which routes the result in
        // closedCallBack.
        closeCallBack.setActionId(new StringBuilder(refEntityId).append("$").append(clientType).append("$").append(rowIndex)
            .append("$").append(refPropKey).append("$").append(fieldName).append("$")
            .append(clientMethodName).append("$").append("$").append(REF_BILL_CALLBACK_PREFIX)
            .toString());
        para.setCloseCallBack(closeCallBack);
        this.getView().showForm(para);
    }

    private ListShowParameter createListShowParameter(FilterField filterField, List<Object> selectedIds, BeforeFilterF7SelectEvent evt) {
        // Listeners run before the parameter exists, so whatever they set on the event (multi,
        // org, params, filters) shapes the list that is built below.
        for (BeforeFilterF7SelectListener l : this.beforeF7SelectListeners) {
            l.beforeF7Select(evt);
        }

        if(evt.isCancel()) {
            return null;
        }

        ListShowParameter para;
        if (evt.isMulti()) {
            para = CoreShowFormHelper.createShowListForm(evt.getRefEntityId(), true);
        } else {
            para = CoreShowFormHelper.createShowListForm(evt.getRefEntityId(), false);
        }
        para.setUseOrgId(evt.getUseOrgId());
        para.setCustomParams(evt.getCustomParams());

        // Org fields lock the org function only when one is configured, passing its id as
        // orgFuncId.
        if(filterField.getLatestParent() instanceof OrgProp){
            String orgFuncID = ((OrgProp) filterField.getLatestParent()).getOrgFunc();
            if(orgFuncID == null){
                para.setCustomParam("islockfunc", false);
            }
            else{
                para.setCustomParam("islockfunc", true);
                para.setCustomParam("orgFuncId", orgFuncID);
            }
        }
        if(!selectedIds.isEmpty()) {
            para.setSelectedRows(selectedIds.toArray(new Object[0]));
        }
        // The merged filters combine those from getQFilters with any that listeners added.
        para.getListFilterParameter().setQFilters(evt.getMergeQFilters());
        para.setF7ClickByFilter(true);
        Object showDisabledCheckbox = evt.getCustomParams().get("showDisabledCheckbox");
        // A listener can pass showDisabledCheckbox with the text false to turn F7ClickByFilter
        // back off.
        if(showDisabledCheckbox != null && "false".equals(showDisabledCheckbox.toString())) {
            // 可以被禁用的数据没有显示数据来，又响应F7Click
            para.setF7ClickByFilter(false);
        }
        para.setCustomParam("isFromFilterGrid", true);
        return para;
    }

    private FilterField getFilterField(MainEntityType mainType, String fieldName) {
        FilterField filterField = FilterField.create(mainType, fieldName);

        //如果普通字段为空，尝试找弹性域字段
        if (filterField == null){
            // Flex subfields are searched only when the plain lookup fails and flex expansion is
            // enabled.
            filterField = getFlexFilterField(fieldName, mainType);
        }
        if (filterField == null) {
            // The failure is reported to the entity tracer and then thrown. Callers never receive
            // null, so a stale field name in posted data aborts the whole request.
            KDBizException e = new KDBizException(BosErrorCode.fieldNotExist, mainType.getName(), String.format(
                ResManager.loadKDString("%1$s，错误代码: %2$s","AdvFilterGrid_1","bos-form-metadata",new Object[0]), fieldName, "FIELDNOTEXISTS000013"));
            Map<String, Object> tags = new HashMap<>(2);
            tags.put("fieldName", fieldName);
            tags.put("mainType", mainType);
            EntityTracer.throwException(SPAN_TYPE_NAME, "getFilterField", null, e, tags);
            throw e;
        }
        return filterField;
    }

    @Override
    @SdkInternal
    public void closedCallBack(ClosedCallBackEvent e) {
        String[] actionIds = e.getActionId().split("\\$");
        // Only action ids with at least eight parts and RefBill in the eighth go to the bill
        // handler; basedata ids split into five or six parts.
        if(actionIds.length > 7 && REF_BILL_CALLBACK_PREFIX.equalsIgnoreCase(actionIds[7])){
            closeCallBackForRefBill(e, actionIds);
        }
        else{
            closeCallBackForBaseData(e, actionIds);
        }
    }

    private void closeCallBackForBaseData(ClosedCallBackEvent e, String[] actionIds) {
        // A popup closed without a selection list as its return data, including null, leaves the
        // cell unchanged.
        if(!(e.getReturnData() instanceof ListSelectedRowCollection)) {
            return;
        }
        ListSelectedRowCollection rows = (ListSelectedRowCollection) e.getReturnData();

        if (rows == null) {
            return;
        }

        String entityId = actionIds[0];
        int clientType = Integer.valueOf(actionIds[1]);
        int rowIndex = Integer.valueOf(actionIds[2]);
        String fieldKey = actionIds[3];
        String fieldName = actionIds[4];
        String selfEntityNumber = null;

        // The entity number slot exists only when f7Click stored a non-empty number; otherwise the
        // field resolves against the main type.
        if (actionIds.length >= 6) {
            selfEntityNumber = actionIds[5];
        }
        MainEntityType dataEntityType;
        if (StringUtils.isEmpty(selfEntityNumber)) {
            dataEntityType = this.getMainEntityType();
        } else {
            dataEntityType= EntityMetadataCache.getDataEntityType(selfEntityNumber);
        }
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityId);
        SimpleBaseData simpleBaseData = SimpleBaseData.loadSimpleBaseDataWithPkToName((BasedataEntityType)entityType, rows, fieldKey, dataEntityType, fieldName);
        // Only the first selected id and name reach the cell, even from a multi-select list.
        this.sendBaseDataSetValueAction(this.getKey(), fieldName, this.getView(), rowIndex,
                simpleBaseData.getIds(), simpleBaseData.getValues());
    }

    private void closeCallBackForRefBill(ClosedCallBackEvent e, String[] actionIds) {
        if(!(e.getReturnData() instanceof ListSelectedRowCollection)) {
            return;
        }
        String entityId = actionIds[0];
        int clientType = Integer.valueOf(actionIds[1]);
        int rowIndex = Integer.valueOf(actionIds[2]);
        String fieldKey = actionIds[3];
        String fieldName = actionIds[4];
        String clientMethodName = actionIds[5];

        ListSelectedRowCollection rows = (ListSelectedRowCollection) e.getReturnData();
        if (rows == null) {
            return;
        }

        // 清除了数据
        if (rows.isClearFlag()) {
            this.sendBaseDataSetValueAction(this.getKey(), fieldName, this.getView(), rowIndex, new ArrayList<>(), new ArrayList<>());
            return;
        }
        BillEntityType billEntityType = (BillEntityType)EntityMetadataCache.getDataEntityType(entityId);
        // setCommonF7Value results are handed to MessageProxy. Every other method name is answered
        // here with setAdvEntryCellValue.
        if ("setCommonF7Value".equals(clientMethodName)) {
            MessageProxy.sendRefBillSetValueAction(this.getKey(),fieldKey, fieldName, billEntityType, rows, this.getView(), clientType, rowIndex, clientMethodName);
        } else {
            List<Object> pkValues = new ArrayList<>();
            if (!rows.isEmpty()) {
                for (ListSelectedRow row : rows) {
                    pkValues.add(row.getPrimaryKeyValue());
                }
            }

            Map<Object, DynamicObject> mapObjects = getModel().loadReferenceDataBatch(billEntityType,pkValues.toArray(new Object[]{}));
            List<String> ids = new ArrayList<>(10);
            for (DynamicObject entry : mapObjects.values()) {
                ids.add(entry.getPkValue().toString());
            }
            // The display comes from the field key on the bill; when the bill has no such
            // property, its bill number is used instead.
            IDataEntityProperty property = billEntityType.findProperty(fieldKey);
            if (property == null){
                property = billEntityType.getProperty(billEntityType.getBillNo());
            }
            List<Object> values = new ArrayList<>();
            if (property != null)
            {
                for (DynamicObject entry : mapObjects.values()) {
                    Object value = property.getValue(entry);
                    if (value != null) {
                        values.add(value.toString());
                    }
                }
            }
            // Ids and values follow the iteration of the loaded map, and only the first of each is
            // sent.
            this.sendBaseDataSetValueAction(this.getKey(), fieldName, this.getView(), rowIndex, ids, values);
        }
    }


    /**
     * 处理粘贴的行数据：基础资料类字段按名称或编码查找对应数据后回填到控件。
     * @param rowData row数据
     */
    public void setRowDataByNumber(List<Map<String,Object>> rowData) {
        Map<String,List<RowDataObject>> newColumnMap;
        // Any failure, including a KDBizException from an unknown field, is logged and replaced by
        // one generic paste error.
        try {
            newColumnMap = createRowDataObject(rowData);
            setRowDataHandler(newColumnMap);
        } catch (Exception e) {
            log.error("setRowDataByNumber error", e);
            throw new KDBizException(BosErrorCode.bOS, ResManager.loadKDString("粘贴失败，请联系管理员。",
                "AdvFilterGrid_0", "bos-form-metadata", new Object[0]));
        }
    }

    private Map<String,List<RowDataObject>> createRowDataObject(List<Map<String,Object>> rowData){
        // Each item carries entityId, k (field name), type, clientType and data as [rowIndex,
        // value] pairs. Insertion order keeps columns in paste order, and a repeated field name
        // replaces the earlier list.
        Map<String,List<RowDataObject>> newColumnMap = new LinkedHashMap<>(rowData.size());
        MainEntityType dataEntityType = this.getMainEntityType();
        for (Map<String, Object> item : rowData) {
            String entityId = (String) item.get("entityId");
            String fieldName = (String) item.get("k");
            String type = (String) item.get("type");
            int clientType = (int) item.get(KEY_CLIENTTYPE);

            List<List<Object>> valueList = (List<List<Object>>) item.get("data");
            List<RowDataObject> newValueList = new ArrayList<>(valueList.size());

            // 不管是分录还是主表
            for (List<Object> objectList : valueList) {
                int rowIndex = (int) objectList.get(0);
                Object val = objectList.get(1);
                boolean isF7Click = false;
                boolean isPkId = false;
                List<QFilter> qFilterList = null;
                // Basedata and org text is turned into a string, with null becoming empty, and
                // marked for lookup; other values are sent back unchanged.
                if (isBasedata(type)) {
                    val = val == null ? "" : val.toString();
                    isF7Click = true;
                }
                if (isF7Click){
                    FilterGridF7ClickEvent f7ClickEvent = new FilterGridF7ClickEvent(this, fieldName);
                    f7ClickEvent.setF7ClickArgs(entityId, "", clientType, rowIndex);
                    for(FilterGridF7ClickListener filterGridF7ClickConsumer : this.filterGridF7ClickListeners) {
                        filterGridF7ClickConsumer.filterGridF7Click(f7ClickEvent);
                    }
                    // A cancelled cell is dropped from the paste and never sent back to the
                    // client.
                    if(f7ClickEvent.isCancel()) {
                        continue;
                    }
                    MainEntityType fieldEntityType = dataEntityType;
                    if (StringUtils.isNotBlank(f7ClickEvent.getEntityNumber())) {
                        // An entity number set by a listener replaces the main entity type when
                        // the field is resolved, as in f7Click.
                        fieldEntityType = EntityMetadataCache.getDataEntityType(f7ClickEvent.getEntityNumber());
                    }

                    FilterField filterField = getFilterField(fieldEntityType, fieldName);
                    // Primary-key fields are looked up by name first and then by number; other
                    // fields only by number.
                    isPkId = filterField.getFieldProp() instanceof PKFieldProp;
                    // 单据F7引用不触发过滤前事件
                    if (filterField == null || !(filterField.getLatestParent() instanceof RefBillProp)) {
                        String compareTypeId = filterField.getDefaultCompareTypeId();
                        List<QFilter> qFilters = getQFilters(filterField, entityId);
                        BeforeFilterF7SelectEvent evt = createBeforeFilterF7SelectEvent(fieldName, compareTypeId, clientType, rowIndex, entityId, filterField, qFilters);
                        evt.setFilterGridEventType(FilterGridEventType.Click);
                        for (BeforeFilterF7SelectListener l : this.beforeF7SelectListeners) {
                            l.beforeF7Select(evt);
                        }
                        if(evt.isCancel()) {
                            continue;
                        }
                        // The listener-merged filters restrict the name and number queries to data
                        // the list form would have offered.
                        qFilterList = evt.getMergeQFilters();
                    }
                }

                RowDataObject rowDataObj = new RowDataObject(entityId, fieldName, rowIndex, val, clientType, isF7Click, isPkId, qFilterList);
                newValueList.add(rowDataObj);
            }
            newColumnMap.put(fieldName,newValueList);
        }
        return newColumnMap;
    }

    private Map<String, List<Tuple<Integer, Object>>> setRowDataHandler(Map<String, List<RowDataObject>> columnMap) {
        Map<String, List<Tuple<Integer, Object>>> retColumnMap = new LinkedHashMap<>(columnMap.size());
        List<Map<String, Object>> clientMetas = new ArrayList<>();
        for(Map.Entry<String, List<RowDataObject>> columnEntry : columnMap.entrySet()) {
            List<RowDataObject> rkValues = columnEntry.getValue();
            String key = columnEntry.getKey();
            // Every row in a column shares the first row's flags, entity and filters.
            if (rkValues.isEmpty()) {
                continue;
            }
            boolean isF7Click = rkValues.get(0).isF7Click();
            IDataEntityProperty prop = null;
            if (isF7Click) {
                BillEntityType dataEntityType = (BillEntityType) EntityMetadataCache.getDataEntityType(rkValues.get(0).getEntityId());
                DynamicObjectType masterType = getMasterType(dataEntityType);
                if (!masterType.getName().equals(dataEntityType.getName())) {
                    // The property is found by the key's last segment, in the master type when the
                    // entity has one, e.g. customer.number gives number.
                    prop = masterType.getProperty(key.substring(key.lastIndexOf(".") + 1));
                } else {
                    prop = dataEntityType.findProperty(key.substring(key.lastIndexOf(".") + 1));
                }
                // A column with no matching property is skipped entirely, so nothing is sent back
                // for its cells.
                if (prop == null){
                    // 找不到对应属性的字段不处理
                    continue;
                }
                boolean isPkId = rkValues.get(0).isPkId();
                List<QFilter> qFilterList = rkValues.get(0).getqFilterList();
                // For primary-key fields on basedata, names are tried first. Rows a name query
                // resolves are flagged loaded, and loadRowDataByNumber then looks up only the
                // rest.
                if (isPkId){
                    if(dataEntityType instanceof BasedataEntityType){
                        String searchKey = ((BasedataEntityType) dataEntityType).getSearchNumberKey();
                        String nameKey = ((BasedataEntityType) dataEntityType).getNameProperty();
                        IDataEntityProperty nameProp = dataEntityType.getProperties().get(nameKey);
                        //加载data by name
                        loadRowDataByName(dataEntityType, nameProp, rkValues, searchKey,qFilterList);
                        //加载 data by number
                        loadRowDataByNumber(dataEntityType, rkValues, searchKey,qFilterList);
                    }
                }else{
                    String searchKey = rkValues.get(0).getFieldName();
                    // With a master type the key keeps everything after the first dot, e.g.
                    // material.masterid.number gives masterid.number; otherwise only the last
                    // segment is kept.
                    if (!masterType.getName().equals(dataEntityType.getName())) {
                        searchKey = searchKey.substring(searchKey.indexOf(".") + 1);
                    }else{
                        searchKey = searchKey.substring(searchKey.lastIndexOf(".") + 1);
                    }
                    loadRowDataByNumber(dataEntityType, rkValues, searchKey,qFilterList);
                }
            }
            for (RowDataObject rowDataObject : rkValues) {
                Map<String, Object> clientMeta = new HashMap<>(10);
                clientMeta.put("k", rowDataObject.getFieldName());
                clientMeta.put("r", rowDataObject.getRowIndex());
                if (isF7Click) {
                    DynamicObject data = rowDataObject.getData();
                    List<Object> valueList = new ArrayList<>(2);
                    // 将取值失败的重新设置为空，避免粘贴时候显示number值，防止用户不仔细看重复粘贴或者保存
                    if(data != null && data.getPkValue() != null) {
                        valueList.add(data.getPkValue().toString());
                        valueList.add(rowDataObject.getRowData());
                    }else{
                        valueList.add("");
                        valueList.add("");
                    }
                    clientMeta.put("v", valueList);
                } else {
                    clientMeta.put("v", rowDataObject.getRowData());
                }
                clientMetas.add(clientMeta);
            }
        }
        // One batch for all pasted cells; this action is sent without duplicate removal.
        this.sendControlAction(this.key, ACTION_SETADVENTRYCELLVALUE, clientMetas);
        return retColumnMap;
    }


    private void sendBaseDataSetValueAction(String key, String fieldName, IFormView formView, int rowIndex, List<String> ids, List<Object> values) {
        List<Map<String, Object>> clientMetas = new ArrayList<>();
        Map<String, Object> clientMeta = new HashMap<>();
        clientMeta.put("k", fieldName);
        clientMeta.put("r", rowIndex);
        List<Object> valueList = new ArrayList<>();
        // 没有选中数据时清空单元格
        valueList.add(ids.isEmpty() ? "" : ids.get(0));
        valueList.add(values.isEmpty() ? "" : values.get(0));
        clientMeta.put("v", valueList);
        clientMetas.add(clientMeta);
        this.sendControlAction(key, ACTION_SETADVENTRYCELLVALUE, clientMetas);
    }

    private void loadRowDataByName(DynamicObjectType dynamicObjectType, IDataEntityProperty nameProp,List<RowDataObject> rowDataObjectList, String searchNumberKey,List<QFilter> qFilterList) {
        // The trace span only records inputs and is closed before any query runs. A JSON
        // formatting error is logged and does not stop the lookup.
        EntityTraceSpan span = EntityTracer.create("AdvFilterGrid", "loadRowDataByName");
        try {
            span.addTag("typeName", dynamicObjectType.getName());
            span.addTag("alias", dynamicObjectType.getAlias());
            span.addTag("searchKey", searchNumberKey);
            try {
                span.addLocaleTag("qFilterList", qFilterList);
                span.addTag("rowData", rowDataObjectList != null ? JSONUtils.toString(rowDataObjectList) : "null");
            }catch (IOException e){
                log.error("loadRowDataByName input rowDataObjectList format error:%s", e.getMessage());
            }
        } finally {
            if (span != null) {
                span.close();
            }
        }

        // Name lookup applies only when the name property is multilingual text; otherwise every
        // row is left for the number lookup.
        if (nameProp instanceof MuliLangTextProp && rowDataObjectList != null){
            Set<Object> nameList = new HashSet<>(rowDataObjectList.size());
            for (RowDataObject rowDataObject : rowDataObjectList){
                if (StringUtils.isNotBlank(rowDataObject.getRowData())){
                    nameList.add(rowDataObject.getRowData());
                }
            }

            if (nameList.isEmpty()){
                return;
            }

            //1、gather all the data
            Map<String, List<Object>> result = new HashMap<>(16);

            DynamicObjectType masterType = getMasterType(dynamicObjectType);
            String nameField = null;
            if (dynamicObjectType instanceof BasedataEntityType){
                // A type whose master is bd_material reads the name through the master id
                // property; other basedata use their own name property, and RefEntityType uses its
                // own.
                if (!masterType.getName().equals(dynamicObjectType.getName()) && "bd_material".equals(masterType.getName())) {
                    nameField = ((BasedataEntityType)dynamicObjectType).getMasteridPropName() + "." + ((BasedataEntityType)masterType).getNameProperty();
                }else{
                    nameField=((BasedataEntityType)dynamicObjectType).getNameProperty();
                }
            }else if (dynamicObjectType instanceof RefEntityType){
                nameField=((RefEntityType)dynamicObjectType).getNameProperty();
            }
            if (StringUtils.isEmpty(nameField)){
                return;
            }

            List<QFilter> filters = new ArrayList<>(4);
            filters.add(new QFilter(nameField, "in", nameList.toArray()));
            if (qFilterList != null && !qFilterList.isEmpty()){
                filters.addAll(qFilterList);
            }

            ORM orm = ORM.create();
            // Queries id and name for all pasted names at once. Ids are grouped by name, so a name
            // shared by two records collects two ids.
            try (DataSet ds = orm.queryDataSet("queryByName", dynamicObjectType.getName(), "id," + nameField, filters.toArray(new QFilter[0]), null, -1, WithEntityEntryDistinctable.get())){
                ds.forEach(row -> {
                    Object id = row.get(0);
                    String name = row.getString(1);

                    if (result.containsKey(name)){
                        result.get(name).add(id);
                    }else{
                        List<Object> list = new ArrayList<>();
                        list.add(id);

                        result.put(name, list);
                    }
                });
            }

            //2、filter out data of name insufficient
            if (result.isEmpty()){
                return;
            }
            // Every row whose name exists is marked loaded and has its number cleared, even if the
            // name is ambiguous. Such rows are then skipped by the number lookup.
            for (RowDataObject rowDataObject : rowDataObjectList){
                String name = rowDataObject.getRowData().toString();
                if(result.containsKey(name)){
                    rowDataObject.setLoaded(true);
                    rowDataObject.setNumber("");
                }
            }

            //这里id有重复的视为没有找到
            Map<String, Object> nameIdMap = new HashMap<>(16);
            // A name matching two records is dropped here, so its row stays loaded but without
            // data, and the client receives an empty cell.
            for (Map.Entry<String, List<Object>> entry : result.entrySet()){
                if (entry.getValue().size() == 1){
                    nameIdMap.put(entry.getKey(), entry.getValue().get(0));
                }
            }

            if (nameIdMap.isEmpty()){
                return;
            }

            //3、get number of the valid data
            Map<Object, DynamicObject> idObjectMap = BusinessDataReader.loadFromCache(nameIdMap.values().toArray(), dynamicObjectType);

            // A two-part key such as masterid.number reads number from the master object; a
            // single-part key reads it directly. A row gets its data only when that number is
            // present.
            String[] keyArr = searchNumberKey.split("\\.");
            String masterKey = keyArr[0];
            String numberKey = keyArr.length == 2 ? keyArr[1] : keyArr[0];

            for (RowDataObject rowDataObject : rowDataObjectList) {
                String name = rowDataObject.getRowData().toString();
                if (nameIdMap.containsKey(name) && idObjectMap.containsKey(nameIdMap.get(name))){
                    DynamicObject dynamicObject = idObjectMap.get(nameIdMap.get(name));
                    if (keyArr.length == 2) {
                        if (dynamicObject.containsProperty(masterKey) && dynamicObject.get(masterKey) != null) {
                            DynamicObject masterData = (DynamicObject) dynamicObject.get(masterKey);
                            if (masterData.containsProperty(numberKey) && masterData.get(numberKey) != null) {
                                rowDataObject.setNumber(masterData.get(numberKey));
                                rowDataObject.setData(dynamicObject);
                            }
                        }
                    } else {
                        if (dynamicObject.containsProperty(numberKey) && dynamicObject.get(numberKey) != null) {
                            rowDataObject.setNumber(dynamicObject.get(numberKey));
                            rowDataObject.setData(dynamicObject);
                        }
                    }

                }
            }
        }

    }

    private void loadRowDataByNumber(DynamicObjectType dataEntityType, List<RowDataObject> rowDataObjectList, String searchNumberKey,List<QFilter> qFilterList) {
        EntityTraceSpan span = EntityTracer.create("AdvFilterGrid", "loadRowDataByNumber");
        try {
            span.addTag("typeName", dataEntityType.getName());
            span.addTag("alias", dataEntityType.getAlias());
            span.addTag("searchKey", searchNumberKey);
            try {
                span.addLocaleTag("qFilterList", qFilterList);
                span.addTag("rowData", rowDataObjectList != null ? JSONUtils.toString(rowDataObjectList) : "null");
            }catch (IOException e){
                log.error("loadRowDataByNumber input rowDataObjectList format error:%s", e.getMessage());
            }
        } finally {
            if (span != null) {
                span.close();
            }
        }
        if (rowDataObjectList == null){
            return;
        }
        // Only rows not resolved by name are searched, and the distinct numbers go into one
        // in-query together with the listener filters.
        Set<Object> numberList = new HashSet<>(rowDataObjectList.size());
        for (RowDataObject rowDataObject : rowDataObjectList){
            if(!rowDataObject.getLoaded()){
                numberList.add(rowDataObject.getNumber());
            }
        }
        if (numberList.isEmpty()){
            return;
        }
        List<QFilter> filters = new ArrayList<>(4);
        filters.add(new QFilter(searchNumberKey, "in", numberList));
        if (null != qFilterList && !qFilterList.isEmpty()){
            filters.addAll(qFilterList);
        }
        Map<Object, DynamicObject> data = getModel().loadReferenceDataBatch(dataEntityType, filters);
        Map<Object, List<DynamicObject>> numberDatas = new HashMap<>(data.size());
        if (null != data) {
            for (DynamicObject dynamicObject : data.values()) {
                String number = null;
                try {
                    if (StringUtils.isNotBlank(dynamicObject.get(searchNumberKey)))
                        number = dynamicObject.getString(searchNumberKey);
                } finally {
                    // 按完整路径取不到编码时，再按最后一段属性名取值
                    if (StringUtils.isBlank(number)) {
                        // When the full key gives nothing, the last segment is tried, so
                        // masterid.number falls back to number on the loaded object.
                        String[] keyArr = searchNumberKey.split("\\.");
                        String numberKey = keyArr.length == 2 ? keyArr[1] : keyArr[0];
                        if(dynamicObject.containsProperty(numberKey)) {
                            if(StringUtils.isNotBlank(dynamicObject.get(numberKey))) {
                                number = dynamicObject.getString(numberKey);
                            }
                        }
                    }
                }
                if (StringUtils.isNotBlank(number)) {
                    List<DynamicObject> list = numberDatas.get(number);
                    if (list == null) {
                        list = new ArrayList<>(10);
                        numberDatas.put(number, list);
                    }
                    list.add(dynamicObject);
                }
            }
        }

        // A number with no match is cleared. One match sets the data, while two or more matches
        // mark the row loaded with no data. In both unresolved cases the client receives an empty
        // cell.
        for (RowDataObject rowDataObject : rowDataObjectList){
            if (rowDataObject.getLoaded()){
                continue;
            }
            Object number = rowDataObject.getNumber();
            if (StringUtils.isNotBlank(number)){
                if (!numberDatas.containsKey(number)){
                    rowDataObject.setNumber("");
                }else{
                    rowDataObject.setLoaded(true);
                    List<DynamicObject> dynamicObjects = numberDatas.get(number);
                    if (null != dynamicObjects && dynamicObjects.size() == 1){
                        rowDataObject.setData(dynamicObjects.get(0));
                    }else{
                        rowDataObject.setNumber("");
                    }
                }
            }
        }
    }

    private DynamicObjectType getMasterType(DynamicObjectType dynamicObjectType) {
        if (dynamicObjectType instanceof BasedataEntityType){
            BasedataEntityType dt = (BasedataEntityType) dynamicObjectType;
            // Only masteridType 2 with a MasterBasedataProp as master id gives a separate master
            // type; every other type is its own master.
            if ((StringUtils.isNotBlank(dt.getMasteridPropName())) && ((dt.getMasteridType() == 2))){
                IDataEntityProperty masterIdProp = dt.findProperty(dt.getMasteridPropName());
                if (masterIdProp instanceof MasterBasedataProp){
                    return (RefEntityType) ((MasterBasedataProp)masterIdProp).getComplexType();
                }
            }
        }
        return dynamicObjectType;
    }

    private FilterField getFlexFilterField(String fieldName, MainEntityType dataEntityType){
        // Flex subfields are considered only when expansion is enabled. The name must match a
        // generated extended field exactly, case included.
        if(getAdvFilterGridParameter().isFlexFieldNeedExpand()) {

            Set<String> supportFlexFields = getSupportFlexFields(dataEntityType);
            for (String flexField : supportFlexFields) {
                IDataEntityProperty property = dataEntityType.findProperty(flexField);
                CreateExtendFilterFieldsResult createExtendFilterFieldsResult = ((FlexProp) property).createExtendFilterFields(dataEntityType, getAdvFilterGridParameter().isFlexNeedNumberName());
                List<FilterField> filterFields = createExtendFilterFieldsResult.getFilterFields();
                for (FilterField field : filterFields){
                    if (field.getFieldName().equals(fieldName)){
                        return field;
                    }
                }
            }
        }
        return null;
    }

    private Set<String> getSupportFlexFields(DynamicObjectType type) {
        Set<String> flexKeySet = new HashSet<>(16);
        getAllFlexFields(type, flexKeySet);
        // Configured flex keys narrow the set to those that actually exist on the type; null or
        // empty settings keep every flex field found.
        Set<String> flexFields = getAdvFilterGridParameter().getFlexFields();
        if(flexFields != null && flexFields.size()>0) {
            Set<String> configuredFlexKeys = new HashSet<>(16);
            for (String flexField : flexFields) {
                if (flexKeySet.contains(flexField)) {
                    configuredFlexKeys.add(flexField);
                }
            }
            return configuredFlexKeys;
        }
        return flexKeySet;
    }

    private void getAllFlexFields(DynamicObjectType type, Set<String> flexKeySet) {
        for (IDataEntityProperty prop : type.getProperties()) {
            if (prop instanceof EntryProp && ((EntryProp) prop).getItemType() instanceof EntityType) {
                // Recurses into entry entities, so flex fields of entry rows are collected under
                // their own property names.
                getAllFlexFields(((EntityType)((EntryProp)prop).getItemType()), flexKeySet);
            } else if (prop instanceof FlexProp) {
                flexKeySet.add(prop.getName());
            }
        }
    }

    private void sendControlAction(String key, String methodName, Object parameters) {
        this.sendControlAction(key, methodName, parameters, false);
    }

    private void sendControlAction(String key, String methodName, Object parameters, boolean isRemoveDuplicates) {
        if(isRemoveDuplicates) {
            // Removal matches on this control's key and the method name, not on the key argument,
            // so only this control's own pending calls are removed.
            clientViewProxy.removeInvokeControlMethod(parameter -> getKey().equals(parameter.getkey()) && methodName.equals(parameter.getmethodname()));
        }
        clientViewProxy.invokeControlMethod(key, methodName, parameters);
    }

    private boolean isBasedata(String clientType) {
        // Only basedata and org client types count as basedata, for editors, posted cells and
        // pasting alike.
        if(!"basedata".equals(clientType) && !"org".equals(clientType)){
            return false;
        }
        return true;
    }
    private boolean notSupportClientType(String clientType){
        return "richtext".equals(clientType) ||
                "signature".equals(clientType) ||
                "admindivision".equals(clientType) ||
                "flex".equals(clientType) ;
    }

    /**
     * One pasted cell. number starts as the pasted text and is cleared when a lookup fails or is
     * ambiguous. loaded marks rows resolved by name or number, and data holds the single matching
     * object.
     */
    static class RowDataObject {
        private String entityId;
        private String fieldName;
        private Integer rowIndex;
        private Object rowData;
        private Object number;
        private Boolean loaded;

        private DynamicObject data;

        private int clientType;

        private boolean isF7Click;

        private boolean isPkId;
        private List<QFilter> qFilterList;

        public RowDataObject(String entityId, String fieldName, Integer rowIndex, Object rowData, int clientType, boolean isF7Click, boolean isPkId, List<QFilter> qFilterList){
            this.entityId =  entityId;
            this.fieldName = fieldName;
            this.rowIndex = rowIndex;
            this.rowData = rowData;
            // Starting number equal to the raw text lets loadRowDataByNumber search rows that the
            // name lookup did not resolve.
            this.number = this.rowData;
            this.loaded = false;
            this.clientType = clientType;
            this.isF7Click = isF7Click;
            this.isPkId = isPkId;
            this.qFilterList = qFilterList;
        }

        public Integer getRowIndex() {
            return rowIndex;
        }

        public void setRowIndex(Integer rowIndex) {
            this.rowIndex = rowIndex;
        }

        public Object getRowData() {
            return rowData;
        }

        public void setRowData(Object rowData) {
            this.rowData = rowData;
        }

        public Boolean getLoaded() {
            return loaded;
        }

        public void setLoaded(Boolean loaded) {
            this.loaded = loaded;
        }

        public DynamicObject getData() {
            return data;
        }

        public void setData(DynamicObject data) {
            this.data = data;
        }

        public String getEntityId() {
            return entityId;
        }

        public void setEntityId(String entityId) {
            this.entityId = entityId;
        }

        public int getClientType() {
            return clientType;
        }

        public void setClientType(int clientType) {
            this.clientType = clientType;
        }
        public String getFieldName() {
            return fieldName;
        }

        public void setFieldName(String fieldName) {
            this.fieldName = fieldName;
        }

        public boolean isF7Click() {
            return isF7Click;
        }

        public void setF7Click(boolean f7Click) {
            isF7Click = f7Click;
        }

        public boolean isPkId() {
            return isPkId;
        }

        public void setPkId(boolean pkId) {
            isPkId = pkId;
        }

        public Object getNumber() {
            return number;
        }

        public void setNumber(Object number) {
            this.number = number;
        }

        public List<QFilter> getqFilterList() {
            return qFilterList;
        }

        public void setqFilterList(List<QFilter> qFilterList) {
            this.qFilterList = qFilterList;
        }
    }

    /**
     * 控件的一些高级设置
     */
    public static class AdvFilterGridParameter {
        /**
         * 是否需要展开弹性域,默认为否
         */
        private boolean isFlexFieldNeedExpand;
        /**
         * 是否需要弹性域的编码名称
         */
        private boolean isFlexNeedNumberName;

        /**
         * 是否需要别名为空的字段属性
         */
        private boolean isNeedAliasEmptyFieldProp;

        /**
         * 需要被展开的弹性域Key,默认所有都展开
         */
        private Set<String> flexFields = new HashSet<>(16);


        public boolean isFlexFieldNeedExpand() {
            return isFlexFieldNeedExpand;
        }

        /**
         * 是否需要展开弹性域,默认为否
         * @param flexFieldNeedExpand
         */
        public void setFlexFieldNeedExpand(boolean flexFieldNeedExpand) {
            isFlexFieldNeedExpand = flexFieldNeedExpand;
        }

        public boolean isFlexNeedNumberName() {
            return isFlexNeedNumberName;
        }

        public void setFlexNeedNumberName(boolean flexNeedNumberName) {
            isFlexNeedNumberName = flexNeedNumberName;
        }

        public Set<String> getFlexFields() {
            return flexFields;
        }

        /**
         * 需要被展开的弹性域,默认所有都展开
         * @param flexFields
         */
        public void setFlexFields(Set<String> flexFields) {
            // Null or an empty set means every flex field found on the entity is expanded.
            this.flexFields = flexFields;
        }

        public boolean isNeedAliasEmptyFieldProp() {
            return isNeedAliasEmptyFieldProp;
        }

        public void setNeedAliasEmptyFieldProp(boolean needAliasEmptyFieldProp) {
            isNeedAliasEmptyFieldProp = needAliasEmptyFieldProp;
        }
    }


}
