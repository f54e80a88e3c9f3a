/*
 * Grid control for one entry (a set of rows in the form's data). It turns client requests to sort,
 * filter and drag rows into calls on the data model, then rebinds the grid and moves focus.
 * Sorting and filtering share one path: a builder takes the model's current EntryQueryParam for
 * entryKey and changes it, and filterEntry fires a cancellable before-filter event, applies the
 * param to the model, stores it in the page cache and fixes the focus row and page. The page-cache
 * copy is also what resetWebFilterAndSort uses to restore or clear the client's filter and sort
 * state. Client updates are queued on the view proxy, and any pending call of the same name is
 * removed first.
 */
package kd.bos.form.control;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ISupportInitialize;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.IIsvFlag;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.DragRowGridToGridEventArgs;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.param.AppParam;
import kd.bos.entity.property.entryfilter.EntryFilterItemInfo;
import kd.bos.entity.property.entryfilter.EntryQueryParam;
import kd.bos.entity.property.entryfilter.EntrySortItemInfo;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IPageCache;
import kd.bos.form.TotalType;
import kd.bos.form.control.events.EntryGridFilterEntryEvent;
import kd.bos.form.control.grid.DragEntryRow;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.param.ParameterReader;
import kd.bos.param.service.IParameterHelperService;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.ServiceSvcFactory;
import kd.sdk.annotation.SdkPublic;

import org.apache.commons.beanutils.BeanUtils;

/**
 * 单据体列表控件
 */
@KSObject
@SdkPublic
public class EntryGrid extends AbstractGrid implements ISupportInitialize, IConfirmCallBack, ICloseCallBack, IIsvFlag {
	/**
	 * Logs failures from grid-to-grid drags and from the server filter mode check.
	 */
	private static final Log log = LogFactory.getLog(EntryGrid.class);

	/**
	 * Key of the entry this grid shows; every model call for filtered rows, counts and query
	 * params uses it.
	 */
	private String entryKey;


	/**
	 * 设置行排序。 触发对该单据体所有分录的排序
	 *
	 * @param columnName
	 *            列标识
	 * @param sortStyle
	 *            排序方式，0 表示取消排序
	 */
	@KSMethod
	public void setRowSort(String columnName, int sortStyle) {
		// Returns null when the model has no query param for the entry, and filterEntry then does
		// nothing. A blank column or sortStyle 0 sets the sort items to null, which clears
		// sorting.
		EntryQueryParam entryQueryParam = buildSortRule(columnName, sortStyle);
		// isShow is true, so the param that was applied is also saved to the page cache.
		filterEntry(entryQueryParam, true);
	}


	/**
	 * Copies each map entry onto the bean property with the same name through BeanUtils, so the
	 * client keys must match the property names. Any failure is recorded on the span, logged, and
	 * thrown again as a KDBizException with a localized message.
	 */
	@KSMethod
	public void dragRowGridToGrid(Map<String, Object> fromInfo, Map<String, Object> toInfo, String direct) {
		// The try-with-resources closes the trace span on both normal return and exception.
		try (EntityTraceSpan span = EntityTracer.create("EntryGrid", "dragRowGridToGrid")) {
			// Tags are only built when the span is realtime.
			if (span.isRealtime()) {
				span.addTag("direct", direct);
				span.addLocaleTag("fromInfo", fromInfo);
				span.addLocaleTag("toInfo", toInfo);
			}
			try {
				DragRowGridToGridEventArgs.FromDragRowInfo fromDragRowInfo = new DragRowGridToGridEventArgs.FromDragRowInfo();
				DragRowGridToGridEventArgs.ToDragRowInfo toDragRowInfo = new DragRowGridToGridEventArgs.ToDragRowInfo();
				BeanUtils.copyProperties(fromDragRowInfo, fromInfo);
				BeanUtils.copyProperties(toDragRowInfo, toInfo);

				getModel().dragRowGridToGrid(fromDragRowInfo, toDragRowInfo, direct);
			} catch (Exception e) {
				span.throwException(e);
				log.error("单据体之间拖拽异常：", e);
				throw new KDBizException(BosErrorCode.bOS,
						new Object[] { ResManager.loadKDString("单据体之间拖拽异常，详情请查看日志。", "EntryGrid_6",
								"bos-form-metadata") });
			}
		}
	}

