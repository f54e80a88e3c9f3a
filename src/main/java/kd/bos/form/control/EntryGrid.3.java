/*
 * Keeps the footer totals of an entry grid in step with its data. It also maps the grid's columns
 * to positions in each row array. When an amount changes, onBatchAmountChange patches a field's
 * cached sum and floating-bottom value from the old/new pairs, stores the map in the page cache as
 * JSON and pushes the result to the client. Where that cannot be done, it drops the field's cache
 * entries so the totals are rebuilt in full. A full rebuild runs calculateSum → getCacheSum over
 * in-memory rows, then exceedEntryRowCountHandle adds database totals for rows not in memory, and
 * resetFloatButtomSumValue redoes the bottom values for filtered rows.
 */
package kd.bos.form.control;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ISupportInitialize;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.IIsvFlag;
import kd.bos.entity.list.SummaryType;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.container.Container;
import kd.bos.form.field.AmountEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * Grid control for one entry collection of the bound model; getDataIndex, getFieldEdits and
 * getControls expose its column layout to scripts.
 */
@KSObject
@SdkPublic
public class EntryGrid extends AbstractGrid implements ISupportInitialize, IConfirmCallBack, ICloseCallBack, IIsvFlag {

	private static final Log log = LogFactory.getLog(EntryGrid.class);

	private String entryKey;
	/**
	 * Built lazily and only once by getDataIndex, so later changes to the controls do not change
	 * the cached positions.
	 */
	@SdkInternal
	protected Map<String, Integer> dataIndex;

	//是否干预汇总控件的合计计算
	private boolean isInterveneTotal = false;
	//是否对所有汇总控件一并重新计算合计
	@SdkInternal
	protected boolean isCalcAllSummary = false;

	//在过滤分录模式下，是否加载全量分录
	private boolean loadAllEntryRowsInFilter = false;

