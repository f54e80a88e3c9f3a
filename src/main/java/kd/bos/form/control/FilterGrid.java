/*
 * Builds and keeps a list filter-condition control whose state lives in the page cache under keys
 * that start with the control key, so each request can rebuild it. Client postbacks arrive in
 * postBack. They are decoded and stored raw, then turned into a FilterGridState of SimpleFilterRow
 * entries; rows that have no value are dropped when their compare type needs input. F7 clicks and
 * lookups resolve a FilterField against the main entity type, or against an entity number a
 * listener supplies. They then fire before-select listeners and open a list form whose close
 * callback carries its context in a "$"-joined action id. closedCallBack splits that id to route
 * the result to a text, base-data or referenced-bill handler, and each handler pushes values back
 * to the client.
 */
package kd.bos.form.control;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.decode.DecodeHandlerFactory;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterUtil;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.PermissionFilterUtil;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BillTypeProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.CreateExtendFilterFieldsResult;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MasterBasedataProp;
import kd.bos.entity.property.OrgProp;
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
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageProxy;
import kd.bos.form.ShowType;
import kd.bos.form.SimpleBaseData;
import kd.bos.form.StyleCss;
import kd.bos.form.container.Container;
import kd.bos.form.control.events.FilterGridF7ClickEvent;
import kd.bos.form.control.events.FilterGridF7ClickListener;
import kd.bos.form.control.events.FilterGridF7CloseCallBackEvent;
import kd.bos.form.control.events.FilterGridF7CloseCallBackListener;
import kd.bos.form.control.events.FilterGridUpdateEvent;
import kd.bos.form.control.events.FilterGridUpdateListener;
import kd.bos.form.control.events.FilterGridValueClickEvent;
import kd.bos.form.control.events.FilterGridValueClickListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.form.field.events.FilterGridEventType;
import kd.bos.list.ListShowParameter;
import kd.bos.list.SelectedRowCondition;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.InteTimeZone;
import kd.bos.service.KDDateUtils;
import kd.bos.utils.StringCompressUtil;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

import org.jetbrains.annotations.NotNull;

/**
 * 查询条件选择控件，适用列表。
 * <p>
 * 查询条件选择控件布局类似查询过滤方案。继承自Container。
 * <p>
 * 使用说明：
 * <p>
 * <p>
 * 
 * 获取查询过滤条件：建议调用getFilterGridState方法
 * <p>
 * 设置过滤字段：建议调用setFilterColumns方法
 * <p>
 * 控件切换实体：建议调用setEntityNumber方法
 */
@KSObject
@SdkPublic
public class FilterGrid extends Container implements ICloseCallBack {
	/**
	 * Used only by compress and decompress, to log the cause of an IO failure before it is
	 * rethrown as a KDBizException.
	 */
	private static final Log log = LogFactory.getLog(FilterGrid.class);
	private static final String VALUE = "value";
	/**
	 * Column metadata sent to the client. Null means it has not been loaded in this request yet;
	 * getFilterColumns and setFilterMetaData fill it from the page cache, or from the entity when
	 * the cache is empty.
	 */
	private List<Map<String, Object>> filterColumns;
	/**
	 * Sent next to filterColumns under "fieldColumns" in setFilterMetaData. It is never cached, so
	 * it lasts only as long as this instance.
	 */
	private List<Map<String, Object>> fieldColumns = new ArrayList<>();
	/**
	 * Whitelist applied by setFilterColumns. When it is empty, every column is kept.
	 */
	private List<String> filterFieldKeys = new ArrayList<>();
	private static final String CONSTANT_FILTER_COLUMNS = "filterColumns";
	private static final String FIELD_NAME = "fieldName";
	/**
	 * Resolved entity type, cached for this instance. setEntityNumber sets it back to null so that
	 * getMainEntityType resolves it again.
	 */
	private MainEntityType mainEntityType;
	private String entityNumber;
	/**
	 * Condition built by the last postBack, holding only rows that have usable values. When it is
	 * null it is rebuilt from the "_fc" cache entry.
	 */
	private FilterGridState filterGridState;
	/**
	 * Suffix of the page-cache key for the raw client rows; getPostDataKey joins it to the control
	 * key with "_".
	 */
	private static final String POSTDATACACHEKEY = "pd";
	private static final String FILTERCONDITIONKEY = "fc";
	/**
	 * In-memory copy of the raw client rows. Null means the cache has not been read yet.
	 */
	private List<Map<String, Object>> postData = null;
	/**
	 * Passed to FlexProp.createExtendFilterFields when the extended flex filter fields are built.
	 */
	private boolean isFlexNeedNumberName;
	/**
	 * Eighth segment of referenced-bill action ids; closedCallBack checks for it to tell those
	 * callbacks apart from base-data ones.
	 */
	private static final String REF_BILL_CALLBACK_PREFIX = "RefBill";
	/**
	 * Span type given to EntityTracer when a field lookup fails.
	 */
	private static final String SPAN_TYPE_FILTERGRID = "FilterGrid";

	public void setFlexNeedNumberName(boolean isFlexNeedNumberName) {
		this.isFlexNeedNumberName = isFlexNeedNumberName;
	}

	/**
	 * Each cache key is prefixed with the control key, so two FilterGrid controls on one page do
	 * not share postback data. For a key "filtergridap" this gives "filtergridap_pd".
	 */
	private String getPostDataKey() {
		return new StringBuilder().append(getKey()).append("_").append(POSTDATACACHEKEY).toString();
	}

	/**
	 * Gives "<key>_fc", the entry that holds the JSON of the last saved FilterCondition.
	 */
	private String getFilterConditionKey() {
		return new StringBuilder().append(getKey()).append("_").append(FILTERCONDITIONKEY).toString();
	}

	/**
	 * Gives "<key>_filterColumns", the entry that holds the compressed JSON of the column
	 * metadata.
	 */
	private String getFilterColumnsKey() {
		return new StringBuilder().append(getKey()).append("_").append(CONSTANT_FILTER_COLUMNS).toString();
	}

	/**
	 * 获取处理之前前端回传的数据。
	 * 
	 * @return 回传数据。
	 */
	@SdkInternal
	public List<Map<String, Object>> getPostData() {
		// Returns the live cached list, so a caller that changes it also changes the rows that
		// visitSimpleFilterRow and createListShowParameter read later in this request.
		return loadPostDataCache();
	}

	/**
	 * Looks in order at the in-memory field, then the cached JSON, then an empty list, so it never
	 * returns null. The empty fallback is kept in the field but is not written to the cache.
	 */
	private List<Map<String, Object>> loadPostDataCache() {
		IPageCache pageCache = view.getService(IPageCache.class);
		if (postData == null && pageCache.get(getPostDataKey()) != null) {
			postData = SerializationUtils.fromJsonStringToList(pageCache.get(getPostDataKey()), Map.class);
		}
		if (postData == null) {
			postData = new ArrayList<Map<String, Object>>();
		}
		return postData;
	}

	/**
	 * The field is assigned before checkValueSize is consulted. When that check returns false, the
	 * in-memory list is still replaced but the cache keeps its previous JSON. A null list is
	 * stored as a null string.
	 */
	private void savePostData(List<Map<String, Object>> postData) {
		this.postData = postData;
		String postDataStr = postData == null ? null : SerializationUtils.toJsonString(postData);

		if (!checkValueSize(postDataStr)) {
			return;
		}
		IPageCache pageCache = view.getService(IPageCache.class);
		pageCache.put(getPostDataKey(), postDataStr);
	}

	/**
	 * Wraps the cached condition in a new state that carries the current control key. Without a
	 * cache entry it falls back to an empty FilterCondition, so callers never receive null.
	 */
	private FilterGridState loadFilterGridState() {
		IPageCache pageCache = view.getService(IPageCache.class);
		if (filterGridState == null && pageCache.get(getFilterConditionKey()) != null) {
			FilterCondition filterCondition = SerializationUtils
					.fromJsonString(pageCache.get(getFilterConditionKey()), FilterCondition.class);
			filterGridState = new FilterGridState(getKey(), filterCondition);
		}
		if (filterGridState == null) {
			filterGridState = new FilterGridState(getKey(), new FilterCondition());
		}
		return filterGridState;
	}

	/**
	 * Only the condition is serialized; the key is supplied again from getKey when the state is
	 * loaded.
	 */
	private void saveFilterGridState(FilterCondition filterCondition) {
		IPageCache pageCache = view.getService(IPageCache.class);
		pageCache.put(getFilterConditionKey(), SerializationUtils.toJsonString(filterCondition));
	}

	/**
	 * Fired in createListShowParameter after the current row's selected values are collected. Any
	 * listener can cancel the event, and then no list form is opened.
	 */
	java.util.List<BeforeFilterF7SelectListener> beforeF7SelectListeners = new ArrayList<>();

	/**
	 * 获取BeforeFilterF7SelectEvent事件监听器
	 * 
	 * @return beforeF7SelectListeners
	 */
	public java.util.List<BeforeFilterF7SelectListener> getBeforeF7SelectListeners() {
		return beforeF7SelectListeners;
	}

	/**
	 * 设置BeforeFilterF7SelectEvent事件监听器
	 * 
	 * @param beforeF7SelectListeners
	 *            事件监听器列表
	 */
	public void setBeforeF7SelectListeners(java.util.List<BeforeFilterF7SelectListener> beforeF7SelectListeners) {
		this.beforeF7SelectListeners = beforeF7SelectListeners;
	}

	/**
	 * 增加 BeforeFilterF7SelectEvent事件监听。
	 * 
	 * @param listener
	 *            监听器
	 */
	public void addBeforeF7SelectListener(BeforeFilterF7SelectListener listener) {
		beforeF7SelectListeners.add(listener);
	}

	/**
	 * Fired for every row in convertPostDataToFilterCondition and once in f7Click. Listeners may
	 * name the entity that owns the field, or cancel.
	 */
	java.util.List<FilterGridF7ClickListener> filterGridF7ClickListeners = new ArrayList<>();

	/**
	 * 获取FilterGridF7ClickEvent事件监听器
	 * 
	 * @return filterGridF7ClickListeners
	 */
	public java.util.List<FilterGridF7ClickListener> getFilterGridF7ClickEvents() {
		return filterGridF7ClickListeners;
	}

	/**
	 * 设置FilterGridF7ClickEvent事件监听器
	 * 
	 * @param filterGridF7ClickListeners
	 *            控件F7Click事件监听器列表
	 */
	public void setFilterGridF7ClickEvents(java.util.List<FilterGridF7ClickListener> filterGridF7ClickListeners) {
		this.filterGridF7ClickListeners = filterGridF7ClickListeners;
	}