	/**
	 * Same as the three-argument form with a null direction.
	 */
	@KSMethod
	public void dragRows(java.util.List<Integer> formIndexList, int toIndex) {
		dragRows(formIndexList, toIndex, null);
	}


	/**
	 * A target of -1 is accepted, but any index below -1 stops the drag silently and moves
	 * nothing.
	 */
	@KSMethod
	public void dragRows(java.util.List<Integer> formIndexList, int toIndex, String direct) {
		try (EntityTraceSpan span = EntityTracer.create("EntryGrid", "dragRows")) {
			if (span.isRealtime()) {
				span.addTag("toIndex", String.valueOf(toIndex));
				span.addTag("direct", direct);
				span.addLocaleTag("formIndexList", formIndexList);
			}
			if (toIndex < -1) {
				return;
			}

			int[] formIndexs = new int[formIndexList.size()];
			for (int i = 0; i < formIndexList.size(); i++) {
				// A single bad source index aborts the whole drag, even if earlier indices were
				// valid.
				if (formIndexList.get(i) < -1) {
					return;
				}
				formIndexs[i] = formIndexList.get(i);
			}

			getModel().getDataEntity(true);
			// Indices reach DragEntryRow in ascending order whatever order the client sent, e.g.
			// [5,2,7] becomes [2,5,7].
			Arrays.sort(formIndexs);

			// DragEntryRow gets the entry key, this control's key and the view; invokeOperation
			// performs the move.
			DragEntryRow dragEntryRow = new DragEntryRow(getEntryKey(), this.getKey(), this.getView(), formIndexs,
					toIndex, direct);
			dragEntryRow.invokeOperation();
		}
	}