	/**
	 *
	 * @param fieldKey 控件key
	 * @param valueList 批量变更的数据，其中 item1是旧值，item2是新值
	 */
	@SdkInternal
	public void onBatchAmountChange(String fieldKey, java.util.List<Tuple<BigDecimal, BigDecimal>> valueList){
		//如果分录汇总逻辑被干预,将金额修改事件交给模型重新汇总
		if(isInterveneTotal()){
			// With intervention on, the model does the totalling and the cached map here is left
			// untouched.
			getModel().totalEntriesByCondition(fieldKey, valueList);
			return;
		}
		DecimalEdit edit = (DecimalEdit)getView().getControl(fieldKey);
		//该金额控件未配置分录汇总属性，不做处理
		if (getSummaryInfo(fieldKey).isEmpty()){
			return;
		}
		// In this mode only the floating-bottom data is refreshed and the incremental cache
		// arithmetic below is skipped.
		if(isCalcAllSummary){
			setAmountTotalFloatButtomData(fieldKey);
			return;
		}

		// Stays null for non-amount fields; for amount fields it carries the currency object sent
		// with the updated total.
		DynamicObject currency = null;
		if (edit instanceof AmountEdit){
			//金额控件无法获取到币别时,直接清除该控件合计缓存
			if (StringUtils.isBlank(edit.getControlPropName())) {
				//未指定币别字段，视为无法获取到币别
				clearSummaryCache(fieldKey);
			}else {
				currency = (DynamicObject)getModel().getValue(edit.getControlPropName());
				if (currency == null){
					// Removing the cache entry makes the containsKey check below fail, so a
					// missing currency means no incremental update is made.
					clearSummaryCache(fieldKey);
				}
			}
		}
		//最新的金额值更新至浮动底部合计html控件
		setAmountTotalFloatButtomData(fieldKey);
		//浮动底部合计属性配置，需判断缓存命中
		Map<String, BigDecimal> map = getTotalCache();
		if (!CollectionUtils.isEmpty(map) && map.containsKey(fieldKey)) {
			Map<String, String> summaryInfo = getSummaryInfo(fieldKey);
			// setFloatBottom holds the summary type code used by getButtomSumValue; a missing
			// setting becomes 0, meaning no floating-bottom total.
			int summaryType = summaryInfo.get("setFloatBottom") == null ? 0 : Integer.parseInt(summaryInfo.get("setFloatBottom"));
			BigDecimal sumValue = map.get(fieldKey) == null ? BigDecimal.ZERO : map.get(fieldKey);
			BigDecimal buttomSumValue = map.get(getButtomSummaryKey(fieldKey)) == null ? BigDecimal.ZERO : map.get(getButtomSummaryKey(fieldKey));
			for (Tuple<BigDecimal, BigDecimal> value : valueList) {
				//空值按0处理
				BigDecimal oldValue = value.item1 == null ? BigDecimal.ZERO : value.item1;
				BigDecimal newValue = value.item2 == null ? BigDecimal.ZERO : value.item2;
				//如果金额值无变化,直接执行下次循环
				if (oldValue.compareTo(newValue) == 0)
					continue;
				// Running sum moves by the difference: cached 100, old 30, new 50 gives 120; a
				// null old or new counts as 0.
				sumValue = sumValue.add(newValue).subtract(oldValue);
				// Once set to null, the bottom value is written to the cache as null for this
				// field.
				if (summaryType == 0 || map.get(getButtomSummaryKey(fieldKey)) == null) {
					//如果该控件未配置浮动底部合计,或者缓存中没有浮动底部合计,则跳过该控件的浮动底部合计处理
					buttomSumValue = null;
				} else {
					buttomSumValue = getButtomSumValue(buttomSumValue, oldValue, newValue, summaryType);
					if(buttomSumValue == null){
						//如果返回空值,表示仅通过新旧值比对,无法获取合计值,需要重新进行合计计算
						clearSummaryCache(fieldKey);
						// Returns before the sum is written, so the whole field is recomputed on
						// the next summary pass.
						return;
					}
				}
			}
			EntrySummary entrySummary = new EntrySummary();
			entrySummary.setSummary(summaryType);
			entrySummary.setControlDynObj(currency);
			entrySummary.setSumValue(sumValue);
			entrySummary.setFloatButtomSumValue(buttomSumValue);
			//更新合计缓存
			map.put(fieldKey, sumValue);
			//浮动底部合计按控件分开存储
			map.put(getButtomSummaryKey(fieldKey), buttomSumValue);
			//通知前端更新合计
			callClientAction(fieldKey, entrySummary);
			//合计已更新，移除该控件的延迟汇总标记
			removeLazySummaryCtl(fieldKey);
			// Stored under the same grid summary key that clearSummaryCache and
			// clearAllSummaryCache write to.
			getView().getPageCache().put(getGridSummaryKey(), SerializationUtils.toJsonString(map));
		}
	}

	/**
	 * Derives the new floating-bottom value from one old/new pair, or returns null when it cannot.
	 * For type 2 with current max 80: new 90 gives 90, and old 80 with new 60 gives null. Every
	 * case that reaches the end also returns null, so the caller clears the cache.
	 */
	private BigDecimal getButtomSumValue(BigDecimal buttomSumValue, BigDecimal oldValue, BigDecimal newValue, int summaryType) {
		switch (summaryType){
			case 1://合计
			case 4://平均，按求和累计
				return buttomSumValue.add(newValue).subtract(oldValue);
			case 2://Max，新值比最大值大，新值即新的最大值
				if (buttomSumValue.compareTo(newValue) <= 0){
					return newValue;
				}
				//如果原最大值在旧值中，则通过此方式无法再推出正确最大值，走兜底正常汇总
				if (buttomSumValue.compareTo(oldValue) == 0){
					return null;
				}
				break;
			case 3://Min
				//新值比最小值小，新值即新的最小值
				if (buttomSumValue.compareTo(newValue) >= 0){
					return newValue;
				}
				//如果原最小值在旧值中，则通过此方式无法再推出正确最小值，走兜底正常汇总
				if (buttomSumValue.compareTo(oldValue) == 0){
					return null;
				}
				break;
			case 5://行数，与修改值无关
				// A row count does not depend on the edited values, so the current grid row count
				// is returned.
				return new BigDecimal(getRowCount());
			default:
				break;
		}
		return null;
	}

