/*
 * Backs a form's entry-row grid (one entry, identified by entryKey) with server-side work. It
 * keeps the entry query parameters as JSON in the page cache, builds the query for a column's
 * enum-filter dropdown and sends each page of results to the client, and pushes cell-level
 * commands (must-input, number format, scroll) through the client view proxy. It also computes
 * database totals for entry rows that are not on the current page. For each amount column it
 * decides whether those totals may be shown by checking that the rows share one currency. Those
 * results are cached on the model's EntryInfo (dbSummaryMap, cachePkids, currencyCountInfo), and
 * the keys of amount fields whose total is dropped accumulate in the caller's giveUpSummarySet.
 */
package kd.bos.form.control;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.EntryInfo;
import kd.bos.dataentity.entity.ISupportInitialize;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.IIsvFlag;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.SummaryResult;
import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.entryfilter.EntryFilterItemInfo;
import kd.bos.entity.property.entryfilter.EntryQueryParam;
import kd.bos.entity.property.entryfilter.EntrySortItemInfo;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IPageCache;
import kd.bos.form.control.events.EntryGridFilterEntryEvent;
import kd.bos.form.control.events.EntryGridFilterEntryListener;
import kd.bos.form.field.AmountEdit;
import kd.bos.form.field.BasedataPropEdit;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.form.gridconfig.GridConfigRenderUtils;
import kd.bos.list.query.impl.SumQuery;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class EntryGrid extends AbstractGrid implements ISupportInitialize, IConfirmCallBack, ICloseCallBack, IIsvFlag {

	/**
	 * Written to only when cloning the entry query parameter fails while building the enum-filter
	 * query.
	 */
	private static final Log log = LogFactory.getLog(EntryGrid.class);
	/**
	 * Scopes the page-cache key and selects the entry property and page info used for database
	 * totals.
	 */
	private String entryKey;
	private Map<String, BigDecimal> gridSummaryMap;
	/**
	 * Called in list order by triggerBeforeFilterEntryEvent, all with the same event object.
	 */
	private java.util.List<EntryGridFilterEntryListener> filterEntryListeners = new ArrayList<EntryGridFilterEntryListener>();

	/**
	 * filterItemInfo.value为列表时直接返回value
	 * 特殊处理，日期控件区间框选，value将组装成list给前端，需要转成String，逗号分隔
	 *
	 * @param itemInfo
	 * @return
	 */
	private Object filterItemInfoValueHandle(EntryFilterItemInfo itemInfo) {
		// The control is looked up by the filter item's property name, and only a DateTimeEdit
		// changes how a list value is returned.
		Control control = getView().getControl(itemInfo.getPropName());
		if (itemInfo.getValue() instanceof java.util.List) {
			java.util.List itemInfoList = (java.util.List<?>) itemInfo.getValue();
		// A date range arrives as a list and is joined with commas. For example, [a, b] becomes a
		// one-element list whose element is the StringBuilder holding "a,b".
		if (control instanceof DateTimeEdit) {
			StringBuilder strBuilder = new StringBuilder();
			for(int i = 0; i < itemInfoList.size(); i++) {
					strBuilder.append(itemInfoList.get(i));
					if(i < itemInfoList.size() - 1) {
						strBuilder.append(",");
					}
				}
				return Collections.singletonList(strBuilder);
			}
			// List values for any other control are returned as they came.
			return itemInfoList;
		} else {
			// A single value is wrapped so that callers always get a list back.
			return Collections.singletonList(itemInfo.getValue());
		}
	}

	/**
	 * 缓存分录查询参数到缓存中
	 *
	 * @param queryParam
	 */
	private void savePageCacheQueryParam(EntryQueryParam queryParam) {
		IPageCache pageCache = getView().getPageCache();
		// Stored as a JSON string under a per-entry key, and read back by getPageCacheQueryParam
		// under the same key.
		pageCache.put(getPageCacheQueryParamKey(), SerializationUtils.toJsonString(queryParam));
	}

	/**
	 * 清除分录查询参数缓存
	 */
	private void removePageCacheQueryParam() {
		IPageCache pageCache = getView().getPageCache();
		pageCache.remove(getPageCacheQueryParamKey());
	}

	/**
	 * 从缓存中将分录查询参数读出来
	 */
	private EntryQueryParam getPageCacheQueryParam() {
		IPageCache pageCache = getView().getPageCache();
		String str = pageCache.get(getPageCacheQueryParamKey());
		// Returns null when nothing has been saved for this entry, or after
		// removePageCacheQueryParam.
		if (str == null) {
			return null;
		}
		return (EntryQueryParam) SerializationUtils.fromJsonString(str, EntryQueryParam.class);
	}

	/**
	 * 获取缓存分录查询参数的key
	 *
	 */
	private String getPageCacheQueryParamKey() {
		// Including the entry key keeps grids on the same page apart. For example, entryKey
		// "entryentity" yields "entryQueryParam.entryentity".
		return "entryQueryParam." + entryKey;
	}

	/**
	 * 获取分录汇总行可以过滤的行数量 单据头过滤，行数是过滤后的行数 分录过滤， 行数是整个分录的行数
	 *
	 * @return
	 */
	private int getSumWithFilterRowCount() {
		// Starts from the full row count and swaps in the number of client-filtered rows only when
		// filtering runs on the client and the filter has changed. For example, 50 rows with 12
		// entries in filterRowIndexs gives 12.
		int rowCount = getRowCount();
		AbstractGrid.GridState entryState = getEntryState();
		Map<String, Object> entryFilter = entryState.getEntryFilter();
		if (!isServerFilterModle() && isSumWithFilter() && isNeedPaged()) {
		}
		// 行数过滤，行数需要过滤
		if (!isServerFilterModle() && isClientEntryFilterChanged()) {
			// Assumes the client state holds filterRowIndexs as a list of row indexes whenever
			// entryFilterChanged is true.
			rowCount = ((java.util.List<Integer>) entryFilter.get("filterRowIndexs")).size();
		}
		return rowCount;
	}

	/**
	 * 分录列表过滤条件是否变化
	 *
	 * @return
	 */
	private boolean isClientEntryFilterChanged() {
		Map<String, Object> entryFilter = getEntryState().getEntryFilter();
		// A missing or non-Boolean entryFilterChanged value counts as unchanged, and the result is
		// always false when sum-with-filter is off.
		return isSumWithFilter() && (entryFilter.get("entryFilterChanged") instanceof Boolean) && (Boolean) entryFilter.get("entryFilterChanged");
	}

	/**
	 * 触发filterEntry事件
	 */
	private EntryGridFilterEntryEvent triggerBeforeFilterEntryEvent(EntryQueryParam queryParam) {
		// Each listener runs inside a trace span named after its class. If a listener throws, the
		// span is closed and the exception propagates, so the listeners after it are not called.
		EntryGridFilterEntryEvent event = new EntryGridFilterEntryEvent(this, queryParam);
		for (EntryGridFilterEntryListener listener : filterEntryListeners) {
			try(EntityTraceSpan traceSpan = EntityTracer.create("plugin", listener.getClass().getName() + ".beforeFilterEntry")) {
				listener.beforeFilterEntry(event);
			}
		}
		return event;
	}

	/**
	 * Merges the maps in list order, and on a duplicate key the later map's rows replace the
	 * earlier ones.
	 */
	private Map<String, java.util.List<GridConfigurationRow>> listToMap(java.util.List<Map<String, java.util.List<GridConfigurationRow>>> lsit) {
		Map<String, java.util.List<GridConfigurationRow>> map = new HashMap<>();
		for (Map<String, java.util.List<GridConfigurationRow>> listMap : lsit) {
			map.putAll(listMap);
		}
		return map;
	}

	/**
	 * 控制单元格必录
	 *
	 * @param policy
	 * @param value
	 * @param row
	 * @param key
	 */
	@SdkInternal
	public void setChildMustInput(String policy, boolean value, int row, String key) {
		// A blank policy falls back to "s".
		if (StringUtils.isBlank(policy)) {
			policy = "s";
		}

		// The short keys are the payload sent to the client. Row index r and column key k pick the
		// cell, and mi carries the must-input flag.
		Map<String, Object> fieldMap = new HashMap<>();
		fieldMap.put("o", policy);
		fieldMap.put("k", key);
		fieldMap.put("r", row);
		fieldMap.put("mi", value);
		clientViewProxy.setMustInputState(this.key, fieldMap);
	}

	/**
	 * 刷新表格滚动条 用作解绑滚动条和插件中结合使用
	 */
	private void setTableScroll() {
		String methodName = "setTableScroll";
		// Any setTableScroll call already queued for this control is removed before the new one is
		// queued, so repeated calls in one request leave a single instruction.
		clientViewProxy.removeInvokeControlMethod(getKey(), methodName);
		Map<String, Object> map = new HashMap<>(4);
		map.put("stt", true);
		clientViewProxy.invokeControlMethod(getKey(), methodName, map);
	}

	/**
	 * 格式化展示单元格的数值格式
	 *
	 * @param key 列ID
	 * @param row 单元格行标
	 * @param value 格式
	 */
	public void setCellFmt(String key, int[] row, Map<String, Object> value) {
		// The row argument is an array, so one call applies the same format map to several rows of
		// column key.
		String methodName = "setCellFmt";
		Map<String, Object> map = new HashMap<>(6);
		map.put("k", key);
		map.put("r", row);
		map.put("v", value);
		clientViewProxy.invokeControlMethod(getKey(), methodName, map);
	}

	/**
	 * 过滤组件枚举类型搜索框的下拉列表 数据信息，前端传值
	 *
	 * @param fieldName
	 * @param searchKey
	 * @param startIndex
	 */
	@ScriptDeprecated
	public void getEnumFilterItems(String fieldName, String searchKey, int startIndex) {
		try (EntityTraceSpan span = EntityTracer.create("EntryGrid", "getEnumFilterItems")) {
			// Pages are a fixed 100 items, and a negative start is clamped to 0. For example,
			// startIndex 200 requests items 200 to 300.
			int size = 100;
			boolean next = false;
			if (startIndex < 0) {
				startIndex = 0;
			}
			int endIndex = startIndex + size;
			java.util.List<Object> dataList = new ArrayList<>(size);
			IDataModel model = (IDataModel) view.getService(IDataModel.class);
			String entryKey = getEntryKey();
			// Works on a derived copy of the model's current entry query, so the dropdown reflects
			// the filters already applied to the other columns.
			EntryQueryParam entryQueryParam = getEnumFilterQueryParam(model.getEntryQueryParam(entryKey), fieldName,
					searchKey);
			if (entryQueryParam != null) {
				dataList = model.searchEntryFieldData(entryKey, entryQueryParam, startIndex, endIndex);
				if (dataList != null && dataList.size() > 0) {
					// next tells the client that more pages may exist. It is true only when a full
					// page came back: 100 results gives true, 37 gives false.
					next = !dataList.isEmpty() && dataList.size() >= size;
				}
			}
			// Always answers the client, with an empty list when no query could be built, so the
			// dropdown request never goes unanswered.
			fillEnumFilterItems(dataList, next, fieldName, startIndex, size);
			// Diagnostic tags are attached only when the span is recording in real time.
			if (span.isRealtime()) {
				span.addTag("entryKey", entryKey);
				span.addTag("fieldName", fieldName);
				span.addTag("searchKey", searchKey);
				span.addTag("startIndex", String.valueOf(startIndex));
				span.addLocaleTag("entryQueryParam", entryQueryParam);
			}
		}
	}

	/**
	 * 生成枚举类型搜索框下拉框的查询参数
	 * @param entryQueryParam
	 * @param fieldName
	 * @param searchKey
	 * @return
	 */
	private EntryQueryParam getEnumFilterQueryParam(EntryQueryParam entryQueryParam, String fieldName, String searchKey) {
		// With no current query or no field name there is nothing to search, and the caller then
		// sends an empty list.
		if (entryQueryParam == null || StringUtils.isEmpty(fieldName)) {
			return null;
		}
		EntryQueryParam newEntryQueryParam = null;
		try {
			newEntryQueryParam = (EntryQueryParam) entryQueryParam.clone();
		} catch (CloneNotSupportedException e) {
			// A clone failure is logged and treated like a missing parameter, because
			// newEntryQueryParam stays null.
			log.error("clone entryqueryparam error.", e);
		}
		if (newEntryQueryParam == null) {
			return null;
		}
		java.util.List<EntryFilterItemInfo> filterItems = newEntryQueryParam.getFilterItems();
		if (filterItems != null && filterItems.size() > 0) {
			// Filters already on the searched column are dropped, while filters on other columns
			// stay. For example, filters on colA and colB with fieldName colA and searchKey "ab"
			// leave colB plus colA LIKE "ab".
			filterItems.removeIf(itemInfo -> {
				String propName = itemInfo.getPropName() == null ? "" : itemInfo.getPropName();
				return propName.equals(fieldName);
			});
		}
		// The LIKE condition is added only for a non-empty search text. Otherwise the column is
		// left unfiltered so that all its values are listed.
		if (filterItems != null && StringUtils.isNotEmpty(searchKey)) {
			filterItems.add(getEntryFilterItemInfo(fieldName, searchKey, CompareTypeEnum.LIKE.getId()));
		}
		java.util.List<EntrySortItemInfo> sortItemInfos = newEntryQueryParam.getSortItems();
		// Without the table cache, the existing sort is replaced by a single sort on the searched
		// column with sort style 1.
		if (!getModel().useTableCache()) {
			sortItemInfos.clear();
			sortItemInfos.add(getEntrySortItemInfo(fieldName, 1));
		}
		// Marks which column the search lists values for, with no value and no compare type.
		newEntryQueryParam.setSearchFieldItemInfo(getEntryFilterItemInfo(fieldName, null, null));
		return newEntryQueryParam;
	}

	/**
	 * 填充枚举类型的下拉
	 * @param dataList
	 * @param next
	 * @param fieldName
	 * @param startIndex
	 * @param size
	 */
	private void fillEnumFilterItems(java.util.List<Object> dataList, boolean next, String fieldName, int startIndex, int size) {
		// A null result is sent as an empty list, so the client always receives an array.
		if (dataList == null) {
			dataList = new ArrayList<>(0);
		}
		Map<String, Object> data = new HashMap<>(16);
		data.put("data", dataList);
		data.put("next", next);
		data.put("k", fieldName);
		data.put("size", size);
		data.put("start", startIndex);
		((IClientViewProxy) view.getService(IClientViewProxy.class)).invokeControlMethod(getKey(), "setEnumFilterItems",
				data);
	}

	/**
	 * Copies the base-data display properties and the referenced display name from the column's
	 * property and control, so the filter is applied to the field that is actually shown.
	 */
	private EntryFilterItemInfo getEntryFilterItemInfo(String fieldName, Object value, String compareTypeId) {
		EntryFilterItemInfo newItemInfo = new EntryFilterItemInfo(fieldName, value, compareTypeId);
		IDataEntityProperty property = getModel().getProperty(fieldName);
		newItemInfo.setDisplayProps(EntityTypeUtil.getBasedataDisplayProps(property));
		newItemInfo.setRealFieldName(GridConfigRenderUtils.getBasedataPropRefDisplayName(getView().getControl(fieldName)));
		// The org flag can only be true for the option-value compare type (see isOrgProp).
		newItemInfo.setOrgProp(isOrgProp(compareTypeId, fieldName));
		return newItemInfo;
	}

	private EntrySortItemInfo getEntrySortItemInfo(String fieldName, int sortStyle) {
		EntrySortItemInfo sortItemInfo = new EntrySortItemInfo();
		sortItemInfo.setSortColumnName(fieldName);
		sortItemInfo.setSortStyle(sortStyle);
		IDataEntityProperty property = getModel().getProperty(fieldName);
		sortItemInfo.setDisplayProps(EntityTypeUtil.getBasedataDisplayProps(property));
		sortItemInfo.setRealFieldName(GridConfigRenderUtils.getBasedataPropRefDisplayName(getView().getControl(fieldName)));
		return sortItemInfo;
	}

	/**
	 * 用文本类型的组织字段显示枚举筛选
	 *
	 * @param compareTypeId
	 * @param fieldName
	 * @return
	 */
	private boolean isOrgProp(String compareTypeId, String fieldName) {
		// Only OPTIONVALUEFILTER can yield true. It is true when either the model property is an
		// OrgProp or the column's BasedataPropEdit control wraps an OrgProp.
		if (CompareTypeEnum.OPTIONVALUEFILTER.getId().equals(compareTypeId)) {
			IDataEntityProperty property = getModel().getProperty(fieldName);
			if (property instanceof OrgProp) {
				return true;
			}
			Control ctrl = view.getControl(fieldName);
			if (ctrl instanceof BasedataPropEdit) {
				BasedataPropEdit basedataPropEdit = (BasedataPropEdit) ctrl;
				if (basedataPropEdit.getProperty() instanceof OrgProp) { // 组织类型展示话
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 从数据库加载分录汇总行信息
	 *
	 * @param entrySummarys
	 * @param giveUpSummarySet
	 * @param entityType
	 * @param filterAndSortModel
	 * @param pkId
	 * @param cachePkids 缓存的分录主键
	 * @return
	 */
	private Map<String, BigDecimal> getDbSumExcludeCache(Set<EntrySummary> entrySummarys, Set<String> giveUpSummarySet,
			IDataEntityType entityType, boolean filterAndSortModel, Object pkId, java.util.List<Object> cachePkids) {
		// 实体主键为空返回空
		ISimpleProperty mainPrimaryKey = entityType.getPrimaryKey();
		// Each guard down to the page-info check returns null, so no database totals are produced
		// when the entity, the entry, its primary key or alias, or the paging info is missing.
		if (mainPrimaryKey == null) {
			return null;
		}
		// 分录实体为空返回空
		IDataEntityProperty property = entityType.getProperties().get(getEntryKey());
		if (!(property instanceof EntryProp)) {
			return null;
		}
		// 分录实体主键为空返回空
		ISimpleProperty entryPrimaryKey = ((EntryProp) property).getDynamicCollectionItemPropertyType()
				.getPrimaryKey();
		if (entryPrimaryKey == null || StringUtils
				.isEmpty(((EntryProp) property).getDynamicCollectionItemPropertyType().getAlias())) {
			return null;
		}
		EntryInfo entryInfo = getModel().getEntryPageInfo(entryKey);
		if (entryInfo == null) {
			return null;
		}
		java.util.List<QFilter> qFilters = new ArrayList<>(10);
		// The loaded page spans startIndex to startIndex plus pageSize. With start 20 and page
		// size 10, the filter keeps rows with seq below 21 or above 30, treating seq as one-based.
		int startIndex = entryInfo.getStartRowIndex();
		int endIndex = entryInfo.getStartRowIndex() + entryInfo.getPageSize();
		// 如果上次加载的行和本次加载行共存则排除已加载
		if (cachePkids != null && !cachePkids.isEmpty()) {
			qFilters.add(new QFilter(mainPrimaryKey.getName(), "=", pkId));
			qFilters.add(new QFilter(getKey() + "." + entryPrimaryKey.getName(), "not in", cachePkids));
		} else { // 如果无共存则根据分页行数加载本次
			qFilters.add(new QFilter(mainPrimaryKey.getName(), "=", pkId));
			qFilters.add(new QFilter(getKey() + ".seq", "<", startIndex + 1)
					.or(new QFilter(getKey() + ".seq", ">", endIndex)));
		}

		// 比较两次缓存的分录主键是否相等，不相等需要重新计算币别种类
		boolean isEqualList = isEqualList(entryInfo.getCachePkids(), cachePkids);
		if (entryInfo.getDbSummaryMap() != null && isEqualList) {
			getDbCurrencyCountInfo(entrySummarys, giveUpSummarySet, entityType, entryInfo,
					qFilters, filterAndSortModel, false);
			return entryInfo.getDbSummaryMap();
		}
		// 如果为空从数据库加载指定页数据
		java.util.List<String> selectFields = new ArrayList<>(10);
		java.util.List<ListField> summaryFields = new ArrayList<>(10);
		for (EntrySummary entrySummary : entrySummarys) {
			ListField listField = new ListField();
			listField.setKey(entrySummary.getKey());
			listField.setListFieldKey(entrySummary.getKey());
			listField.setEntityName(entityType.getName());
			summaryFields.add(listField);
		}
		java.util.List<ListField> visibleSelectFieldList = new ArrayList<>(10);
		String orderBy = "";
		int start = 0;
		// The summary query is built with start 0 and limit 100 and no ordering. Only the summary
		// fields matter here.
		int limit = 100;

		QueryBuilder queryBuilder = new QueryBuilder(summaryFields, String.join(",", selectFields),
				qFilters.toArray(new QFilter[0]), orderBy, start, limit, entityType, visibleSelectFieldList);
		queryBuilder.setEntityName(entityType.getName());
		java.util.List<SummaryResult> summaryResults = SumQuery.getSummaryResults(queryBuilder);
		Map<String, BigDecimal> gridSummaryMap = new HashMap<>(16);
		for (SummaryResult summaryResult : summaryResults) {
			// Each summary field name maps to its result after the field's number precision has
			// been applied.
			gridSummaryMap.put(summaryResult.getFieldName(), summaryResult.getNumberPrecision().getResult());
		}
		// 将分录汇总信息缓存到entryInfo.setDbSummaryMap
		entryInfo.setDbSummaryMap(gridSummaryMap);
		if(cachePkids != null) {
			entryInfo.setCachePkids(cachePkids);
		}
		getDbCurrencyCountInfo(entrySummarys, giveUpSummarySet, entityType, entryInfo, qFilters,
				filterAndSortModel, true);
		// Sets bit 0 of the data entity's last-dirty flags after the EntryInfo caches have
		// changed.
		getModel().getDataEntity().getLastDirty().set(0, true);
		return gridSummaryMap;
	}

	/**
	 * 精度不一致放弃汇总
	 *
	 * @param entrySummarys
	 * @param giveUpSummarySet
	 * @param entityType
	 * @param entryInfo
	 * @param qFilters
	 * @param filterAndSortModel
	 * @param isResetCount 是否强制执行多币别数查询
	 */
	private void getDbCurrencyCountInfo(Set<EntrySummary> entrySummarys, Set<String> giveUpSummarySet,
			IDataEntityType entityType, EntryInfo entryInfo, java.util.List<QFilter> qFilters, boolean filterAndSortModel,
			boolean isResetCount) {
		// The check is skipped entirely in entry filter or sort mode, or when the client filter
		// has changed.
		if (isEntryFilter(filterAndSortModel)) {
			return;
		}
		Map<String, java.util.List<String>> currencyCountInfo = new HashMap<>(16);
		// 得到数量
		for (EntrySummary entrySummary : entrySummarys) {
			// 数据已被标记为不汇总
			if (giveUpSummarySet.contains(entrySummary.getAmountFieldKey())) {
				continue;
			}
			// Only AmountEdit columns whose entry entity actually has the summary's currency
			// property take part in the check.
			Control control = getView().getControl(entrySummary.getAmountFieldKey());
			if (control instanceof AmountEdit && ((EntityType) getModel().getDataEntityType().getAllEntities()
					.get(getEntryKey())).getProperty(entrySummary.getCurrencyKey()) != null) {
				DynamicObject curDynamicObj = entrySummary.getControlDynObj();
				// 行上无币别
				if (curDynamicObj == null) {
					// A row with no currency object cannot be matched against the other rows, so
					// its total is dropped.
					giveUpSummarySet.add(entrySummary.getAmountFieldKey());
				} else {
					Map<String, java.util.List<String>> currencyCountInfoCache = entryInfo.getCurrencyCountInfo();
					// 已经计算过则跳过
					if (!isResetCount && currencyCountInfoCache != null && isCurrencyCounted(giveUpSummarySet,
							currencyCountInfoCache, entrySummary)) {
						continue;
					}
					// 如果是0或-1则不汇总
					java.util.List<String> mulCurrencyResults = currencyCountInfo.get(entrySummary.getCurrencyKey());
					if (mulCurrencyResults != null) {
						if ("0".equals(mulCurrencyResults.get(0)) || "-1".equals(mulCurrencyResults.get(0))) {
							giveUpSummarySet.add(entrySummary.getAmountFieldKey());
						}
						continue;
					}
					mulCurrencyResults = new ArrayList<>(3);
					String currencySelKey = getKey() + "." + entrySummary.getCurrencyKey();
					// 不能添加币别筛选，否则将得到当前币别
					int count = ORM.create().count(entityType.getDBRouteKey(), entityType.getName(), currencySelKey,
							qFilters.toArray(new QFilter[0]));
					java.util.List<QFilter> currencyFilters = new ArrayList<>(qFilters);
					currencyFilters.add(new QFilter(currencySelKey, "=", curDynamicObj.getPkValue()));
					int count2 = ORM.create().count(entityType.getDBRouteKey(), entityType.getName(), currencySelKey,
							currencyFilters.toArray(new QFilter[0]));
					// 说明加载的行上已经没有当前币
					if (count2 == 0) {
						mulCurrencyResults.add("-1");
						giveUpSummarySet.add(entrySummary.getAmountFieldKey());
					} else if (count2 > 0) {
						if (count == count2) {
							mulCurrencyResults.add("1");
							mulCurrencyResults.add(curDynamicObj.getPkValue().toString());
						} else {
							mulCurrencyResults.add("0");
							giveUpSummarySet.add(entrySummary.getAmountFieldKey());
						}
					}
					currencyCountInfo.put(entrySummary.getCurrencyKey(), mulCurrencyResults);
				}
			}
		}
		// If no column was evaluated, the cached currency info and the dirty flag are left
		// untouched.
		if (currencyCountInfo == null || currencyCountInfo.isEmpty()) {
			return;
		}
		// The map built in this pass replaces the cached map as a whole.
		entryInfo.setCurrencyCountInfo(currencyCountInfo);
		getModel().getDataEntity().getLastDirty().set(0, true);
	}

	/**
	 * 当前行的币别和以前计算出来贵行的币别相同则不再执行多币种数据库操作
	 *
	 * @param giveUpSummarySet
	 * @param currencyCountInfo
	 * @param entrySummary
	 * @return
	 */
	private boolean isCurrencyCounted(Set<String> giveUpSummarySet, Map<String, java.util.List<String>> currencyCountInfo,
			EntrySummary entrySummary) {
		// Returns true when a cached code settles the column. Code "0" drops the total, and code
		// "1" drops it only if the current currency key differs from the cached one. A missing
		// entry or code "-1" returns false, which forces a fresh count.
		if (currencyCountInfo != null && !currencyCountInfo.isEmpty()) {
			java.util.List<String> mulCurrencyResults = currencyCountInfo.get(entrySummary.getCurrencyKey());
			DynamicObject curDynamicObj = entrySummary.getControlDynObj();
			if (curDynamicObj != null && mulCurrencyResults != null
					&& ("0".equals(mulCurrencyResults.get(0)) || "1".equals(mulCurrencyResults.get(0)))) {
				if ("0".equals(mulCurrencyResults.get(0))) {
					giveUpSummarySet.add(entrySummary.getAmountFieldKey());
				} else if ("1".equals(mulCurrencyResults.get(0))) {
					if (!curDynamicObj.getPkValue().toString().equals(mulCurrencyResults.get(1))) {
						giveUpSummarySet.add(entrySummary.getAmountFieldKey());
					}
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断是否是单据体过滤和排序
	 *
	 * @param filterAndSortModel
	 * @return
	 */
	private boolean isEntryFilter(boolean filterAndSortModel) {
		// The caller's filter/sort mode and a changed client filter both count as entry filtering.
		return filterAndSortModel || isClientEntryFilterChanged();
	}

	/**
	 * 比较两次缓存主键是否相同
	 *
	 * @param list1
	 * @param list2
	 * @return
	 */
	public static boolean isEqualList(java.util.List<Object> list1, java.util.List<Object> list2) {
		// Two null lists are equal, while exactly one null or a size mismatch is unequal.
		if (list1 == null && list2 == null) {
			return true; // 两个列表都为null，视为相等
		}
		if (list1 == null || list2 == null) {
			return false; // 只有一个列表为null，视为不相等
		}
		if (list1.size() != list2.size()) {
			return false; // 如果大小不同，视为不相等
		}
		java.util.List<Object> sorted1 = new ArrayList<>(list1);
		java.util.List<Object> sorted2 = new ArrayList<>(list2);
		// Both copies are sorted by string form so that the order does not matter. For example,
		// [3, 1, 2] equals [1, 2, 3], but duplicates must appear equally often. The final equals
		// still compares the elements themselves.
		Comparator<Object> cmp = (a, b) -> String.valueOf((Object)a).compareTo(String.valueOf((Object)b));
		sorted1.sort(cmp);
		sorted2.sort(cmp);

		return sorted1.equals(sorted2);
	}

	/**
	 * 判断是否支持分页按钮删除缓存
	 *
	 * @return
	 */
	private boolean isSupportSplitPageCount() {
		// True only for a grid that is not a SubEntryGrid and whose rows exceed the limit checked
		// by exceedEntryRowCount.
		if (exceedEntryRowCount() && !(this instanceof SubEntryGrid)) {
			return true;
		}
		return false;
	}
}