	private void filterEntry(EntryQueryParam entryQueryParam, boolean isShow) {
		try (EntityTraceSpan span = EntityTracer.create("EntryGrid", "filterEntry")) {
			if (span.isRealtime()) {
				span.addLocaleTag("entryQueryParam", entryQueryParam);
				span.addLocaleTag("isShow", isShow);
			}
			// A null param comes from a builder that found no model param or no input, so there is
			// nothing to apply.
			if (entryQueryParam == null) {
				return;
			}
			// When a listener cancels, the model is left unchanged and the client's filter and
			// sort widgets are put back to match the cached param.
			EntryGridFilterEntryEvent event = triggerBeforeFilterEntryEvent(entryQueryParam);
			if (event.isCancel()) {
				EntryQueryParam queryParamPageCache = getPageCacheQueryParam();
				// With no cached filter items the client filter is cleared; with no cached sort
				// items the client sorting is cleared. resetWebFilterAndSort then re-sends
				// whatever the cache does hold.
				if (queryParamPageCache == null || CollectionUtils.isEmpty(queryParamPageCache.getFilterItems())) {
					callClientActionResetFilter(new Object[0]);
				}
				if ((queryParamPageCache == null) || (CollectionUtils.isEmpty(queryParamPageCache.getSortItems()))) {
					callClientActionSetGridSorting(new Object[0]);
				}
				resetWebFilterAndSort();
				return;
			}
			// Read before model.filterEntry so that isSortChanged compares the previous param with
			// the new one.
			EntryQueryParam lastParam = getModel().getEntryQueryParam(this.entryKey);
			IDataModel model = (IDataModel) this.view.getService(IDataModel.class);
			// Row count before filtering; zero here later forces a refocus or selects the first
			// row.
			int oldCount = getModel().getFilterEntryRowCount(getEntryKey());
			model.filterEntry(this.entryKey, entryQueryParam);
			if (isShow) {
				savePageCacheQueryParam(entryQueryParam);
			}
			java.util.List<String> subEntrys = getSubEntryGrids();
			boolean hasSubEntry = (subEntrys != null) && (!subEntrys.isEmpty());
			// Focus and page are only recalculated when the entry is in filter-and-sort mode and
			// has sub entry grids.
			if (getModel().isFilterAndSortModel(getEntryKey()) && hasSubEntry) {
				AbstractGrid.GridState state = getEntryState();

				// 过滤后重新确定焦点行及其所在页
				int oldFocus = state.getFocusRow();
				int count = getModel().getFilterEntryRowCount(getEntryKey());
				int newFocusIndex = -1;
				boolean isSortChanged = isSortChanged(lastParam, entryQueryParam);
				if (count > 0) {
					// The old focus row key is mapped to its position in the filtered rows; an
					// empty result means the filter removed that row.
					java.util.List<Integer> oldIndexs = new ArrayList<Integer>(1);
					oldIndexs.add(Integer.valueOf(oldFocus));
					java.util.List<Integer> filterRows =

							getModel().getFilterIndexByRowKeys(getEntryKey(), oldIndexs);
					if (filterRows.isEmpty()) {
						int pageRows = this.getEntryState().getPageRows();
						int currentPage = this.getEntryState().getCurrentPageIndex();
						// Ceiling division. Example: count 25, pageRows 10 gives 3 pages, so
						// current page 5 becomes page 3, filter index 20, and focus goes to that
						// page's first row.
						int totalPages = count / pageRows + (count % pageRows > 0 ? 1 : 0);
						int targetPage = Math.min(currentPage, totalPages);
						int targetFilterIndex = (targetPage - 1) * pageRows;
						java.util.List<Integer> targetRowKeys =

								getModel().getFilterEntryRowKeys(getEntryKey(), targetFilterIndex, targetFilterIndex + 1);

						newFocusIndex = targetRowKeys.isEmpty() ? -1 : targetRowKeys.get(0).intValue();
						if (targetPage != currentPage) {
							this.getEntryState().setCurrentPageIndex(Integer.valueOf(targetPage));
						}
					} else {
						// Position of the old focus row in the filtered, possibly re-sorted, list.
						int filterIndex = filterRows.get(0).intValue();
						boolean keepPage = false;
						// After a sort change the old focus is kept only if it still lies in the
						// current page's range. Otherwise the first row of the current page gets
						// focus and keepPage stops the page from changing.
						if (isSortChanged) {
							int pageRows = this.getEntryState().getPageRows();
							int currentPage = this.getEntryState().getCurrentPageIndex();
							int rk = (currentPage - 1) * pageRows;
							// Trace: pageRows 10, current page 2 gives rk 10, so filter indices 11
							// to 20 keep the old focus.
							if ((filterIndex > rk) && (filterIndex <= currentPage * pageRows)) {
								newFocusIndex = oldFocus;
							} else {
								java.util.List<Integer> rowKeys = getModel().getFilterEntryRowKeys(getEntryKey(), rk, rk + 1);

								newFocusIndex = rowKeys.isEmpty() ? -1 : rowKeys.get(0).intValue();
								keepPage = true;
							}
						} else {
							newFocusIndex = oldFocus;
						}
						int pageRows = this.getEntryState().getPageRows();
						// Page holding the focus row, e.g. filterIndex 23 with pageRows 10 gives
						// page 3.
						int targetPage = filterIndex / pageRows + 1;
						if ((!keepPage) && (targetPage != this.getEntryState().getCurrentPageIndex().intValue())) {
							this.getEntryState().setCurrentPageIndex(Integer.valueOf(targetPage));
						}
					}
				} else {
					newFocusIndex = -1;
				}
				// Rebinds after the page index is set, so the chosen page is shown before rows are
				// selected.
				bindData(null);
				if (newFocusIndex >= 0) {
					// Forces a refocus when the grid was empty before and the same row key is
					// focused again.
					boolean forceRefocus = (oldCount == 0) && (oldFocus == newFocusIndex);
					selectRows(newFocusIndex, forceRefocus);
				} else if (oldCount > 0) {
					selectRows(-1, true);
				}
			} else {
				bindData(null);

				// In server filter mode, a grid that was empty and has sub entries gets its first
				// filtered row selected. Every row key is fetched, but only the first is used.
				if ((isServerFilterModle()) && (oldCount == 0) && (hasSubEntry)) {
					int count = getModel().getFilterEntryRowCount(getEntryKey());
					if (count > 0) {

						java.util.List<Integer> rowKeys = getModel().getFilterEntryRowKeys(getEntryKey(), 0, count);

						int firstRow = rowKeys.isEmpty() ? -1 : rowKeys.get(0).intValue();
						selectRows(firstRow, true);
					}
				}
			}
		}
	}