	/**
	 * 清除单个控件的合计缓存，下次重新汇总
	 * @param fieldKey 控件key
	 */
	@SdkInternal
	public void clearSummaryCache(String fieldKey){
		// Both the field's sum and its ".buttom" entry go, so neither a stale sum nor a stale
		// bottom value survives.
		Map<String, BigDecimal> map = getTotalCache();
		map.remove(fieldKey);
		map.remove(getButtomSummaryKey(fieldKey));
		getView().getPageCache().put(getGridSummaryKey(), SerializationUtils.toJsonString(map));
	}

	/**
	 * 获取pagecache缓存key，各类变种单据自定义不同缓存key，此处定义了一个通用key
	 * @return 分录合计的缓存key
	 */
	protected String getGridSummaryKey(){
		// For a grid keyed e1 the cache key is "e1.gridsummary"; subclasses may override it to
		// separate their caches.
		return getKey() + ".gridsummary";
	}

	/**
	 * 获取浮动底部汇总缓存key
	 * @param summaryKey 汇总key
	 * @return 浮动底部汇总的缓存key
	 */
	protected String getButtomSummaryKey(String summaryKey){
		// The bottom values share the sum map: field amount has its bottom value under
		// "amount.buttom".
		return summaryKey + ".buttom";
	}

	/**
	 * 清除所有控件汇总缓存
	 */
	private void clearAllSummaryCache(){
		Map<String, BigDecimal> map = getTotalCache();
		map.clear();
		getView().getPageCache().put(getGridSummaryKey(), SerializationUtils.toJsonString(map));
	}


	/**
	 * Chooses the rows to total and runs getCacheSum over them. It returns FALSE when there are no
	 * rows or a page of rows fails to load. In split-page-count mode (not for SubEntryGrid) all
	 * in-memory rows are summed first, then database totals are added.
	 */
	private Boolean calculateSum(Set<EntrySummary> entrySummarys) {
		Set<String> giveUpSummarySet = new HashSet<>(10);
		int count = getModel().getEntryRowCount(getEntryKey());
		boolean serverFilterModle = isServerFilterModle();
		boolean filterAndSortModel = getModel().isFilterAndSortModel(getEntryKey());
		DynamicObject[] entryDatas = new DynamicObject[0];
		GridState entryState = this.getEntryState();
		if (isSupportSplitPageCount() && !(this instanceof SubEntryGrid)){
			DynamicObjectCollection coll = getModel().getEntryEntity(getEntryKey());
			// 分录集合为空时按0行处理
			if (coll == null) {
				// A null entry collection is treated as zero rows, so getCacheSum loops zero
				// times.
				count = 0;
			} else {
				entryDatas = coll.toArray(new DynamicObject[0]);
				count = entryDatas.length;
			}
		} else {
			if (count <= 0) {
				return Boolean.FALSE;
			}
			int startIndex = 0;
			// Client-side paged filtering: if the count fits in one page but memory holds fewer
			// rows, only the current page is loaded.
			if (!serverFilterModle && isSumWithFilter() && isNeedPaged()) {
				boolean isBatchLoadEntryRows = false;
				// 不超过一页但内存中分录不全时，需要按当前页加载
				if (count <= getModel().getEntryPageSize()){
					DynamicObjectCollection entryEntity = getModel().getEntryEntity(getEntryKey());
					if (count > entryEntity.size()){
						isBatchLoadEntryRows = true;
					}
				}
				if (isBatchLoadEntryRows){
					// Page 3 with 50 rows per page starts at index 100; the end is capped by the
					// grid row count.
					startIndex = (entryState.getCurrentPageIndex() - 1) * entryState.getPageRows();
					int endIndex = Math.min(startIndex + this.getPageRow(), this.getRowCount());
					// Keeps the range from going negative when the row count is below the start,
					// giving an empty slice.
					endIndex = Math.max(startIndex, endIndex);
					try {
						entryDatas = getEntryDataEntities(startIndex, endIndex);
					} catch (Exception ex){
						log.info("合计计算，获取分录数不正常" + ex.getMessage());
						return Boolean.FALSE;
					}
					count = entryDatas.length;
				}
			}
		}

		// The flag stays raised while rows are summed and the database part runs.
		loadAllEntryRowsInFilter =  true;
		// Accumulates into the passed summaries and records in giveUpSummarySet the fields whose
		// rows mix currencies or lack one.
		boolean cacheSumResult = getCacheSum(entrySummarys, giveUpSummarySet, entryDatas, count, serverFilterModle, filterAndSortModel);
		if (!cacheSumResult) return cacheSumResult;

		// 加上未加载到内存中的分录的汇总
		if(isSupportSplitPageCount() && !(this instanceof SubEntryGrid)){
			exceedEntryRowCountHandle(entrySummarys, giveUpSummarySet, entryDatas, serverFilterModle, filterAndSortModel);
		}
		loadAllEntryRowsInFilter =  false;
		return Boolean.TRUE;
	}