	/**
	 * 增加 FilterGridF7ClickEvent事件监听。
	 * 
	 * @param listener
	 *            监听器
	 */
	public void addFilterGridF7ClickEvents(FilterGridF7ClickListener listener) {
		filterGridF7ClickListeners.add(listener);
	}

	/**
	 * Run by filterGridValueClick in the order they were added.
	 */
	java.util.List<FilterGridValueClickListener> filterGridValueClickListeners = new ArrayList<>(10);

	/**
	 * 增加 FilterGridValueClickEvent事件监听。
	 * 
	 * @param listener
	 *            监听器
	 */
	public void addFilterGridValueClickListener(FilterGridValueClickListener listener) {
		filterGridValueClickListeners.add(listener);
	}

	/**
	 * 触发FilterGridValue文本控件点击事件
	 * 
	 * @param row
	 *            行号
	 */
	@KSMethod
	public void filterGridValueClick(int row) {
		// The event carries only this control and the row index. What the row holds has to be read
		// through getItemValue or getPostData.
		FilterGridValueClickEvent event = new FilterGridValueClickEvent(this, row);
		for (FilterGridValueClickListener filterGridValueClickListener : filterGridValueClickListeners) {
			filterGridValueClickListener.filterGridValueClick(event);
		}
	}

	/**
	 * Run by closeCallBackForBaseData before any value is sent. If a listener cancels, the values
	 * that listener supplies are sent to the client instead of the loaded base data.
	 */
	List<FilterGridF7CloseCallBackListener> filterGridF7CloseCallBackListeners = new ArrayList<>();

	/**
	 * 获取FilterGridF7返回事件监听器
	 * 
	 * @return filterGridF7CloseCallBackListener
	 */
	public java.util.List<FilterGridF7CloseCallBackListener> getFilterGridF7CloseCallBackListeners() {
		return filterGridF7CloseCallBackListeners;
	}

	/**
	 * 设置FilterGridF7返回事件监听器
	 * 
	 * @param filterGridF7CloseCallBackListeners
	 *            filterGridF7返回事件监听列表
	 */
	public void setFilterGridF7CloseCallBackListeners(
			java.util.List<FilterGridF7CloseCallBackListener> filterGridF7CloseCallBackListeners) {
		this.filterGridF7CloseCallBackListeners = filterGridF7CloseCallBackListeners;
	}

	/**
	 * 增加 FilterGridF7返回事件监听。
	 * 
	 * @param listener
	 *            监听器
	 */
	public void addFilterGridF7CloseCallBackListeners(FilterGridF7CloseCallBackListener listener) {
		filterGridF7CloseCallBackListeners.add(listener);
	}

	/**
	 * 获取实体编号，如果有缓存，则取缓存
	 * 
	 * @return 实体编号
	 */
	public String getEntityNumber() {
		// The key looks like "filtergridap_prop_entityNumber". A cached value overrides the field,
		// so a number set in an earlier request still wins here.
		String cacheKey = String.format("%s_%s_%s", new Object[] { this.getKey(), "prop", "entityNumber" });
		IPageCache pageCache = this.getView().getService(IPageCache.class);
		if (pageCache.get(cacheKey) != null) {
			entityNumber = pageCache.get(cacheKey);
		}
		return entityNumber;
	}

	/**
	 * 设置实体编号，此属性优先级高于view view的初始化与model加载时机为view -> model -> control,
	 * 因此当预置控件绑定的实体变化时需要手动设置control绑定实体编码
	 * 
	 * @param entityNumber
	 *            实体编号
	 */
	@KSMethod
	public void setEntityNumber(String entityNumber) {
		String currentEntityNumber = getEntityNumber();
		// A non-blank number that equals the current one, ignoring case, returns early and keeps
		// the cached state. A blank number is always written and clears the state, after which
		// getMainEntityType falls back to the view model's type.
		if (!StringUtils.isBlank(entityNumber) && entityNumber.equalsIgnoreCase(currentEntityNumber)) {
			return;
		}
		String cacheKey = String.format("%s_%s_%s", new Object[] { this.getKey(), "prop", "entityNumber" });
		IPageCache pageCache = this.getView().getService(IPageCache.class);
		pageCache.put(cacheKey, entityNumber);
		// The columns, raw rows and condition were built for the previous entity, and field
		// lookups against the new type would fail on them. Only the cached copies are removed; the
		// in-memory filterColumns, postData and filterGridState fields of this instance keep their
		// values.
		this.mainEntityType = null;
		pageCache.remove(getFilterColumnsKey());
		pageCache.remove(getPostDataKey());
		pageCache.remove(getFilterConditionKey());
	}

	/**
	 * Gives "<key>_fieldCompareTypeMapKey", the entry for the custom compare types of each field.
	 */
	private String getFieldCompareTypeMapKey() {
		return getKey() + "_" + "fieldCompareTypeMapKey";
	}

	/**
	 * Extra compare types per filter field name. FilterBuilder.getCompareType consults this map
	 * when postBack decides whether a row needs input.
	 */
	private Map<String, java.util.List<CompareType>> fieldCompareTypeMap;

	@SdkInternal
	Map<String, java.util.List<CompareType>> getFieldCompareTypeMap() {
		if (this.fieldCompareTypeMap != null) {
			return this.fieldCompareTypeMap;
		}
		IPageCache pageCache = getView().getService(IPageCache.class);
		String fieldCompareTypeMapStr = pageCache.get(getFieldCompareTypeMapKey());
		if (StringUtils.isNotBlank(fieldCompareTypeMapStr)) {
			FilterCompareTypeList filterCompareTypeList = SerializationUtils
					.fromJsonString(fieldCompareTypeMapStr, FilterCompareTypeList.class);
			this.fieldCompareTypeMap = filterCompareTypeList.toFieldCompareTypeMap();
		}
		return this.fieldCompareTypeMap;
	}

	@SdkInternal
	private void setFieldCompareTypeMap(Map<String, java.util.List<CompareType>> fieldCompareTypeMap) {
		this.fieldCompareTypeMap = fieldCompareTypeMap;
		FilterCompareTypeList filterCompareTypeList = FilterCompareTypeList.create(fieldCompareTypeMap);
		IPageCache pageCache = getView().getService(IPageCache.class);
		pageCache.put(getFieldCompareTypeMapKey(), SerializationUtils.toJsonString(filterCompareTypeList));
	}

	/**
	 * 添加自定义CompareType
	 * 
	 * @param fieldName
	 *            增加自定义CompareType的字段标识，对应FilterColumn标识
	 * @param compareType
	 *            可选的CompareType
	 */
	public void addCustomCompareTypes(String fieldName, CompareType compareType) {
		addCustomCompareTypes(fieldName, Collections.singletonList(compareType));
	}

	/**
	 * Keys of properties to search for extended flex filter fields. getFlexFilterField skips any
	 * key whose property is not a FlexProp.
	 */
	private Set<String> flexFields = new HashSet<>(16);

	/**
	 * 添加需要生成扩展过滤字段的弹性域属性
	 * 
	 * @param flexField
	 *            FilterGrid中的属性字段标识
	 */
	public void addFlexField(String flexField) {
		flexFields.add(flexField);
	}

	/**
	 * 添加自定义CompareType
	 * 
	 * @param fieldName
	 *            字段标识
	 * @param compareTypes
	 *            可选的CompareType列表
	 */
	public void addCustomCompareTypes(String fieldName, java.util.List<CompareType> compareTypes) {
		// Types are appended to the field's existing list, and duplicates are not removed. Adding
		// [A] and then [A, B] for one field gives [A, A, B]. The whole map is then cached again.
		Map<String, java.util.List<CompareType>> compareTypeMap = getFieldCompareTypeMap();
		if (compareTypeMap == null) {
			compareTypeMap = new HashMap<>(1);
			compareTypeMap.put(fieldName, new ArrayList<>(compareTypes));
		} else {
			java.util.List<CompareType> existingCompareTypes = compareTypeMap.get(fieldName);
			if (existingCompareTypes == null) {
				existingCompareTypes = new ArrayList<>(10);
			}
			existingCompareTypes.addAll(compareTypes);
			compareTypeMap.put(fieldName, existingCompareTypes);
		}
		setFieldCompareTypeMap(compareTypeMap);
	}

	/**
	 * 设置MainEntityType。
	 * 
	 * @param mainEntityType
	 *            实体元数据
	 */
	public void setMainEntityType(MainEntityType mainEntityType) {
		this.mainEntityType = mainEntityType;
	}

	/**
	 * Resolution order is an instance set earlier, then the cached entity number through the
	 * metadata cache, then the view model's own data entity type. The result is kept for later
	 * calls.
	 */
	private MainEntityType getMainEntityType() {
		if (this.mainEntityType == null && StringUtils.isNotBlank(getEntityNumber())) {
			this.mainEntityType = EntityMetadataCache.getDataEntityType(getEntityNumber());
		} else if (this.mainEntityType == null) {
			this.mainEntityType = this.getView().getModel().getDataEntityType();
		}
		return this.mainEntityType;
	}

	/**
	 * 设置添加按钮状态。
	 */
	public void setBtnStatus() {
		// Calls the client's "setAddBtnStatus" with true.
		this.clientViewProxy.invokeControlMethod(getKey(), "setAddBtnStatus", new Object[] { Boolean.valueOf(true) });
	}

	/**
	 * 不对text中文进行编码
	 */
	public void setEncoding() {
		// Sends a map of "default" to an empty string to the client's "setEncodingKeys".
		Map<String, Object> map = new HashMap<>();
		map.put("default", "");

		this.clientViewProxy.invokeControlMethod(getKey(), "setEncodingKeys", new Object[] { map });
	}

	/**
	 * 获取包含详细内容的过滤字段的列表。
	 * 
	 * @return 过滤字段的列表。
	 */
	public List<Map<String, Object>> getFieldColumns() {
		return fieldColumns;
	}

	/**
	 * 设置包含详细内容的过滤字段的列表。
	 * 
	 * @param fieldColumns
	 *            包含详细内容的过滤字段的列表。
	 */
	public void setFieldColumns(List<Map<String, Object>> fieldColumns) {
		this.fieldColumns = fieldColumns;
	}

	/**
	 * 获取FilterGrid展示的keys。
	 * 
	 * @return FilterGrid展示的keys
	 */
	public List<String> getFilterFieldKeys() {
		return filterFieldKeys;
	}