	/**
	 * Both null means unchanged and only one null means changed. Two empty lists are equal, and
	 * different sizes count as a change. One item compares style and column. Several items are
	 * matched by column name, so order is ignored: [a:1, b:2] and [b:2, a:1] are equal. A
	 * duplicate column name in last keeps only its final style.
	 */
	private boolean isSortChanged(EntryQueryParam last, EntryQueryParam current) {
		if ((last == null) && (current == null)) {
			return false;
		}
		if ((last == null) || (current == null)) {
			return true;
		}
		java.util.List<EntrySortItemInfo> lastSortItems = last.getSortItems();
		java.util.List<EntrySortItemInfo> currentSortItems = current.getSortItems();
		if ((lastSortItems.isEmpty()) && (currentSortItems.isEmpty())) {
			return false;
		}
		if ((lastSortItems.isEmpty()) || (currentSortItems.isEmpty())
				|| (lastSortItems.size() != currentSortItems.size())) {
			return true;
		}
		if (lastSortItems.size() == 1) {
			EntrySortItemInfo lastItem = lastSortItems.get(0);
			EntrySortItemInfo currentItem = currentSortItems.get(0);
			if (lastItem.getSortStyle() != currentItem.getSortStyle()) {
				return true;
			}
			String lastCol = lastItem.getSortColumnName();
			String currentCol = currentItem.getSortColumnName();
			return (!StringUtils.equals(lastCol, currentCol));
		}
		Map<String, Integer> lastMap = new HashMap<String, Integer>(lastSortItems.size());
		for (EntrySortItemInfo item : lastSortItems) {
			lastMap.put(item.getSortColumnName(), Integer.valueOf(item.getSortStyle()));
		}
		for (EntrySortItemInfo item : currentSortItems) {
			Integer lastStyle = lastMap.get(item.getSortColumnName());
			if ((lastStyle == null) || (lastStyle.intValue() != item.getSortStyle())) {
				return true;
			}
		}
		return false;
	}


	/**
	 * 设置单据体合计类型
	 *
	 * @param totalType
	 *            合计类型
	 */
	public void setTotalType(String totalType) {
		// An unrecognised string gives null, and then no metadata is sent.
		TotalType totalTypeEnum = TotalType.createTotalType(totalType);
		if (totalTypeEnum != null) {
			Map<String, Object> meta = new HashMap<String, Object>(1);
			meta.put("totalType", totalTypeEnum.getValue());
			this.getView().updateControlMetadata(this.key, meta);
		}
	}

	/**
	 * 是否开启显示全部字段搜索框功能
	 *
	 * @param showAllFieldInput
	 *            是否显示
	 */
	public void showAllFieldInput(boolean showAllFieldInput) {
		Map<String, Object> meta = new HashMap<String, Object>(1);
		// Sent to the client under the key "safi".
		meta.put("safi", showAllFieldInput);
		this.getView().updateControlMetadata(this.key, meta);
	}