	/**
	 * 超过分录最大加载数的处理：从数据库汇总内存之外的分录，并加到内存分录的合计上，
	 * 之后按筛选情况重算浮动底部合计
	 */
	private void exceedEntryRowCountHandle(Set<EntrySummary> entrySummarys, Set<String> giveUpSummarySet, DynamicObject[] entryDatas,
										   boolean serverFilterModle, boolean filterAndSortModel) {

		// Primary keys of in-memory rows plus rows already deleted, so they can be excluded from
		// the database total. It stays empty when the table cache is off.
		java.util.List<Object> cachePkids = new ArrayList<Object>();
		if (getModel().useTableCache()){
			for (DynamicObject dynamicObject : entryDatas) {
				cachePkids.add(dynamicObject.getPkValue());
			}
			java.util.List<Object> alreadyDelEntryRows = getModel().getAlreadyDelEntryRows(getEntryKey());
			if (alreadyDelEntryRows != null && !alreadyDelEntryRows.isEmpty()){
				cachePkids.addAll(alreadyDelEntryRows);
			}
		}

		Map<String, BigDecimal> dbSummaryMap = getDbSumExcludeCache(entrySummarys, giveUpSummarySet, getModel().getDataEntityType(), filterAndSortModel, this.getModel().getDataEntity().getPkValue(), cachePkids);
		// 数据库中排除内存分录后的汇总结果
		if (dbSummaryMap != null){
			for(EntrySummary entrySummary : entrySummarys){
				String amountKey = entrySummary.getKey();
				// A database value may arrive as a non-BigDecimal; it is parsed from its string
				// form, and null counts as 0.
				Object dbObjSummary = dbSummaryMap.get(amountKey);
				BigDecimal dbSummary = BigDecimal.ZERO;
				if(dbObjSummary == null){
					dbSummary = BigDecimal.ZERO;
				}else if(!(dbObjSummary instanceof BigDecimal)){
					dbSummary = new BigDecimal(dbObjSummary.toString());
				}else {
					dbSummary = (BigDecimal)dbObjSummary;
				}
				// A zero database total leaves the summary as it is, so a null sum is not turned
				// into 0.
				if (dbSummary.compareTo(BigDecimal.ZERO) != 0){
					// 没有筛选时，浮动底部合计同样加上数据库汇总值
					if(!isEntryFilter(filterAndSortModel)){
						entrySummary.setFloatButtomSumValue(dbSummary.add(entrySummary.getFloatButtomSumValue() == null ? BigDecimal.ZERO : entrySummary.getFloatButtomSumValue()));
					}
					entrySummary.setSumValue(dbSummary.add(entrySummary.getSumValue() == null ? BigDecimal.ZERO : entrySummary.getSumValue()));
				}

				// Mixed or missing currencies make a field's bottom total meaningless, so it is
				// blanked.
				if (giveUpSummarySet.contains(entrySummary.getAmountFieldKey())){
					entrySummary.setFloatButtomSumValue(null);
				}
			}
		}
		resetFloatButtomSumValue(entrySummarys, serverFilterModle, filterAndSortModel);
	}