	/**
	 * 设置需要在FilterGrid中展示的指定字段的列表。
	 * 
	 * @param filterFieldKeys
	 *            字段标识列表
	 */
	public void setFilterFieldKeys(List<String> filterFieldKeys) {
		this.filterFieldKeys = filterFieldKeys;
	}

	/**
	 * GZIP-compresses the UTF-8 bytes and then Base64-encodes them, so the result is a plain
	 * string that can be stored in the page cache. An IO failure becomes a KDBizException with a
	 * localized message.
	 */
	private String compress(String jsonString) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		GZIPOutputStream gzip = null;
		try {
			gzip = new GZIPOutputStream(byteArrayOutputStream);
			gzip.write(jsonString.getBytes(StandardCharsets.UTF_8));
			gzip.close();
		} catch (IOException e) {
			log.info(e.getCause() != null ? e.getCause().toString() : e.getMessage());
			throw new KDBizException(
					ResManager.loadKDString("字段信息压缩异常：%s，请联系管理员。", "FilterGrid_3", "bos-form-metadata", new Object[] { e.getMessage() }));
		}
		byte[] compressedBytes = byteArrayOutputStream.toByteArray();
		return Base64.getEncoder().encodeToString(compressedBytes);
	}

	/**
	 * Reverses compress: Base64 decode, then GZIP, then read as UTF-8. Lines are joined without a
	 * separator, so line breaks in the decompressed text are not kept.
	 */
	private String decompress(String baseCompressed) {
		byte[] compressedBytes = Base64.getDecoder().decode(baseCompressed);
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(compressedBytes);
		GZIPInputStream gzip = null;
		try {
			gzip = new GZIPInputStream(byteArrayInputStream);
			InputStreamReader inputStreamReader = new InputStreamReader(gzip, StandardCharsets.UTF_8);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			String line;
			StringBuilder outStr = new StringBuilder();
			while ((line = bufferedReader.readLine()) != null) {
				outStr.append(line);
			}
			return outStr.toString();
		} catch (IOException e) {
			log.info(e.getCause() != null ? e.getCause().toString() : e.getMessage());
			throw new KDBizException(
					ResManager.loadKDString("字段信息解压缩异常：%s，请联系管理员。", "FilterGrid_4", "bos-form-metadata", new Object[] { e.getMessage() }));
		}

	}

	/**
	 * 获取包含详细内容的过滤字段FieldName的列表。
	 * 
	 * @return 过滤字段的列表。
	 */
	public List<Map<String, Object>> getFilterColumns() {
		// Loaded lazily from the cache and never null. The list returned is live, so edits change
		// the in-memory columns but not the cache until setFilterColumns is called.
		IPageCache pageCache = getView().getService(IPageCache.class);
		String filterColumnsKey = getFilterColumnsKey();
		if (filterColumns == null && pageCache.get(filterColumnsKey) != null) {
			filterColumns = getCachedFilterColumns(pageCache.get(filterColumnsKey));
		}
		if (filterColumns == null) {
			filterColumns = new ArrayList<Map<String, Object>>();
		}
		return filterColumns;
	}

	/**
	 * 设置包含详细内容的过滤字段FieldName的列表。
	 * 
	 * @param filterColumns
	 *            过滤字段的列表。
	 */
	public void setFilterColumns(List<Map<String, Object>> filterColumns) {
		// Keeps a column when the whitelist is empty or when its fieldName matches a key ignoring
		// case, in input order. With keys ["billno"], a column "BillNo" is kept and "creator" is
		// dropped. Every column needs a fieldName once the whitelist is non-empty, because
		// toString is called on it.
		List<Map<String, Object>> validFilterColumns = new ArrayList<>();
		for (Map<String, Object> filterColumn : filterColumns) {
			if (filterFieldKeys.isEmpty()) {
				validFilterColumns.add(filterColumn);
				continue;
			}
			for (String filterFieldKey : filterFieldKeys) {
				if (StringUtils.equalsIgnoreCase(filterColumn.get(FIELD_NAME).toString(), filterFieldKey)) {
					validFilterColumns.add(filterColumn);
					break;
				}
			}
		}
		this.filterColumns = validFilterColumns;
		String filterColumnsKey = getFilterColumnsKey();
		IPageCache pageCache = getView().getService(IPageCache.class);
		// The cache holds compressed JSON; getCachedFilterColumns reads it back through
		// decompress.
		pageCache.put(filterColumnsKey,
				StringCompressUtil.compress(SerializationUtils.toJsonString(validFilterColumns)));
	}

	/**
	 * 设置预置条件值。前端控件显示预置条件。
	 * <p>
	 * 
	 * <pre>
	 * public void test {
	 * FilterGrid filterGrid = (FilterGrid) this.getControl("filterContainer");
	 * List&lt;Map&lt;String, List&lt;Object>>> filterGridCondition = new LinkedList&lt;>();
	 * Map&lt;String, List&lt;Object>> map = new HashMap&lt;>();
	 * map.put("areagroup.areaType.name.value", new ArrayList&lt;>());  // 普通字段写法
	 * Map&lt;String, List&lt;Object>> dateMap = new HashMap&lt;>();
	 * List&lt;Object> vals = new LinkedList&lt;>();
	 * vals.add("today");
	 * dateMap.put("createtime", vals);  // 动态日期
	 * Map&lt;String, List&lt;Object>> flexMap = new HashMap&lt;>();
	 * List&lt;Object> flexVals = new LinkedList&lt;>();
	 * flexVals.add("0");
	 * flexMap.put("baseproperty.has.013", flexVals); // 灵活字段
	 * filterGrid.SetValue(filterGridCondition);
	 * }
	 * </pre>
	 * 
	 * @param value
	 *            预置条件值。数据类型为List&lt;Map&lt;String, List&lt;Object>>>。Map中key为字段名，
	 *            枚举字段取枚举字段值；其他字段取字段名称。
	 */
	public void SetValue(List<Map<String, java.util.List<Object>>> value) {
		// The rows go to the server state and to the client unchanged; see innerSetValue.
		innerSetValue(value);
	}

	/**
	 * postBack runs first, so the raw rows and the filtered condition are saved before the client
	 * reloads. A List argument passes straight through decodePropertyValue.
	 */
	private void innerSetValue(Object value) {
		postBack(value);
		clientViewProxy.invokeControlMethod(getKey(), "loadCommonConditions", value);
	}

	/**
	 * 设置预置条件值。类似查询方案的过滤接口，参数为FilterCondition。常用字段的类型，
	 * 普通字段过滤为SimpleFilterRow，过滤值为字符串。枚举过滤为SimpleFilterRow，过滤值为枚举对应的字符串。
	 * 动态日期过滤为DynamicFilterRow。过滤值为动态日期文本，比如today。 值集单值，用基础资料过滤，值为单值字符串。 值集多值，
	 * 用SimpleFilterRow,过滤值为值集值的集合。 日期时间类型，用SimpleFilterRow，过滤值为日期字符串或者动态日期，
	 * 格式为yyyy-MM-dd形式。详细的数据类型和用法参见{@link FilterCondition}。
	 * 
	 * @param filterCondition
	 *            预置条件值
	 */
	public void SetValue(FilterCondition filterCondition) {
		// Calls the Container version directly, so this override's caching of raw rows does not
		// run. That call happens even when the condition is null and the method returns early.
		super.postBack(null);
		if (filterCondition == null) {
			return;
		}
		// Copies the row list into a new state, so later changes to the caller's row list do not
		// reach filterGridState. The cache, however, receives the caller's condition object
		// itself.
		FilterGridState myFilterGridState = new FilterGridState(getKey(), new FilterCondition());
		List<SimpleFilterRow> filterRows = new ArrayList<>();
		filterRows.addAll(filterCondition.getFilterRow());
		myFilterGridState.getFilterCondition().getFilterRow().addAll(filterRows);
		filterGridState = myFilterGridState;
		saveFilterGridState(filterCondition);
		// createMetaData turns the rows into the form the client's "loadCommonConditions" expects.
		clientViewProxy.invokeControlMethod(getKey(), "loadCommonConditions",
				myFilterGridState.getFilterCondition().createMetaData());
	}

	@SuppressWarnings("unchecked")
	@SdkInternal
	@Override
	public void postBack(Object postValue) {
		// The client sends either an encoded JSON string or an already parsed list. The order is:
		// decode, cache the raw rows, convert with empty rows dropped, cache the condition. A
		// value of any other type fails the List cast.
		postValue = decodePropertyValue(postValue);
		List<Map<String, Object>> state = (List<Map<String, Object>>) postValue;
		savePostData(state);
		filterGridState = convertPostDataToFilterCondition(state);
		saveFilterGridState(filterGridState.getFilterCondition());
	}

	private Object decodePropertyValue(Object param) {
		if (!(param instanceof String)) {
			return param;
		}
		// The decoder is chosen by the form's kdEncoding setting.
		String type = getView().getFormShowParameter().getFormConfig().getKdEncoding();
		String decodeStr = DecodeHandlerFactory.getDecodeHandler(type).decode((String) param);
		return SerializationUtils.fromJsonStringToList(decodeStr, Map.class);
	}

	private FilterGridState convertPostDataToFilterCondition(List<Map<String, Object>> state) {
		return convertPostDataToFilterCondition(state, false);
	}

	/**
	 * With includeEmptyValue true every row is kept, so indexes match the client's row positions;
	 * visitSimpleFilterRow relies on this. With false, rows whose compare type needs input but
	 * that carry no valid values are skipped. Every row map must hold "compareType" and "value",
	 * because both are read without a null check.
	 */
	private FilterGridState convertPostDataToFilterCondition(List<Map<String, Object>> state,
			boolean includeEmptyValue) {
		FilterGridState newFilterGridState = new FilterGridState(getKey(), new FilterCondition());

		for (Map<String, Object> map : state) {
			String id = (String) map.get("id");
			String leftBracket = (String) map.get("leftBracket");
			String compareType = map.get("compareType").toString();
			String fieldName = (String) map.get("fieldName");
			String rightBracket = (String) map.get("rightBracket");
			String logic = (String) map.get("logic");
			java.util.List<Object> valueList = (List<Object>) map.get(VALUE);
			List<Object> idList = (List<Object>) map.get("baseDataIds");

			// 触发F7Click事件，监听器可指定字段所属实体或取消校验
			FilterGridF7ClickEvent f7ClickEvent = new FilterGridF7ClickEvent(this, fieldName);
			for (FilterGridF7ClickListener listener : this.filterGridF7ClickListeners) {
				listener.filterGridF7Click(f7ClickEvent);
			}
			MainEntityType dataEntityType;
			// A listener's entity number chooses the type the field is resolved against; otherwise
			// the main entity type is used. A cancelled event skips the field check and the
			// empty-value check, so that row is always kept.
			if (StringUtils.isEmpty(f7ClickEvent.getEntityNumber())) {
				dataEntityType = getMainEntityType();
			} else {
				dataEntityType = EntityMetadataCache.getDataEntityType(f7ClickEvent.getEntityNumber());
			}

			if (!f7ClickEvent.isCancel()) {

				FilterField filterField = getFilterField(fieldName, dataEntityType);
				// One unknown field fails the whole conversion: the error is traced with the field
				// and entity type as tags and then thrown.
				if (filterField == null) {

					KDBizException e = new KDBizException(BosErrorCode.fieldNotExist, new Object[] {
							dataEntityType.getName(),
							String.format(
									ResManager.loadKDString("%1$s，错误代码: %2$s", "FilterGrid_1",
											"bos-form-metadata", new Object[0]),
									fieldName, "FIELDNOTEXISTS000013") });
					Map<String, Object> tags = new HashMap<>(2);
					tags.put("fieldName", fieldName);
					tags.put("dataEntityType", dataEntityType);
					EntityTracer.throwException(SPAN_TYPE_FILTERGRID, "convertPostDataToFilterCondition", null, e,
							tags);
					throw e;
				}
				// 取字段名最后一个"."之前的部分
				String filterFieldName = filterField.getFieldName();
				// The part before the last dot is used; "org.number" gives "org", and a name
				// without a dot stays whole. That prefix and the custom compare-type map decide
				// the CompareType.
				int lastIndexOf = filterFieldName.lastIndexOf(".");
				String preFitlerName = filterFieldName;
				if (lastIndexOf > -1) {
					preFitlerName = filterFieldName.substring(0, lastIndexOf);
				}

				// 回传值为空则跳过此条过滤规则，减少无效过滤条件
				if (!includeEmptyValue) {
					CompareType fieldCompareType = FilterBuilder.getCompareType(preFitlerName, filterField, compareType,
							getFieldCompareTypeMap());
					java.util.List<String> newValueList = FilterUtil.getValidValues(valueList);
					// A row is dropped only when it has no valid values and its compare type needs
					// input. A compare type that needs no input keeps the row even when its value
					// list is empty.
					if (newValueList.isEmpty() && fieldCompareType.isNeedInput()) {
						continue;
					}
				}
			}
			// Each raw value is wrapped in a FilterValue. The base-data ids are optional and
			// become an empty list when absent.
			List<FilterValue> values = new ArrayList<>(10);
			for (Object value : valueList) {
				FilterValue filterValue = new FilterValue();
				filterValue.setValue(value);
				values.add(filterValue);
			}
			List<FilterValue> ids = new ArrayList<>(10);
			if (idList != null) {
				for (Object value : idList) {
					FilterValue filterValue = new FilterValue();
					filterValue.setValue(value);
					ids.add(filterValue);
				}
			}
			SimpleFilterRow simpleFilterRow = new SimpleFilterRow(id, leftBracket, compareType, fieldName, rightBracket,
					logic, values);
			simpleFilterRow.setBaseDataIds(ids);
			// put appends, so the rows keep the client's order.
			newFilterGridState.put(simpleFilterRow);
		}
		return newFilterGridState;
	}

	/**
	 * Each call builds the extended fields of every registered flex property and then looks up the
	 * name. It returns null when flexFields is empty or no generated field has that name.
	 */
	private FilterField getFlexFilterField(String fieldName, MainEntityType dataEntityType) {
		Map<String, FilterField> filterFieldMap = new HashMap<>(16);
		for (String flexField : flexFields) {
			IDataEntityProperty property = dataEntityType.findProperty(flexField);
			if (property instanceof FlexProp) {
				CreateExtendFilterFieldsResult createExtendFilterFieldsResult = ((FlexProp) property)
						.createExtendFilterFields(dataEntityType, this.isFlexNeedNumberName);
				java.util.List<FilterField> filterFields = createExtendFilterFieldsResult.getFilterFields();
				for (FilterField field : filterFields) {
					filterFieldMap.put(field.getFieldName(), field);
				}
			}
		}
		return filterFieldMap.get(fieldName);
	}

	/**
	 * 设置过滤字段列表
	 */
	public void setFilterFields(List<?> filterColumns) {
		// Sends the list to the client as the "setFilterFields" property. The cached filterColumns
		// are not changed.
		IClientViewProxy proxy = this.view.getService(IClientViewProxy.class);
		proxy.setFieldProperty(getKey(), "setFilterFields", filterColumns);
	}

	/**
	 * 设置过滤字段列表
	 */
	@Deprecated
	@SdkInternal
	public void setCompareFilterFields(List<?> filterColumns) {
		IClientViewProxy proxy = this.view.getService(IClientViewProxy.class);
		proxy.setFieldProperty(getKey(), "setCompareFilterFields", filterColumns);
	}

	/**
	 * 设置是否启用控件
	 * 
	 * @param value
	 *            是否启用
	 */
	@KSMethod
	@SdkInternal
	@Deprecated
	public void setEnabled(boolean value) {
		// Sets the client property "eb" to the given flag.
		IClientViewProxy proxy = this.view.getService(IClientViewProxy.class);
		proxy.setFieldProperty(getKey(), "eb", value);
	}

	@SdkInternal
	private void setFilterMetaData(Consumer<List<Map<String, Object>>> onFilterMetaReady) {
		if (filterColumns == null) {
			IPageCache pageCache = getView().getService(IPageCache.class);
			String filterColumnsKey = getFilterColumnsKey();
			if (pageCache.get(filterColumnsKey) != null) {
				filterColumns = getCachedFilterColumns(pageCache.get(filterColumnsKey));
			}
			if (filterColumns == null) {
				setFilterColumns(EntityTypeUtil.getInstance().getFilterColumns(getMainEntityType()));
			}

		}
		if (onFilterMetaReady != null) {
			onFilterMetaReady.accept(filterColumns);
		}
		Map<String, java.util.List<Map<String, Object>>> fieldMap = new HashMap<>();
		fieldMap.put(CONSTANT_FILTER_COLUMNS, filterColumns);
		fieldMap.put("fieldColumns", fieldColumns);
		CoreSingleOrgContextHelper.createFilterGridSingleOrgContext(fieldMap, getMainEntityType());
		clientViewProxy.invokeControlMethod(getKey(), "createFilterColumns", fieldMap);
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> getCachedFilterColumns(String content) {
		List<Map<String, Object>> cacheFilterColumns = new ArrayList<>();
		if (content != null) {
			return (List<Map<String, Object>>) SerializationUtils.fromJsonStringToList(decompress(content), Map.class);
		}
		return cacheFilterColumns;
	}

	/**
	 * Every raw row, including rows without values, built once per instance, so row numbers in
	 * getItemValue, getItemId and setItemValue match positions in the client. It is not cached,
	 * and postbacks later in the same instance do not refresh it.
	 */
	private FilterGridState fullFilterGridState = null;

	/**
	 * 获取控件按指定字段、顺序所对应的值
	 * 
	 * @param fieldName
	 *            过滤条件字段名
	 * @param row
	 *            过滤条件行号，0以上为有效值，小于0表示所有行
	 * @see FilterGridState
	 */
	public java.util.List<FilterValue> getItemValue(String fieldName, final int row) {
		// row is the position in the full row list, not a count within one field. For rows [org,
		// creator, org], getItemValue("org", 2) returns the third row's values, and row -1 returns
		// the values of both org rows joined together.
		List<FilterValue> filterValues = new ArrayList<>(16);
		visitSimpleFilterRow(fieldName, row, simpleFilterRow -> filterValues.addAll(simpleFilterRow.getValue()));
		return filterValues;
	}

	/**
	 * 获取控件按指定字段、顺序所对应的基础资料id值
	 * 
	 * @param fieldName
	 *            过滤条件字段名
	 * @param row
	 *            过滤条件行号，0以上为有效值，小于0表示所有行
	 * @see FilterGridState
	 */
	public java.util.List<FilterValue> getItemId(String fieldName, final int row) {
		// Uses the same row rules as getItemValue but collects the base-data ids.
		List<FilterValue> filterValues = new ArrayList<>(16);
		visitSimpleFilterRow(fieldName, row, simpleFilterRow -> filterValues.addAll(simpleFilterRow.getBaseDataIds()));
		return filterValues;
	}

	/**
	 * Field names are compared case-sensitively. The full state is built from the cached raw rows
	 * on the first visit only.
	 */
	private void visitSimpleFilterRow(String fieldName, final int row, Consumer<SimpleFilterRow> visitRow) {
		List<Map<String, Object>> state = getPostData();
		if (fullFilterGridState == null) {
			fullFilterGridState = convertPostDataToFilterCondition(state, true);
		}
		List<SimpleFilterRow> filterRows = fullFilterGridState.getFilterCondition().getFilterRow();
		for (int i = 0; i < filterRows.size(); i++) {
			SimpleFilterRow simpleFilterRow = filterRows.get(i);
			if (simpleFilterRow.getFieldName().equals(fieldName) && (i == row || row < 0)) {
				visitRow.accept(simpleFilterRow);
			}
		}
	}

	/**
	 * 设置控件按指定字段、行号所对应的值
	 * 
	 * @param fieldName
	 *            过滤条件字段名
	 * @param row
	 *            过滤条件行号，0以上为有效值，小于0表示所有行
	 * @see FilterGridState
	 */
	public void setItemValue(String fieldName, int row, java.util.List<FilterValue> filterValue) {
		// Replaces the values of the matching rows and then sends the whole condition through
		// innerSetValue. That runs postBack, which rewrites the raw rows and the filtered state,
		// and reloads the client. If no row matches, the client is still reloaded with the
		// unchanged rows.
		visitSimpleFilterRow(fieldName, row, simpleFilterRow -> {
			simpleFilterRow.getValue().clear();
			simpleFilterRow.getValue().addAll(filterValue);
		});
		innerSetValue(fullFilterGridState.getFilterCondition().createMetaData());
	}

	/**
	 * 获取查询过滤条件
	 * 
	 * @return 返回查询过滤条件
	 * @see FilterGridState
	 */
	public FilterGridState getFilterGridState() {
		// Falls back to loadFilterGridState, so the result is never null.
		if (filterGridState == null) {
			filterGridState = loadFilterGridState();
		}
		return filterGridState;
	}

	/**
	 * 基础资料f7
	 * 
	 * @param entityId
	 *            实体标识
	 * @param fieldName
	 *            字段FieldName
	 * @param compareTypeId
	 *            过滤比较方式标识
	 * @param clientType
	 *            前端类型
	 * @param rowIndex
	 *            过滤控件的行号。0为第一个过滤控件，依次递加。
	 * @see FilterGridState
	 */
	public void getBaseDataItems(String searchKey, String entityId, String fieldName, String compareTypeId,
			int clientType, int rowIndex) {
		// Unlike f7Click, no listener can redirect the field here: it must exist on the main
		// entity type. The flow is: base filters, then the referenced entity id, then the
		// before-select event, then the list parameter, then a query limited by the search key. A
		// listener that cancels ends the lookup without a reply.
		FilterField filterField = createFilterFieldAndCheck(fieldName, null);

		java.util.List<QFilter> qFilters = getQFilters(filterField, entityId);

		String refEntityId = getF7RefEntityId(filterField, entityId, rowIndex);

		BeforeFilterF7SelectEvent evt = createBeforeFilterF7SelectEvent(fieldName, compareTypeId, clientType, rowIndex,
				refEntityId, filterField, qFilters);
		evt.setFilterGridEventType(FilterGridEventType.LookUp);
		evt.setSearchKey(searchKey);
		// Begin 创建列表过滤参数
		ListShowParameter para = createListShowParameter(filterField, rowIndex, fieldName, evt);
		// End 创建列表过滤参数

		if (para == null) {
			return;
		}

		// The helper calls back into queryBaseDataCollections with its own show fields and limit,
		// and sends the rows to the client's "setLookUpListValue".
		LookupDataHelper.fetchAndSendLookupData(getView(),
				q -> queryBaseDataCollections(q, filterField, fieldName),
				getBaseDataEntityType((IBasedataField) filterField.getLatestParent()), para,
				(IBasedataField) filterField.getLatestParent(), filterField,
				filterField.getCaption().toString(), searchKey, fieldName,
				getKey(), "setLookUpListValue", true);
	}

	/**
	 * Only fields whose latest parent is a base-data field count. Combo, boolean and date-time
	 * props under such a parent are excluded, so the lookup query returns null for them.
	 */
	private boolean isBaseDataField(FilterField filterField) {
		return filterField != null && filterField.getLatestParent() instanceof IBasedataField
				&& !(filterField.getFieldProp() instanceof ComboProp)
				&& !(filterField.getFieldProp() instanceof BooleanProp)
				&& !(filterField.getFieldProp() instanceof DateTimeProp);
	}

	/**
	 * A master base-data prop gives its parent entity; otherwise the complex type is used when it
	 * is a base-data entity, and null when it is not.
	 */
	private BasedataEntityType getBaseDataEntityType(IBasedataField basedataProp) {
		if (basedataProp instanceof MasterBasedataProp) {
			return (BasedataEntityType) ((MasterBasedataProp) basedataProp).getParent();
		} else if (basedataProp.getComplexType() instanceof BasedataEntityType) {
			return (BasedataEntityType) basedataProp.getComplexType();
		}
		return null;
	}

	/**
	 * Returns null when the field is not base data or has no base-data entity type. Otherwise the
	 * lookup's show fields and list QFilters are combined with the name field and presetFilters, and the
	 * query goes through data permissions.
	 */
	private DynamicObjectCollection queryBaseDataCollections(
			QueryLookUpdataParameter queryLookUpdataParameter, FilterField filterField,
			String fieldName) {
		IDataEntityProperty latestParent = filterField.getLatestParent();
		if (isBaseDataField(filterField)) {
			IBasedataField basedataProp = (IBasedataField) latestParent;
			BasedataEntityType dt = getBaseDataEntityType(basedataProp);
			if (dt != null) {
				QueryBaseDataParameter queryBaseDataParameter = createQueryBaseDataParameter(basedataProp,
						dt,
						getNameField(basedataProp, dt, dt.getPrimaryKey().getName(), filterField),
						String.join(",", queryLookUpdataParameter.getShowFields()),
						queryLookUpdataParameter.getPara().getListFilterParameter().getQFilters(),
						filterField);
				return queryBaseDataCollections(basedataProp,
						dt,
						queryBaseDataParameter,
						queryLookUpdataParameter.getLimit(), getView().getFormShowParameter().getAppId(),
						fieldName,
						filterField);
			}
		}
		return null;

	}

	private DynamicObjectCollection queryBaseDataCollections(IBasedataField basedataProp, BasedataEntityType dt,
			QueryBaseDataParameter queryBaseDataParameter, int topSize, String appId, String fieldKey,
			FilterField filterField) {
		// The row limit, app id and field key go to DataPermFilterHelper. The main-org flag lets
		// it treat the field as the entity's main organization.
		DataPermFilterHelper dataPermFilterHelper = new DataPermFilterHelper(appId, fieldKey, getMainEntityType(),
				topSize, this);
		return dataPermFilterHelper
				.queryBaseDataCollections(new QueryBaseDataParameterWithDt(queryBaseDataParameter, basedataProp, dt,
						getShowFormCustomParams(filterField),
						dt, EntityTypeUtil.isMainOrgProp((IDataEntityProperty) basedataProp)));
	}

	/**
	 * Only an OrgProp parent supplies custom parameters; every other field gets an empty map.
	 */
	private Map<String, Object> getShowFormCustomParams(FilterField filterField) {
		IDataEntityProperty latestParent = filterField.getLatestParent();
		Map<String, Object> showFormCustomParams = new HashMap<>(16);
		if (latestParent instanceof OrgProp) {
			showFormCustomParams = ((OrgProp) latestParent).getShowFormCustomParams();
		}
		return showFormCustomParams;
	}

	/**
	 * Starts from the field prop's own name. When it is the primary key or the number, or is
	 * itself base data, and a display prop is set, the display prop decides. A display prop
	 * containing "name" gives the name property, and "number" gives the number property. Any other
	 * display prop is resolved to its full name through a sub-entity type. A blank result falls
	 * back to the primary key.
	 */
	private String getNameField(IBasedataField basedataProp, BasedataEntityType dt, String pkField,
			FilterField filterField) {
		String nameField = filterField.getFieldProp().getName();
		if ((nameField.equalsIgnoreCase(pkField) || nameField.equalsIgnoreCase(dt.getNumberProperty())
				|| filterField.getFieldProp() instanceof IBasedataField)
				&& StringUtils.isNotBlank(basedataProp.getDisplayProp())) {

			if (basedataProp.getDisplayProp().contains("name")) {
				nameField = dt.getNameProperty();
			} else if ("number".equalsIgnoreCase(basedataProp.getDisplayProp())) {
				nameField = dt.getNumberProperty();
			} else {
				nameField = basedataProp.getDisplayProp();
				DynamicObjectType subDataEntityType = EntityMetadataCache.getSubDataEntityType(dt.getName(),
						new ArrayList<>(Collections.singleton(nameField)));
				FilterField subFilterField = FilterField.create((MainEntityType) subDataEntityType, nameField);
				if (subFilterField != null) {
					nameField = subFilterField.getFullFieldName();
				}
			}

		}
		return StringUtils.isNotBlank(nameField) ? nameField : pkField;
	}

	private QueryBaseDataParameter createQueryBaseDataParameter(IBasedataField basedataProp, BasedataEntityType dt,
			String nameField, String inSelectFields, java.util.List<QFilter> inQfilters, FilterField filterField) {
		// Capacity is the sum of both lists; the caller's filters come first, then presetFilters.
		java.util.List<QFilter> presetFilters = getPresetFilters(basedataProp);
		java.util.List<QFilter> qfilters = new ArrayList<>(inQfilters.size() + presetFilters.size());
		qfilters.addAll(inQfilters);
		qfilters.addAll(presetFilters);
		// The lookup's show fields win when they are not blank; otherwise the name field and the
		// primary key are selected.
		return new QueryBaseDataParameter(qfilters, null, dt.getName(),
				StringUtils.isNotBlank(inSelectFields) ? inSelectFields
						: getSelectFields(dt, nameField, filterField).toString());
	}

	/**
	 * With name field "name" and primary key "id" this gives "name,id". When the name field is
	 * "id", the key is not added twice, so it gives just "id".
	 */
	private StringBuilder getSelectFields(BasedataEntityType dt, String nameField, FilterField filterField) {
		StringBuilder selectFields = new StringBuilder();
		selectFields.append(getSelectFieldsWithMaster(dt, nameField, filterField));
		if (!"id".equalsIgnoreCase(nameField)) {
			selectFields.append(",");
			selectFields.append(getSelectFieldsWithMaster(dt, dt.getPrimaryKey().getName(), filterField));
		}
		return selectFields;
	}

	@NotNull
	private String getSelectFieldsWithMaster(BasedataEntityType dt, String selectField, FilterField filterField) {
		// When the parent is a master base-data prop and getMasteridType() returns 2, the field is
		// prefixed with the parent's name, so "name" becomes "<parentName>.name".
		if (filterField.getLatestParent() instanceof MasterBasedataProp && dt.getMasteridType() == 2) {
			return filterField.getLatestParent().getName() + "." + selectField;
		} else {
			return selectField;
		}
	}

	/**
	 * Adds the approved filter of the entity held in the mainEntityType field. It then adds the
	 * business-org filter for an OrgProp. Finally it adds either the group filter of an
	 * AssistantProp or, for a BillTypeProp, "billformid = <main entity name>".
	 */
	private java.util.List<QFilter> getPresetFilters(IBasedataField bdProp) {
		java.util.List<QFilter> filters = new ArrayList<>();
		getBaseDataEntityType(bdProp);
		QFilter approvedQFilter = PermissionFilterUtil.getApprovedFilter(mainEntityType);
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
			String formId;
			IDataEntityType et = getMainEntityType();
			if (et != null) {
				formId = et.getName();
			} else {
				formId = getMainEntityType().getName();
			}
			filters.add(new QFilter("billformid", "=", formId));
		}
		return filters;
	}

	/**
	 * Listeners may set the entity that owns the field or cancel the whole click. Referenced-bill
	 * fields open their own list form. All other fields go through the before-select event and
	 * open a list form. The action id is
	 * "refEntityId$clientType$rowIndex$refPropKey$fieldName$entityNumber", which
	 * closeCallBackForBaseData reads back by position.
	 */
	public void f7Click(String entityId, String fieldName, String compareTypeId, int clientType, int rowIndex) {

		// 触发F7Click事件，监听器可指定字段所属实体
		FilterGridF7ClickEvent f7ClickEvent = new FilterGridF7ClickEvent(this, fieldName);
		f7ClickEvent.setF7ClickArgs(entityId, compareTypeId, clientType, rowIndex);
		for (FilterGridF7ClickListener listener : this.filterGridF7ClickListeners) {
			listener.filterGridF7Click(f7ClickEvent);
		}

		if (f7ClickEvent.isCancel()) {
			// 触发F7Click事件可以取消F7事件，比如自己实现获取多选数据的录入界面
			return;
		}

		FilterField filterField = createFilterFieldAndCheck(fieldName, f7ClickEvent.getEntityNumber());

		if (filterField.getLatestParent() instanceof RefBillProp) {
			// Always multi-select and look-up, with no preselected ids; client type and row are
			// sent as -1.
			showRefBillF7Form(fieldName, true, true, null, "setF7Value", -1, -1, filterField);
			return;
		}

		java.util.List<QFilter> qFilters = getQFilters(filterField, entityId);

		String refEntityId = getF7RefEntityId(filterField, entityId, rowIndex);

		BeforeFilterF7SelectEvent evt = createBeforeFilterF7SelectEvent(fieldName, compareTypeId, clientType, rowIndex,
				refEntityId, filterField, qFilters);
		evt.setFilterGridEventType(FilterGridEventType.Click);

		// Begin 创建列表过滤参数
		ListShowParameter para = createListShowParameter(filterField, rowIndex, fieldName, evt);
		// End 创建列表过滤参数

		if (para == null) {
			return;
		}

		CloseCallBack closeCallBack = new CloseCallBack();
		closeCallBack.setControlKey(getKey());
		// A null entity number becomes an empty trailing segment. String.split drops it, which is
		// why closeCallBackForBaseData checks the length before reading index 5.
		closeCallBack.setActionId(evt.getRefEntityId() + "$"
				+ clientType + "$" + rowIndex + "$" + evt.getRefPropKey() + "$" + fieldName + "$"
				+ (f7ClickEvent.getEntityNumber() == null ? "" : f7ClickEvent.getEntityNumber()));

		para.setCloseCallBack(closeCallBack);

		view.showForm(para);
	}

	@NotNull
	private FilterField createFilterFieldAndCheck(String fieldName, String entityNumber) {
		// A blank entity number means the main entity type. An unknown field is traced with its
		// tags and thrown.
		MainEntityType mainType = StringUtils.isBlank(entityNumber) ? getMainEntityType()
				: EntityMetadataCache.getDataEntityType(entityNumber);
		FilterField filterField = getFilterField(fieldName, mainType);
		if (filterField == null) {
			KDBizException e = new KDBizException(BosErrorCode.fieldNotExist, new Object[] { mainType.getName(),
					String.format(ResManager.loadKDString("%1$s，错误代码: %2$s", "FilterGrid_1",
							"bos-form-metadata", new Object[0]), fieldName,
							"FIELDNOTEXISTS000014") });
			Map<String, Object> tags = new HashMap<>(2);
			tags.put("mainEntityType", mainType);
			tags.put("fieldName", fieldName);
			EntityTracer.throwException(SPAN_TYPE_FILTERGRID, "f7Click", null, e, tags);
			throw e;
		}
		return filterField;
	}

	@NotNull
	private static BeforeFilterF7SelectEvent createBeforeFilterF7SelectEvent(String fieldName, String compareTypeId,
			int clientType, int rowIndex, String refEntityId, FilterField filterField, List<QFilter> qFilters) {
		// Multi-select is the default: it is used when the compare type id is unknown or the
		// compare type is multi.
		CompareType compareType = filterField.getCompareType(compareTypeId);
		BeforeFilterF7SelectEvent evt = new BeforeFilterF7SelectEvent(refEntityId, filterField.getRefPropKey(),
				compareType == null || compareType.isMulti(), fieldName, new Object[0], qFilters);
		evt.setRowIndex(rowIndex);
		evt.setClientType(clientType);
		evt.setCompare(compareTypeId);
		return evt;
	}

	@NotNull
	private static List<QFilter> getQFilters(FilterField filterField, String entityId) {
		IBasedataField basedataProp = (IBasedataField) filterField.getLatestParent();
		java.util.List<QFilter> qFilters = new ArrayList<>();
		IDataEntityType parent = ((IDataEntityProperty) basedataProp).getParent();
		if (EntityTypeUtil.isMainOrgProp((IDataEntityProperty) basedataProp) && parent instanceof BillEntityType) {
			QFilter mainOrgFilter = PermissionFilterUtil.getMainOrgFilter(basedataProp, parent.getName(), "", null, "",
					-1, "47150e89000000ac");
			if (mainOrgFilter != null) {
				qFilters.add(mainOrgFilter);
			}
		}
		QFilter approvedQFilter = PermissionFilterUtil.getApprovedFilter(EntityMetadataCache.getDataEntityType(entityId));
		if (approvedQFilter != null) {
			qFilters.add(approvedQFilter);
		}
		return qFilters;
	}

	/**
	 * Only the row at rowIndex is read, and only if its fieldName matches; index grows on every
	 * skipped row and the loop stops at the first match. Base-data ids are preferred over display
	 * values, and blank entries are dropped. With rowIndex 2, the third row is used when its field
	 * matches; otherwise nothing is preselected.
	 */
	private ListShowParameter createListShowParameter(FilterField filterField, int rowIndex, String fieldName,
			BeforeFilterF7SelectEvent evt) {
		// 先取出当前行已选的值，优先使用基础资料id
		int index = 0;
		java.util.List<Object> filterValues = new ArrayList<>(10);
		boolean isSelectedId = false;
		for (Map<String, Object> map : loadPostDataCache()) {
			String postFieldName = (String) map.get(FIELD_NAME);
			java.util.List<Object> valueList = (List<Object>) map.get(VALUE);
			Object baseDataIds = map.get("baseDataIds");
			if (index != rowIndex || !fieldName.equals(postFieldName)) {
				index++;
				continue;
			}
			if (baseDataIds != null && !((List) baseDataIds).isEmpty()) {
				isSelectedId = true;
				for (Object object : (List<Object>) baseDataIds) {
					if (object != null && StringUtils.isNotEmpty(object.toString())) {
						filterValues.add(object);
					}
				}
			} else {
				for (Object filterValue : valueList) {
					if (filterValue != null && StringUtils.isNotEmpty(filterValue.toString())) {
						filterValues.add(filterValue);
					}
				}
			}
			break;
		}
		// Listeners run after the selected values are collected, so they may change the entity,
		// multi-select, org, custom params and filters, but not the preselection.
		for (BeforeFilterF7SelectListener listener : this.beforeF7SelectListeners) {
			listener.beforeF7Select(evt);
		}

		// 返回 null 则不弹出过滤弹框
		if (evt.isCancel()) {
			return null;
		}

		// 弹字段对应实体的列表
		ListShowParameter para;
		if (evt.isMulti()) {
			para = CoreShowFormHelper.createShowListForm(evt.getRefEntityId(), true);
		} else {
			para = CoreShowFormHelper.createShowListForm(evt.getRefEntityId(), false);
		}
		para.setUseOrgId(evt.getUseOrgId());
		para.setCustomParams(evt.getCustomParams());
		// 组织字段按职能类型锁定
		if (filterField.getLatestParent() instanceof OrgProp) {
			String orgFuncID = ((OrgProp) filterField.getLatestParent()).getOrgFunc();
			if (orgFuncID == null) {
				para.setCustomParam("islockfunc", false);
			} else {
				para.setCustomParam("islockfunc", true);
				para.setCustomParam("orgFuncId", orgFuncID);
			}
		}

		// Ids preselect rows directly. Display values preselect through a condition on the field's
		// reference property key.
		if (filterValues.size() > 0) {
			if (isSelectedId) {
				para.setSelectedRows(filterValues.toArray(new Object[0]));
			} else {
				para.setSelectedRowCondition(new SelectedRowCondition(filterValues, filterField.getRefPropKey()));
			}
		}

		para.getListFilterParameter().setQFilters(evt.getMergeQFilters());

		// 标记由过滤控件弹出
		para.setF7ClickByFilter(true);
		// 用户可以在F7事件里面通过showDisabledCheckbox参数关闭该标记
		Object showDisabledCheckbox = evt.getCustomParams().get("showDisabledCheckbox");
		// Only the string "false" turns the filter-origin flag off; any other value keeps it on.
		if (showDisabledCheckbox != null && "false".equals(showDisabledCheckbox.toString())) {
			para.setF7ClickByFilter(false);
		}
		para.setCustomParam("isFromFilterGrid", true);
		return para;
	}

	/**
	 * Uses the standard filter field first and the extended flex fields only when that returns
	 * null.
	 */
	private FilterField getFilterField(String fieldName, MainEntityType mainType) {
		FilterField filterField = FilterField.create(mainType, fieldName);
		if (filterField == null) {
			filterField = getFlexFilterField(fieldName, mainType);

		}
		return filterField;
	}

	/**
	 * 获取f7关联的实体id
	 *
	 * @param rowIndex
	 *            当前行号
	 */
	private String getF7RefEntityId(FilterField filterField, String defEntityId, int rowIndex) {
		// An item-class field takes its entity from the nearest row whose field is the type
		// property. It searches upward from rowIndex first, then downward, and the first non-blank
		// first value wins. With rows [type = X, item], row 1 resolves to X. Indexes count the
		// rows of getFilterGridState, which holds only rows that postBack kept.
		String refEntityId = defEntityId;
		if (filterField.getSrcFieldProp() instanceof ItemClassProp) {
			ItemClassProp itemClassProp = (ItemClassProp) filterField.getSrcFieldProp();
			FilterGridState myFilterGridState = getFilterGridState();
			if (myFilterGridState != null && myFilterGridState.getFilterCondition() != null
					&& myFilterGridState.getFilterCondition().getFilterRow() != null) {
				// 先往上找
				for (int i = rowIndex - 1; i >= 0; i--) {
					if (i < myFilterGridState.getFilterCondition().getFilterRow().size()) {
						SimpleFilterRow row = myFilterGridState.getFilterCondition().getFilterRow().get(i);
						if (StringUtils.equals(String.valueOf(row.getFieldName()), itemClassProp.getTypePropName())) {
							String value = String.valueOf(row.getValue().get(0).getValue());
							if (StringUtils.isNotBlank(value)) {
								refEntityId = value;
								return refEntityId;
							}
						}
					}
				}
				// 再往下找到末尾
				for (int i = rowIndex + 1; i < myFilterGridState.getFilterCondition().getFilterRow().size(); i++) {
					SimpleFilterRow row = myFilterGridState.getFilterCondition().getFilterRow().get(i);
					if (StringUtils.equals(String.valueOf(row.getFieldName()), itemClassProp.getTypePropName())) {
						String value = String.valueOf(row.getValue().get(0).getValue());
						if (StringUtils.isNotBlank(value)) {
							refEntityId = value;
							return refEntityId;
						}
					}
				}
			}
		}
		return refEntityId;
	}

	/**
	 * 显示文本录入界面
	 */
	@SdkInternal
	public void ShowTextForm() {

	}

	@SdkInternal
	@Override
	public void bindData(BindingContext bctx) {
		// The type is resolved before the callback is built. The callback stamps "today" on
		// date-time columns, with the current date for DateProp and the current time otherwise,
		// before the metadata is sent.
		MainEntityType mainEntityType = getMainEntityType();
		setFilterMetaData(conditions -> {
			for (Map<String, Object> condition : conditions) {
				IDataEntityProperty prop = mainEntityType.getProperty((String) condition.get("fieldName"));
				if (prop instanceof DateTimeProp) {
					condition.put("today",
							prop instanceof DateProp ? KDDateUtils.today()
									: KDDateUtils.now());
				}

			}
		});
		super.bindData(bctx);
	}

	/**
	 * The action id is "text$rowIndex$fieldName", as built by fieldValueClick. The returned text
	 * is split into an array and sent to the client's "setFieldValue".
	 */
	private void closeCallBackForText(ClosedCallBackEvent e, String[] actionIds) {
		Object value = e.getReturnData();
		int rowIndex = Integer.parseInt(actionIds[1]);
		String fieldName = actionIds[2];

		IClientViewProxy viewProxy = getView().getService(IClientViewProxy.class);
		Map<String, Object> clientMeta = new HashMap<>();
		clientMeta.put(FIELD_NAME, fieldName);
		clientMeta.put("rowIndex", Integer.valueOf(rowIndex));
		value = convertMultiValueToArray(value);
		clientMeta.put(VALUE, value);
		viewProxy.invokeControlMethod(this.key, "setFieldValue", clientMeta);
	}

	/**
	 * 转化多行文本的值为数组
	 * 
	 * @param value
	 *            文本值
	 * @return 按逗号或换行拆分后的数组，空值返回空串
	 */
	private Object convertMultiValueToArray(Object value) {
		// "a,b\nc" gives ["a", "b", "c"]; a null or blank value gives "". Empty entries between
		// separators stay, but trailing empty ones are dropped by split.
		if (value == null || "".equals(value.toString().trim())) {
			return "";
		}
		String s = value.toString().trim();
		s = s.replaceAll(",", "\n");
		return s.split("\n");
	}

	/**
	 * Positions 0 to 4 of the action id hold the entity, client type, row, reference key and field
	 * name; position 5, when present, holds the entity number a listener set. Return data of any
	 * other type is ignored.
	 */
	private void closeCallBackForBaseData(ClosedCallBackEvent e, String[] actionIds) {
		if (!(e.getReturnData() instanceof ListSelectedRowCollection)) {
			return;
		}
		String methodName = "setF7Value";

		ListSelectedRowCollection rows = (ListSelectedRowCollection) e.getReturnData();
		if (rows == null) {
			return;
		}

		String entityId = actionIds[0];
		int clientType = Integer.parseInt(actionIds[1]);
		int rowIndex = Integer.parseInt(actionIds[2]);
		String fieldKey = actionIds[3];
		String fieldName = actionIds[4];
		String selfEntityNumber = null;
		if (actionIds.length >= 6) {
			selfEntityNumber = actionIds[5];
		}

		FilterGridF7CloseCallBackEvent f7CloseCallBackEvent = new FilterGridF7CloseCallBackEvent(this, fieldName);
		f7CloseCallBackEvent.setRows(rows);
		f7CloseCallBackEvent.setActionIds(actionIds);

		for (FilterGridF7CloseCallBackListener listener : this.filterGridF7CloseCallBackListeners) {
			listener.filterGridF7CloseCallBack(f7CloseCallBackEvent);
		}

		// When a listener cancels, the client gets the field, type and row, plus the listener's
		// values only if there are any. No base data is loaded and no update event is fired.
		if (f7CloseCallBackEvent.isCancel()) {
			Map<String, Object> clientMeta = new HashMap<>();
			clientMeta.put(FIELD_NAME, fieldName);
			clientMeta.put("clientType", Integer.valueOf(clientType));
			clientMeta.put("rowIndex", Integer.valueOf(rowIndex));
			if (!f7CloseCallBackEvent.getValues().isEmpty()) {
				clientMeta.put(VALUE, f7CloseCallBackEvent.getValues());
			}
			IClientViewProxy viewProxy = getView().getService(IClientViewProxy.class);
			viewProxy.invokeControlMethod(getKey(), methodName, clientMeta);
			return;
		}
		MainEntityType dataEntityType;
		if (StringUtils.isEmpty(selfEntityNumber)) {
			dataEntityType = getMainEntityType();
		} else {
			dataEntityType = EntityMetadataCache.getDataEntityType(selfEntityNumber);
		}
		
		// Compares the field's first segment with the entity's main organization. When they match,
		// the metadata is sent again with each date-time column's time zone taken from the chosen
		// orgs.
		String mainOrgKey = dataEntityType.getMainOrg();
		if (StringUtils.isNotBlank(mainOrgKey) && StringUtils.isNotBlank(fieldName)
				&& mainOrgKey.equalsIgnoreCase(fieldName.split("\\.")[0])) {
			Object[] pkIds = rows.getPrimaryKeyValues();
			setFilterMetaData(conditions -> {
				for (Map<String, Object> condition : conditions) {
					IDataEntityProperty prop = dataEntityType.getProperty((String) condition.get("fieldName"));
					if (prop instanceof DateTimeProp) {
						DateTimeProp datetimeProp = (DateTimeProp) prop;
						Set<String> timeZoneDescs = new HashSet<>();
						if (pkIds != null && pkIds.length > 0
								&& InteTimeZone.TransType.get(datetimeProp.getTimeZoneTransType()) == InteTimeZone.TransType.OrgTimeZone) {
							for (Object orgId : pkIds) {
								// Each selected primary key is cast to Long, so the organization
								// entity must use long keys.
								InteTimeZone zone = datetimeProp.getTimeZone((Long) orgId);
								timeZoneDescs.add(zone.getTimeZoneDesc());
							}
							// A single shared time zone is stored on the column. Orgs with
							// different zones clear it and throw; no orgs, or a non-org transfer
							// type, leave it as it is.
							if (timeZoneDescs.size() == 1) {
								condition.put("timeZone", timeZoneDescs.iterator().next());
							} else {
								condition.put("timeZone", "");
								if (timeZoneDescs.size() > 1) {
									throw new KDBizException(
											ResManager.loadKDString(
													"当存在时区转换类型为组织时区的长日期字段时，过滤条件只能选择同一时区的组织！",
													"FilterGrid_2", "bos-form-metadata", new Object[0]));
								}
							}
						}
						condition.put("today",
								prop instanceof DateProp ? KDDateUtils.today()
										: KDDateUtils.now());
					}
				}
			});

		}
		// The ids and display names loaded for the chosen rows are sent to "setF7Value", and then
		// the same values are pushed into the full row state.
		MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityId);
		SimpleBaseData simpleBaseData = SimpleBaseData.loadSimpleBaseDataWithPkToName((BasedataEntityType) entityType,
				rows, fieldKey, dataEntityType, fieldName);
		MessageProxy.sendBaseDataSetValueAction(getKey(), fieldName, getView(), clientType, rowIndex, methodName,
				simpleBaseData.getIds(), simpleBaseData.getValues());
		cascadeFireFilterUpdateEvent(simpleBaseData, fieldName, rowIndex);
	}

	/**
	 * Runs only when F7 click listeners are registered. The full state's values and ids are
	 * replaced for that row, and then filterGridUpdate is fired with the field and row.
	 */
	private void cascadeFireFilterUpdateEvent(SimpleBaseData simpleBaseData, String fieldName, int rowIndex) {
		if (!filterGridF7ClickListeners.isEmpty()) {
			java.util.List<FilterValue> filterValues = new ArrayList<>(16);
			java.util.List<FilterValue> filterIdValues = new ArrayList<>(16);
			for (Object value : simpleBaseData.getValues()) {
				FilterValue filterValue = new FilterValue();
				filterValue.setValue(value);
				filterValues.add(filterValue);
			}
			for (Object value : simpleBaseData.getIds()) {
				FilterValue filterValue = new FilterValue();
				filterValue.setValue(value);
				filterIdValues.add(filterValue);
			}
			visitSimpleFilterRow(fieldName, rowIndex, simpleFilterRow -> {
				simpleFilterRow.getValue().clear();
				simpleFilterRow.getValue().addAll(filterValues);
				simpleFilterRow.getBaseDataIds().clear();
				simpleFilterRow.getBaseDataIds().addAll(filterIdValues);
			});
			Map<String, Object> map = new HashMap<>(16);
			map.put("fieldName", fieldName);
			map.put("row", rowIndex);
			filterGridUpdate(map);
		}
	}

	@SdkInternal
	@Override
	public void closedCallBack(ClosedCallBackEvent e) {

		// A first segment "text" means a text form. An eighth segment "RefBill" means a
		// referenced-bill list; that position exists only because showRefBillF7Form leaves an
		// empty seventh segment. Everything else is treated as base data.
		String[] actionIds = e.getActionId().split("\\$");
		if ("text".equals(actionIds[0])) {
			this.closeCallBackForText(e, actionIds);
		} else {
			if (actionIds.length > 7 && REF_BILL_CALLBACK_PREFIX.equalsIgnoreCase(actionIds[7])) { // 判断是否是单据引用类型
				this.closeCallBackForRefBill(e, actionIds);
				return;
			}

			this.closeCallBackForBaseData(e, actionIds);
		}
	}

	/**
	 * 文本，多行文本
	 * 
	 * @param entityId
	 *            实体标识
	 * @param fieldName
	 *            字段FieldName
	 * @param compareTypeId
	 *            过滤比较方式标识
	 * @param clientType
	 *            前端类型
	 * @param rowIndex
	 *            过滤控件的行号。0为第一个过滤控件，依次递加。
	 * @see FilterGridState
	 */
	public void fieldValueClick(String entityId, String fieldName, String compareTypeId, int clientType, int rowIndex) {
		// Any other entity id is replaced by "bos_multitext", so the same text-entry form always
		// opens.
		if (!"bos_multitext".equals(entityId)) {
			entityId = "bos_multitext";
		}

		MainEntityType entityType = getMainEntityType();
		if (entityType == null) {
			throw new KDBizException(BosErrorCode.fieldNotExist, new Object[] { entityType, entityType });
		}
		FilterField filterField = createFilterFieldAndCheck(fieldName, entityType.getName());

		// Only text-type fields open the form. The current raw value is passed as "params", and
		// the action id starts with "text" so closedCallBack routes it back.
		if ("text".equals(filterField.getFilterControlType())) {
			Object value = getValueByFieldName(fieldName, loadPostDataCache(), rowIndex);
			FormShowParameter showParameter = new FormShowParameter();
			showParameter.setFormId(entityId);
			showParameter.getOpenStyle().setShowType(ShowType.Modal);
			// 把filter条件带过去
			showParameter.setCustomParam("params", value);
			showParameter.setCaption(filterField.getCaption().toString());
			CloseCallBack closeCallBack = new CloseCallBack();
			closeCallBack.setControlKey(getKey());
			closeCallBack.setActionId(filterField.getFilterControlType() + "$" + rowIndex + "$" + fieldName);// 点击第几行的哪个字段
			showParameter.setCloseCallBack(closeCallBack);

			view.showForm(showParameter);

		}

	}

	@SuppressWarnings("unchecked")
	private Object getValueByFieldName(String fieldName, java.util.List<Map<String, Object>> filter, int rowindex) {
		Object value = "";
		if (filter == null) {
			return value;
		}
		int index = 0;
		for (int i = 0; i < filter.size(); i++) {
			Map<String, Object> map = filter.get(i);
			if (map.get(FIELD_NAME).equals(fieldName) && index == rowindex) {
				value = map.get(VALUE);
				break;
			}
			index++;
		}
		return value;
	}

	/**
	 * 参考单据的列表选择
	 *
	 * @param fieldName
	 *            字段名称
	 * @param isMulti
	 *            是否多选
	 * @param selectedIds
	 *            列表中已选的数据id
	 */
	private void showRefBillF7Form(String fieldName, boolean isMulti, boolean isLookUP,
			java.util.List<String> selectedIds, String clientMethodName, int clientType,
			int rowIndex, FilterField filterField) {
		// Opens the referenced bill's list through "bos_listf7", modal at 960 by 580 pixels when
		// isLookUP is true. Selected ids become longs when the primary key is a LongProp, and a
		// blank id becomes 0.
		RefBillProp refBillProp = (RefBillProp) filterField.getLatestParent();
		RefEntityType refEntityType = (RefEntityType) refBillProp.getComplexType();
		String refEntityId = refEntityType.getName();
		ListShowParameter para = new ListShowParameter();
		para.setBillFormId(refEntityId);

		if (isLookUP) {
			para.setLookUp(true);
			// 弹窗显示
			para.getOpenStyle().setShowType(ShowType.Modal);

			StyleCss css = new StyleCss();
			css.setWidth("960px");
			css.setHeight("580px");
			para.getOpenStyle().setInlineStyleCss(css);

			// 设置F7
			para.setF7Style(2);
		}
		para.setFormId("bos_listf7");

		FormConfig listFormConfig = FormMetadataCache.getListFormConfig(refEntityId);
		para.setCaption(listFormConfig.getCaption().toString());
		para.setMultiSelect(isMulti);
		para.setShowTitle(false);
		para.setHasRight(true);
		para.setShowUsed(false);
		para.setShowApproved(true);

		// 未限定只显示已审核时，标记由过滤控件弹出
		if (!refBillProp.isShowOnlyAudited()) {
			para.setF7ClickByFilter(true);
		}

		if (selectedIds != null && selectedIds.size() > 0) {
			if (refEntityType.getPrimaryKey() instanceof LongProp) {
				java.util.List<Object> pkIds = new ArrayList<>(selectedIds.size());
				for (String selectedId : selectedIds) {
					long pkId = StringUtils.isBlank(selectedId) ? 0 : Long.parseLong(selectedId);
					pkIds.add(pkId);
				}
				para.setSelectedRows(pkIds.toArray());
			} else {
				para.setSelectedRows(selectedIds.toArray());
			}
		}

		CloseCallBack closeCallBack = new CloseCallBack();
		closeCallBack.setControlKey(getKey());
		String refPropKey = filterField.getRefPropKey();
		// Gives "refEntityId$clientType$rowIndex$refPropKey$fieldName$method$$RefBill"; split
		// yields eight parts, with part 6 empty and part 7 "RefBill".
		closeCallBack.setActionId(new StringBuilder()
				.append(refEntityId).append("$")
				.append(clientType).append("$")
				.append(rowIndex).append("$")
				.append(refPropKey).append("$")
				.append(fieldName).append("$")
				.append(clientMethodName).append("$").append("$")
				.append(REF_BILL_CALLBACK_PREFIX).toString());

		para.setCloseCallBack(closeCallBack);

		getView().showForm(para);
	}

	/**
	 * 参考单据返回处理
	 *
	 * @param e
	 *            关闭回调事件
	 * @param actionIds
	 *            回调标识拆分后的参数
	 */
	private void closeCallBackForRefBill(ClosedCallBackEvent e, String[] actionIds) {
		if (!(e.getReturnData() instanceof ListSelectedRowCollection)) {
			return;
		}

		String entityId = actionIds[0];
		int clientType = Integer.parseInt(actionIds[1]);
		int rowIndex = Integer.parseInt(actionIds[2]);
		String fieldKey = actionIds[3];
		String fieldName = actionIds[4];
		String clientMethodName = actionIds[5];

		ListSelectedRowCollection rows = (ListSelectedRowCollection) e.getReturnData();
		if (rows == null) {
			return;
		}

		// A cleared selection sends empty id and value lists, so the client empties that row.
		if (rows.isClearFlag()) {
			// 清空参考单据的值
			MessageProxy.sendBaseDataSetValueAction(getKey(), fieldName, getView(), clientType, rowIndex,
					clientMethodName, new ArrayList(), new ArrayList());
			return;
		}

		BillEntityType billEntityType = (BillEntityType) EntityMetadataCache.getDataEntityType(entityId);

		// "setCommonF7Value" is handed off as a whole. Other methods load the selected bills, send
		// their ids, and send the value of fieldKey, or of the bill number when that property is
		// missing. Null values are sent as empty text.
		if ("setCommonF7Value".equals(clientMethodName)) {
			MessageProxy.sendRefBillSetValueAction(getKey(), fieldKey, fieldName, billEntityType, rows, getView(),
					clientType, rowIndex, clientMethodName);
		} else {
			java.util.List<Object> pkValues = new ArrayList<>();
			if (!rows.isEmpty()) {
				for (ListSelectedRow row : rows) {
					pkValues.add(row.getPrimaryKeyValue());
				}
			}

			Map<Object, DynamicObject> mapObjects = getModel().loadReferenceDataBatch(billEntityType,
					pkValues.toArray(new Object[0]));
			java.util.List<String> ids = new ArrayList<>(10);
			for (DynamicObject entry : mapObjects.values()) {
				ids.add(entry.getPkValue().toString());
			}
			IDataEntityProperty property = billEntityType.findProperty(fieldKey);
			if (property == null) {
				property = billEntityType.getProperty(billEntityType.getBillNo());
			}
			java.util.List<Object> values = new ArrayList<>();
			if (property != null) {
				for (DynamicObject entry : mapObjects.values()) {
					Object value = property.getValue(entry);
					values.add(value == null ? "" : value.toString());
				}
			}

			MessageProxy.sendBaseDataSetValueAction(getKey(), fieldName, getView(), clientType, rowIndex,
					clientMethodName, ids, values);
		}
	}

	/**
	 * Run by filterGridUpdate in the order they were added; the list itself cannot be replaced.
	 */
	private final List<FilterGridUpdateListener> filterGridUpdateListeners = new ArrayList<>(16);

	/**
	 * 增加 FilterGridUpdateEvent 事件监听。
	 * 
	 * @param filterGridUpdateListener
	 *            监听器
	 */
	public void addFilterGridUpdateListener(FilterGridUpdateListener filterGridUpdateListener) {
		filterGridUpdateListeners.add(filterGridUpdateListener);
	}

	/**
	 * 触发FilterGridUpdate事件
	 * 
	 * @param args
	 *            events from client-side
	 */
	public void filterGridUpdate(final Map<String, Object> args) {
		// args must hold "fieldName" as a String and "row" as an Integer.
		FilterGridUpdateEvent event = new FilterGridUpdateEvent(this, (String) args.get(FIELD_NAME),
				(Integer) args.get("row"));

		for (FilterGridUpdateListener filterGridUpdateListener : filterGridUpdateListeners) {
			filterGridUpdateListener.filterGridUpdate(event);
		}
	}

	/**
	 * FilterGrid状态容器
	 * 
	 * <code>private FilterGridState filterGridState; <br/>
	 * 
	 * AfterBindDataEvent <br/>
	 * filterGridState = filterGrid.getFilterGridState();
	 * </code>
	 *
	 */
	@SdkPublic
	public static class FilterGridState {
		/**
		 * Pairs the control key with a mutable condition. put appends rows in call order, and
		 * setState replaces the whole condition and returns it.
		 */
		private String key;
		private FilterCondition filterCondition;

		public FilterGridState(String key, FilterCondition filterCondition) {
			this.key = key;
			this.filterCondition = filterCondition;
		}

		public final String getKey() {
			return key;
		}

		/**
		 * 获取FilterGrid控件状态
		 * 
		 * @return FilterCondition
		 */
		public FilterCondition getFilterCondition() {
			return filterCondition;
		}

		/**
		 * 设置FilterGrid控件状态
		 * 
		 * @param filterCondition
		 *            过滤条件
		 */
		public FilterCondition setState(FilterCondition filterCondition) {
			this.filterCondition = filterCondition;
			return filterCondition;
		}

		/**
		 * 新增一行过滤条件到FilterGrid控件状态中
		 * 
		 * @param simpleFilterRow
		 *            过滤条件行
		 */
		public void put(SimpleFilterRow simpleFilterRow) {
			filterCondition.addFilterRow(simpleFilterRow);
		}
	}
}