	/**
	 * Throws when entryKey is null, with a message that the mobile form's entry grid is not bound
	 * to an entry.
	 */
	private int getFilterRowCount() {
		IDataModel model = (IDataModel) this.view.getService(IDataModel.class);
		if (getEntryKey() != null) {
			return model.getFilterEntryRowCount(getEntryKey());
		}
		throw new KDBizException(BosErrorCode.bOS,
				new Object[] { ResManager.loadKDString("移动表单中配置的单据体未关联单据体。", "EntryGrid_0", "bos-form-metadata") });
	}

	/**
	 * 获取过滤后指定索引范围内的分录行
	 *
	 * @param startIndex
	 *            开始索引，包含
	 * @param endIndex
	 *            结束索引，不包含
	 */
	private DynamicObject[] getFilterEntryDataEntities(int startIndex, int endIndex) {
		// Rows from startIndex inclusive to endIndex exclusive, counted in the filtered order.
		IDataModel model = (IDataModel) this.view.getService(IDataModel.class);
		return model.getFilterEntryRows(getEntryKey(), startIndex, endIndex);
	}


	/**
	 * Tells the client through a setPageConfig action under "grid" that filtering runs on the
	 * server. Outside that mode nothing is sent.
	 */
	private void setEntryGridPageConfig() {
		if (isServerFilterModle()) {
			Map<String, Object> returnData = new HashMap<String, Object>(1);

			returnData.put("isServerFilterModle", Boolean.valueOf(true));
			Map<String, Object> map = new HashMap<String, Object>(1);
			map.put("grid", returnData);

			setPageConfigAction(map);
		}
	}

	private void setPageConfigAction(Map<String, Object> configData) {
		IClientViewProxy proxy = (IClientViewProxy) this.view.getService(IClientViewProxy.class);
		// Any pending setPageConfig is removed first, so a second call in the same response
		// replaces the earlier config instead of adding another one.
		proxy.removeAction("setPageConfig");
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("config", configData);
		paraMap.put("pageId", this.view.getPageId());
		proxy.addAction("setPageConfig", paraMap);
	}

	private void updateControlMeta() {
		// The client action takes this control's key followed by the metadata map, and the map is
		// added only when a flag is set.
		java.util.List<Object> list = new ArrayList<Object>();
		list.add(getKey());
		Map<String, Object> map = new HashMap<String, Object>();
		AppParam param = new AppParam();
		param.setAppId("83bfebc800003dac");

		// The root org id is kept in ThreadCache under this key, so later calls that hit the cache
		// skip the parameter service lookup.
		long rootOrgId = ((Long) ThreadCache.get("entryGrid.rootOrgId", () -> {
			return ((IParameterHelperService) ServiceSvcFactory.getService(IParameterHelperService.class))
					.getParamRootOrgId();
		})).longValue();
		param.setOrgId(rootOrgId);
		param.setViewType("15");
		Map<String, Object> devParam = ParameterReader.loadSystemParameterFromCache(param);
		// The value goes through String.valueOf and parseBoolean, so both Boolean true and the
		// text "true", in any case, turn the flag on.
		if ((devParam.get("suppresscopy") != null)
				&& (Boolean.parseBoolean(String.valueOf(devParam.get("suppresscopy"))))) {
			map.put("scp", Boolean.valueOf(true));
			list.add(map);
		}

		// The action is queued only when at least one flag was set.
		if (!map.isEmpty()) {
			this.clientViewProxy.addAction("updateControlMetadata", list);
		}
	}