	private void resetFloatButtomSumValue(Set<EntrySummary> entrySummarys, boolean serverFilterModle,
			boolean filterAndSortModel) {
		// Applies only in split-page-count mode with the table cache and the filter-and-sort model
		// on.
		if (isSupportSplitPageCount() && getModel().useTableCache() && filterAndSortModel){
			int filterRowCount = getModel().getFilterEntryRowCount(getEntryKey());
			// Filtered rows spanning more than one entry page are not summed here; every bottom
			// value is cleared instead.
			if (filterRowCount > getModel().getEntryPageSize()){
				for (EntrySummary entrySummary : entrySummarys){
					entrySummary.setFloatButtomSumValue(null);
				}
			} else {
				DynamicObject[] filterEntryDatas = getModel().getFilterEntryRows(getEntryKey(), 0, filterRowCount);
				Set<EntrySummary> filterEntrySummarys = new HashSet<>(entrySummarys.size());
				Map<String,EntrySummary> filterEntrySummaryMap = new HashMap<>(entrySummarys.size());
				for (EntrySummary entrySummary : entrySummarys){
					// Copies carry the same settings but empty sums, so getCacheSum starts from
					// null. Only their bottom values are copied back; the main sums keep the full
					// totals.
					EntrySummary filterEntrySummary = new EntrySummary();
					filterEntrySummary.setSummary(entrySummary.getSummary());
					filterEntrySummary.setAmountFieldKey(entrySummary.getAmountFieldKey());
					filterEntrySummary.setCurrencyKey(entrySummary.getCurrencyKey());
					filterEntrySummary.setKey(entrySummary.getKey());
					filterEntrySummary.setControlDynObj(entrySummary.getControlDynObj());
					filterEntrySummarys.add(filterEntrySummary);
					filterEntrySummaryMap.put(entrySummary.getKey(), filterEntrySummary);
				}
				getCacheSum(filterEntrySummarys, new HashSet<>(10), filterEntryDatas, filterEntryDatas.length, serverFilterModle, filterAndSortModel);
				for (EntrySummary entrySummary : entrySummarys){
					entrySummary.setFloatButtomSumValue(filterEntrySummaryMap.get(entrySummary.getKey()).getFloatButtomSumValue());
				}
			}
		}
	}

	/**
	 * Walks count rows, starting with entryDatas and then loading further chunks with
	 * getEntryDataEntities. With no preloaded rows, count 250 and page size 100, it loads [0,100),
	 * [100,200) and [200,250). It returns FALSE if a load throws or comes back empty.
	 */
	private boolean getCacheSum(Set<EntrySummary> entrySummarys, Set<String> giveUpSummarySet,
			DynamicObject[] entryDatas, int count, boolean serverFilterModle, boolean filterAndSortModel) {
		java.util.List<Integer> filterRkList = getFilterRkList();
		Map<String, Set<String>> currencyMap = new HashMap<>(16);
		Map<String, Object> entryFilter = getEntryState().getEntryFilter();

		// 传入的分录数据不足时，按分页大小继续加载
		int pageSize = getModel().getEntryPageSize();

		int rowIndex = 0;
		int start = 0;
		for(int i=0; i < count; i++) {
			if(start >= entryDatas.length) {
				try {
					entryDatas = getEntryDataEntities(i, i + Math.min(pageSize, count - i));
				} catch (Exception ex){
					log.info("合计计算，获取分录数不正常" + ex.getMessage());
					return Boolean.FALSE;
				}
				if(entryDatas.length == 0)
					return Boolean.FALSE;
				start = 0;
			}
			if (isSupportSplitPageCount()){
				// In split-page mode the array position is not the grid row, so the row index
				// comes from the 1-based seq.
				rowIndex = entryDatas[start].getInt("seq") - 1;
			} else {
				rowIndex = i;
			}
			// 对每个要求合计的控件遍历行数据，按要求累加
			for (EntrySummary entrySummary : entrySummarys) {
				BigDecimal value = toBigDecimal(entryDatas[start].get(entrySummary.getAmountFieldKey()));
				// 防止null
				if(value == null) {
					value = BigDecimal.ZERO;
				}

				Control control = getView().getControl(entrySummary.getAmountFieldKey());
				if (control instanceof AmountEdit){
					if (((EntityType)getModel().getDataEntityType().getAllEntities().get(getEntryKey())).getProperty(entrySummary.getCurrencyKey()) == null) {
						// 找不到币别属性，不做币别校验
					} else if ((serverFilterModle && isCountFloatButtomSumValue(rowIndex, filterRkList, filterAndSortModel))
							|| (!serverFilterModle && (!isClientEntryFilterChanged() || (isClientEntryFilterChanged() && ((java.util.List<Integer>) entryFilter.get("filterRowIndexs")).contains(rowIndex))))){
						DynamicObject curDynamicObj = (DynamicObject) entryDatas[start].get(entrySummary.getCurrencyKey());
						if (curDynamicObj != null && curDynamicObj.get("number") != null){
							// Under a filter the latest row's currency wins; otherwise the first
							// currency found is kept.
							if (isEntryFilter(filterAndSortModel)) {
								entrySummary.setControlDynObj(curDynamicObj);
							}
							if (entrySummary.getControlDynObj() == null) {
								entrySummary.setControlDynObj(curDynamicObj);
							}
							Set<String> currency = currencyMap.get(entrySummary.getAmountFieldKey());
							if(currency == null){
								currency = new HashSet<>(16);
							}
							currency.add(curDynamicObj.get("number").toString());
							currencyMap.put(entrySummary.getAmountFieldKey(), currency);
							// Two different currency numbers for the same field put it in the
							// give-up set.
							if (currency.size() > 1) {
								giveUpSummarySet.add(entrySummary.getAmountFieldKey());
							}
						} else {
							//放弃不完整合计
							giveUpSummarySet.add(entrySummary.getAmountFieldKey());
						}
					}
				}

				// The main sum always covers every row passed in, whatever the filter; only the
				// bottom value follows the filter.
				if(entrySummary.getSumValue() == null) {
					entrySummary.setSumValue(value);
				}else{
					entrySummary.setSumValue(entrySummary.getSumValue().add(value));
				}

				if (serverFilterModle || !isClientEntryFilterChanged() || (isClientEntryFilterChanged() && ((java.util.List<Integer>) entryFilter.get("filterRowIndexs")).contains(rowIndex))){
					calculateFloatButtomSumValue(filterRkList, rowIndex, entrySummary, value, filterAndSortModel);
				}
			}

			// Repeated after every row because calculateFloatButtomSumValue reseeds a null bottom
			// value from the next row. Given-up fields therefore end at null.
			for(EntrySummary entrySummary : entrySummarys){
				if(giveUpSummarySet.contains(entrySummary.getAmountFieldKey())){
					//放弃不完整合计
					entrySummary.setFloatButtomSumValue(null);
				}
			}
			++start;
		}
		return Boolean.TRUE;
	}