	public boolean isServerFilterModle() {
		try {
			IPageCache pageCache = getView().getPageCache();
			// A true context variable or a cached "true" enables the mode. The page cache is then
			// written so later requests on the same page keep the mode even without the context
			// variable.
			if ((Boolean.TRUE.equals(getModel().getContextVariable("MODEL_BOSENTRYSERVERFILTERSORT")))
					|| ("true".equals(pageCache.get("MODEL_BOSENTRYSERVERFILTERSORT")))) {
				pageCache.put("MODEL_BOSENTRYSERVERFILTERSORT", "true");
				return true;
			}
			DynamicObject billParamObj = ParameterReader.getBillParameter(getView().getEntityId());
			// Checking that the property exists keeps getBoolean from being called on a bill
			// parameter that lacks the field.
			if ((billParamObj != null)
					&& (billParamObj.getDataEntityType().getProperties().containsKey("bosentryserverfiltersort"))) {
				return billParamObj.getBoolean("bosentryserverfiltersort");
			}
		} catch (Exception e) {
			log.error("判断当前表单是否开启后端过滤排序模式异常：", e);
		}
		return false;
	}


	private EntryQueryParam buildDefaultFilterRows(java.util.List<SimpleFilterRow> filterRows) {
		// Returns null for empty rows or when the model has no param; otherwise it sets the
		// default rows on the param it got and returns it.
		if (CollectionUtils.isEmpty(filterRows)) {
			return null;
		}
		EntryQueryParam param = getModel().getEntryQueryParam(this.entryKey);
		if (param == null) {
			return null;
		}
		param.setDefaultFilterRows(filterRows);
		return param;
	}

	/**
	 * Each map carries lists under "FieldName", "Compare" and "Value". An empty Value in the first
	 * entry turns the whole call into a reset: existing items for each named field are removed and
	 * none are added. Otherwise each field's old items are replaced by one new item.
	 */
	private EntryQueryParam buildFilterCondition(java.util.List<Map<String, java.util.List<Object>>> filterList) {
		if (CollectionUtils.isEmpty(filterList)) {
			return null;
		}
		EntryQueryParam param = getModel().getEntryQueryParam(this.entryKey);
		if (param == null) {
			return null;
		}
		boolean isReset = false;
		if (filterList.get(0).get("Value").isEmpty()) {
			isReset = true;
		}
		for (Map<String, java.util.List<Object>> map : filterList) {
			String fieldName = map.get("FieldName").get(0).toString();
			java.util.List<EntryFilterItemInfo> itemInfoList = param.getFilterItems();
			if (itemInfoList == null) {
				itemInfoList = new ArrayList<EntryFilterItemInfo>(10);
			}
			if (!itemInfoList.isEmpty()) {
				Iterator<EntryFilterItemInfo> iterator = itemInfoList.iterator();
				while (iterator.hasNext()) {
					EntryFilterItemInfo itemInfo = iterator.next();
					String oldFieldName = itemInfo.getPropName();
					// Removes every earlier item for this field, so a field has at most one item
					// added by this call.
					if (fieldName.equals(oldFieldName)) {
						iterator.remove();
					}
				}
			}
			if (!isReset) {
				String compareTypeId = map.get("Compare").get(0).toString();
				if ((!CollectionUtils.isEmpty(map.get("Value")))
						&& (map.get("Value").get(0) != null)) {
					// A single value is passed as its string form; several values are passed as
					// the list itself, e.g. ["a","b"].
					Object value = map.get("Value").get(0).toString();
					if (map.get("Value").size() > 1) {
						value = map.get("Value");
					}
					EntryFilterItemInfo newItemInfo = getEntryFilterItemInfo(fieldName, value, compareTypeId);
					itemInfoList.add(newItemInfo);
				}
			}
		}
		return param;
	}

	/**
	 * The param is changed and returned. A blank field or style 0 sets the sort items to null
	 * instead of an empty list.
	 */
	private EntryQueryParam buildSortRule(String fieldName, int sortStyle) {
		EntryQueryParam param = getModel().getEntryQueryParam(this.entryKey);
		if (param == null) {
			return null;
		}
		java.util.List<EntrySortItemInfo> itemInfoList = null;
		if ((StringUtils.isNotBlank(fieldName)) && (sortStyle != 0)) {
			itemInfoList = new ArrayList<EntrySortItemInfo>(1);
			itemInfoList.add(getEntrySortItemInfo(fieldName, sortStyle));
		}
		param.setSortItems(itemInfoList);
		return param;
	}

	/**
	 * Returns null when there are no filtered rows; otherwise every filtered row key in order.
	 */
	private java.util.List<Integer> getFilterRkList() {
		IDataModel model = (IDataModel) this.view.getService(IDataModel.class);
		int filterEntryRowCount = model.getFilterEntryRowCount(getEntryKey());
		if (filterEntryRowCount <= 0) {
			return null;
		}
		return model.getFilterEntryRowKeys(getEntryKey(), 0, filterEntryRowCount);
	}

	/**
	 * In filter-and-sort mode the cached filter and sort are sent back to the client. Otherwise
	 * the client widgets are cleared and the cached param is removed, so a later cancel has
	 * nothing to restore.
	 */
	private void resetWebFilterAndSort() {
		EntryQueryParam queryParamPageCache = getPageCacheQueryParam();
		if ((queryParamPageCache == null) || (!queryParamPageCache.needFilterAndSort())) {
			return;
		}
		if (getModel().isFilterAndSortModel(this.entryKey)) {
			java.util.List<EntryFilterItemInfo> filterItems = queryParamPageCache.getFilterItems();
			if (!CollectionUtils.isEmpty(filterItems)) {
				java.util.List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(
						filterItems.size());
				for (EntryFilterItemInfo itemInfo : filterItems) {
					Map<String, Object> filterMap = new HashMap<String, Object>();
					filterMap.put("k", itemInfo.getPropName());
					// The value is converted by filterItemInfoValueHandle, and the compare type is
					// wrapped in a one-element list under "cp".
					filterMap.put("v", filterItemInfoValueHandle(itemInfo));
					filterMap.put("cp", Collections.singletonList(itemInfo.getCompareType()));
					list.add(filterMap);
				}
				callClientActionResetFilter(list);
			}
			java.util.List<EntrySortItemInfo> sortItems = queryParamPageCache.getSortItems();
			if (!CollectionUtils.isEmpty(sortItems)) {
				Map<String, Object> sortMap = new HashMap<String, Object>(sortItems.size());
				for (EntrySortItemInfo sortItem : sortItems) {
					// Column name to sort style; a repeated column keeps its last style.
					sortMap.put(sortItem.getSortColumnName(), Integer.valueOf(sortItem.getSortStyle()));
				}
				callClientActionSetGridSorting(sortMap);
			}
		} else {
			java.util.List<EntryFilterItemInfo> filterItems = queryParamPageCache.getFilterItems();
			if (!CollectionUtils.isEmpty(filterItems)) {
				callClientActionResetFilter(new Object[0]);
			}
			java.util.List<EntrySortItemInfo> sortItems = queryParamPageCache.getSortItems();
			if (!CollectionUtils.isEmpty(sortItems)) {
				callClientActionSetGridSorting(new Object[0]);
			}
			removePageCacheQueryParam();
		}
	}

	private void callClientActionSetGridSorting(Object parameter) {
		// Removing the pending call first means only the last setGridSorting in a response reaches
		// the client.
		this.clientViewProxy.removeInvokeControlMethod(getKey(), "setGridSorting");
		this.clientViewProxy.invokeControlMethod(getKey(), "setGridSorting", parameter);
	}

	private void callClientActionResetFilter(Object parameter) {
		// Removing the pending call first means only the last resetFilter in a response reaches
		// the client.
		this.clientViewProxy.removeInvokeControlMethod(getKey(), "resetFilter");
		this.clientViewProxy.invokeControlMethod(getKey(), "resetFilter", parameter);
	}

}