	/**
	 * The first counted value seeds the bottom total. Types 1 and 4 then add, type 2 keeps the
	 * larger value and type 3 the smaller. Other types keep the seed, and SummaryType.NOT is
	 * skipped entirely.
	 */
	private void calculateFloatButtomSumValue(java.util.List<Integer> filterRkList, int i, EntrySummary entrySummary, BigDecimal value, boolean filterAndSortModel) {
		if(isCountFloatButtomSumValue(i, filterRkList, filterAndSortModel)){
			if(entrySummary.getSummary() == SummaryType.NOT.getValue())
				return;
			if(entrySummary.getFloatButtomSumValue() == null) {
				entrySummary.setFloatButtomSumValue(value);
				return;
			}
			switch (entrySummary.getSummary()) {
				case 1:
				case 4:
					entrySummary.setFloatButtomSumValue(entrySummary.getFloatButtomSumValue().add(value));
					break;
				case 2:
					if (entrySummary.getFloatButtomSumValue().compareTo(value) < 0){
						entrySummary.setFloatButtomSumValue(value);
					}
					break;
				case 3:
					if (entrySummary.getFloatButtomSumValue().compareTo(value) > 0){
						entrySummary.setFloatButtomSumValue(value);
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Outside the filter-and-sort model every row counts; inside it, only row indexes in
	 * filterRkList count, and none when that list is null.
	 */
	private boolean isCountFloatButtomSumValue(int rowIndex, java.util.List<Integer> filterRkList, boolean filterAndSortModel) {
		if(filterAndSortModel){
			//筛选排序模式下，在筛选RK中的计算浮动底部合计
			if(filterRkList != null && filterRkList.contains(rowIndex))
				return true;
			return false;
		}
		return true;
	}

	/**
	 * True only when the row count exceeds the entry page size and the data entity state is
	 * split-page.
	 */
	private boolean exceedEntryRowCount() {
		int count = getModel().getEntryRowCount(this.entryKey);
		if(count > getModel().getEntryPageSize() && getModel().getDataEntity().getDataEntityState().isSplitPage()){
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	@KSMethod
	public Map<String, Integer> getDataIndex() {
		if(dataIndex == null){
			dataIndex = new HashMap<>();
			//固定列：rk，seq，id，pid
			dataIndex.put("rk",0);
			dataIndex.put("seq",1);
			dataIndex.put("id",2);
			dataIndex.put("pid",3);
			//固定列之后依次为控件列
			int i = 4;
			for(Control ctl : getControls()){
				if(ctl instanceof FieldEdit){
					FieldEdit edit = (FieldEdit)ctl;
					if(edit.isFlatField())
						continue;
					dataIndex.put(edit.getKey(), i);
					i++;
				} else if(ctl instanceof OperationColumn){
					dataIndex.put(ctl.getKey(), i);
					i++;
				}
			}
			dataIndex.put("l", i);
			dataIndex.put("s", i + 1);
			dataIndex.put("vi",i + 2);
			dataIndex.put("cprop", i + 3);
		}
		return dataIndex;
	}

	@KSMethod
	public java.util.List<FieldEdit> getFieldEdits() {
		java.util.List<FieldEdit> fieldEdits = new ArrayList<>();
		addFieldEditToList(fieldEdits, getItems());
		return fieldEdits;
	}

	private void addFieldEditToList(java.util.List<FieldEdit> fieldEdits, java.util.List<Control> items) {
		for(Control c : items){

			if(c instanceof Container){
				//子分录不递归，不添加子分录的控件
				if (c instanceof SubEntryGrid)
					continue;
				addFieldEditToList(fieldEdits, ((Container)c).getItems());
			} else {
				if(c instanceof FieldEdit){
					fieldEdits.add((FieldEdit)c);
				}
			}
		}
	}

	@KSMethod
	public java.util.List<Control> getControls() {
		java.util.List<Control> controls = new ArrayList<>();
		addControlsToList(controls, getItems());
		return controls;
	}

	private void addControlsToList(java.util.List<Control> controls, java.util.List<Control> items) {
		for(Control c : items){
			if(c instanceof Container){
				//子分录不递归，不添加子分录的控件
				if (c instanceof SubEntryGrid)
					continue;
				//操作列作为整体加入，不递归其子项
				if(c instanceof OperationColumn){
					controls.add(c);
				} else
					addControlsToList(controls, ((Container)c).getItems());
			} else {
				controls.add(c);
			}
		}
	}
}
