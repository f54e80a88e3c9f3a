/*
 * Backs an editable entry grid on a form. It merges column layout from metadata with the user's
 * stored grid configuration, and it handles client events such as filter changes, paging, moving
 * to the next row and column width changes. Column rows go from the metadata through
 * combineRuntimeMeta, which lays the per-user rows over them and collects flex-field rows, and are
 * then reordered and written back through GridConfigDAO. Filter events reach the registered
 * listeners first, and a listener can cancel the summary refresh before the grid state is touched.
 * EntrySummary holds one column's totals and turns them into footer text using the current user's
 * number and currency formats.
 */
package kd.bos.form.control;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ISupportInitialize;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.IIsvFlag;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.format.CurrencyFormatObject;
import kd.bos.entity.format.DateFormatObject;
import kd.bos.entity.format.FormatFactory;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.format.FormatTypes;
import kd.bos.entity.format.IFormat;
import kd.bos.entity.format.NumberFormatObject;
import kd.bos.entity.format.TimeFormatObject;
import kd.bos.entity.list.SummaryType;
import kd.bos.entity.operate.FlexGridConfigRow;
import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.PriceProp;
import kd.bos.entity.property.entryfilter.EntryQueryParam;
import kd.bos.entity.userconfig.UserConfig;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.events.EntryFilterChangedEvent;
import kd.bos.form.control.events.EntryFilterChangedListener;
import kd.bos.form.field.AmountEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.gridconfig.GridConfigRenderUtils;
import kd.bos.inte.api.IInteService;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.ServiceFactory;
import kd.bos.userconfig.GridConfigDAO;
import kd.bos.userconfig.UserConfigQuery;
import kd.bos.utils.SortUtil;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
@KSObject
public class EntryGrid extends AbstractGrid implements ISupportInitialize, IConfirmCallBack, ICloseCallBack, IIsvFlag
{
	private String entryKey;
	/**
	 * Listeners are called in the order they were added. Each call runs inside a trace span named
	 * after the listener class, so an exception from one listener stops the listeners after it.
	 */
	private java.util.List<EntryFilterChangedListener> filterChangedListeners = new ArrayList<EntryFilterChangedListener>();
	/**
	 * Tells whether the split setting of any flex-field column differs from the flex configuration
	 * cached in the page under "flexGridConfig". If nothing is cached it returns false at once.
	 * Once a change is found, a per-entry page-cache flag is set, so later calls skip the
	 * comparison, show the same reload notice and return true. The notice says that splitting or
	 * merging flex fields takes effect only after the page is reopened.
	 */
	private boolean flexSplitChange(IFormView view, String entryKey,java.util.List<GridConfigurationRow> configRows) {
		IPageCache pageCache = view.getPageCache();
		String flexGridConfigRowStr = pageCache.get("flexGridConfig");
		if(StringUtils.isBlank(flexGridConfigRowStr)){
			return false;
		}
		if("true".equals(pageCache.get(String.format("%s_%s", entryKey, "FlexSplitChange")))) {
			view.showTipNotification(ResManager.loadKDString("拆分/合并弹性域字段，重新打开页面才会生效。", "EntryGrid_5", "bos-form-metadata", new Object[0]));
			return true;
		}
		// Rows are paired by field key, and every pair is checked. Any one mismatch is enough to
		// make the result true, and rows whose keys appear in only one list are ignored.
		java.util.List<GridConfigurationRow> flexGridConfigRows = SerializationUtils.fromJsonStringToList(flexGridConfigRowStr,FlexGridConfigRow.class);
		boolean isFlexSplitChange = false;
		for(GridConfigurationRow flexConfigRow : flexGridConfigRows) {
			for(GridConfigurationRow configRow : configRows) {
				if(StringUtils.equals(flexConfigRow.getFieldKey(), configRow.getFieldKey())) {
					if(flexConfigRow.getFlexSplit() != configRow.getFlexSplit()) {
						isFlexSplitChange = true;
					}
				}
			}
		}
		if(isFlexSplitChange) {
			view.showTipNotification(ResManager.loadKDString("拆分/合并弹性域字段，重新打开页面才会生效。", "EntryGrid_5", "bos-form-metadata", new Object[0]));
			pageCache.put(String.format("%s_%s", entryKey, "FlexSplitChange"), "true");
		}
		return isFlexSplitChange;
	}

	/**
	 * 因列表和网格列数据存在差异，所有需要校正网格列的数据
	 */
	@SdkInternal
	public void postColsInfo(java.util.List<Map<String,Object>> listColumns)
	{

		// Metadata is the base layer, and freeze and initial-display settings from this control
		// are applied to it before the rows stored for the user are merged over it.
		String entryId=getEntryKey();
		String formId=this.getView().getFormShowParameter().getFormId();

		//获取元数据中的列配置
		java.util.List<GridConfigurationRow> gridConfigByMeta = GridConfigRenderUtils.getFieldApInfo(this.getView(), formId, entryId);
		// 处理列冻结
		GridConfigRenderUtils.setListColumnFixed(gridConfigByMeta, this.getFreezeList());	
		// 处理分录初始状态下，需要进行初始化显示的分列
		GridConfigRenderUtils.setInitField(gridConfigByMeta, this.getInitField());

		GridConfigDAO gridConfigDAO = new GridConfigDAO();
		java.util.List<GridConfigurationRow> gridConfigByDB = gridConfigDAO.getGridConfig(formId, entryId);

		java.util.List<GridConfigurationRow> flexGridConfig = new ArrayList<GridConfigurationRow>();
		// 合并运行时列表
		java.util.List<GridConfigurationRow> mergedGridConfigurationRows = combineRuntimeMeta(gridConfigByMeta, gridConfigByDB,
		flexGridConfig);

		// Nothing is saved when the merged configuration is empty or the client sent no columns,
		// so the stored configuration stays as it was.
		if (mergedGridConfigurationRows == null || mergedGridConfigurationRows.isEmpty() || CollectionUtils.isEmpty(listColumns))
			return;

		java.util.List<String>mergedGridListColumnKeys=new ArrayList<>(mergedGridConfigurationRows.size());
		java.util.List<String>listColumnKeys=new ArrayList<>();

		Map<String,GridConfigurationRow>mergedGridConfigurationMaps =new HashMap<>(mergedGridConfigurationRows.size());


		// Builds a lookup by field key and a list that keeps the merged order. Both are used below
		// to keep only the client columns the configuration knows about.
		for (GridConfigurationRow gridConfigurationRow : mergedGridConfigurationRows) {

			mergedGridConfigurationMaps.put(gridConfigurationRow.getFieldKey(),gridConfigurationRow);
			mergedGridListColumnKeys.add(gridConfigurationRow.getFieldKey());

		}

		// Client columns carry their field key under "k". A column without it becomes the empty
		// string, which is dropped unless a configuration row has that key.
		for (Map<String,Object>column : listColumns) {

			String columnkey=column.get("k")!=null?column.get("k").toString():"";
			if(mergedGridConfigurationMaps.containsKey(columnkey)){
				listColumnKeys.add(columnkey);
			}
		}
	// The resulting key order is used as it is from SortUtil.sortListByKeys. Only keys found in
	// the merged lookup produce rows to be saved.
	java.util.List<String> columnKeys = SortUtil.sortListByKeys(listColumnKeys, mergedGridListColumnKeys);
		java.util.List<GridConfigurationRow> orderedGridConfigurationRows = new ArrayList<>();
		GridConfigurationRow lastGridConfigurationRow = null;
			for (String columnKey : columnKeys) {
				if (mergedGridConfigurationMaps.containsKey(columnKey)) {
					GridConfigurationRow gridConfigurationRow = mergedGridConfigurationMaps.get(columnKey);
					//重置冻结列状态
					if(lastGridConfigurationRow!=null && gridConfigurationRow.isFreeze()){
						lastGridConfigurationRow.setFreeze(gridConfigurationRow.isFreeze());
					}
					orderedGridConfigurationRows.add(gridConfigurationRow);
					lastGridConfigurationRow = gridConfigurationRow;
				}
			}
		//保存列排序的状态
		gridConfigDAO.saveGridConfig(formId,entryId,orderedGridConfigurationRows);
	}

	/**
	 * Listeners run before anything else. If one sets cancelSum on the event, the grid state is
	 * left unchanged and no summary is computed.
	 */
	@SdkInternal
	public void entryFilterChanged(java.util.List<Map<String, Object>> entryFilterArgs) {
		EntryFilterChangedEvent event = new EntryFilterChangedEvent(this, entryFilterArgs);
		// 事件先执行
		this.fireEntryFilterChangedEvent(event);
		if (event.isCancelSum()) {
			return;
		}

		// Only the first argument map is read. "reset" must be a non-null Boolean because it is
		// unboxed. A reset stores entryFilterChanged as false, otherwise true, and "rk" supplies
		// the filtered row indexes that summary() can then use.
		Map<String, Object> argsMap = entryFilterArgs.get(0);
		GridState entryState = getEntryState();

		Map<String, Object> entryFilter = entryState.getEntryFilter();
		entryFilter.put("entryFilterChanged", !(Boolean) argsMap.get("reset"));
		entryFilter.put("filterRowIndexs", argsMap.get("rk"));
		entryState.setEntryFilter(entryFilter);

		summary();
	}

	/**
	 * Copies only the client's "hasFilter" value from the first argument map into the grid's
	 * filter-status map, leaving other status keys untouched.
	 */
	@SdkInternal
	public void setFilterStatus(java.util.List<Map<String, Object>> entryFilterArgs) {
		Map<String, Object> argsMap = entryFilterArgs.get(0);
		GridState entryState = getEntryState();
		Map<String, Object> map = entryState.getEntryFilterStatus();
		map.put("hasFilter", argsMap.get("hasFilter"));
		entryState.setEntryFilterStatus(map);
	}

	public void addFilterChangedListener(EntryFilterChangedListener listener) {
		filterChangedListeners.add(listener);
	}

	private void fireEntryFilterChangedEvent(EntryFilterChangedEvent filterChangedArgs) {
		for (EntryFilterChangedListener listener : filterChangedListeners) {
			try (EntityTraceSpan span = EntityTracer
					.create("plugin",
							listener.getClass().getName() + ".entryFilterChanged")) {
				listener.entryFilterChanged(filterChangedArgs);
			}
		}
	}

	/**
	 * The page-cache flag "BOS.setRowDataByNumberAutoAddRow" set to "false" turns this off. Any
	 * other value, or no value, lets the row be appended.
	 */
	public void handleGotoNextRow(Map<String, Object> params) {
		boolean addRowDisabled = "false".equals(getView().getPageCache().get("BOS.setRowDataByNumberAutoAddRow"));
		if (addRowDisabled)
			return;

		// The client row key arrives under "r" and must be an Integer. It is passed to
		// appendEntryRow, which asks for exactly one new row.
		int rowKey = (Integer) params.get("r");

		IDataModel model = getModel();
		int[] focusRow = model.appendEntryRow(entryKey, rowKey, 1);

		if (focusRow.length == 0)
			return;

		// Focus goes to the first index returned. The client is then told to open that row for
		// editing, so typing continues on the new row.
		selectRows(focusRow[0], true);

		Map<String, Object> nextRowMap = new HashMap<>();
		nextRowMap.put("r", focusRow[0]);
		clientViewProxy.invokeControlMethod(this.getKey(), "cellStartEdit", nextRowMap);
	}

	/**
	 * Holds whatever list reference was passed in. It stays null until addFlexDimissionProperties
	 * is called.
	 */
	private java.util.List<String> flexDimissionProperties = null;

	public void addFlexDimissionProperties(java.util.List<String> list) {
		this.flexDimissionProperties = list;
	}

	public java.util.List<String> getFlexDimissionProperties() {
		return this.flexDimissionProperties;
	}

	/**
	 * Per-column summary state: the column keys, the running totals and the currency record used
	 * when an amount column is formatted.
	 */
	private static class EntrySummary {

		private String key,amountFieldKey,currencyKey;
		private BigDecimal sumValue;
		private BigDecimal floatButtomSumValue;
		private int summary;
		private DynamicObject controlDynObj;
				

		public String getAmountFieldKey() {
			return amountFieldKey;
		}
		
		public String getKey() {
			return key;
		}
		public void setKey(String key) {
			this.key = key;
		}
		public void setAmountFieldKey(String amountFieldKey) {
			this.amountFieldKey = amountFieldKey;
		}
		public String getCurrencyKey() {
			return currencyKey;
		}
		public void setCurrencyKey(String currencyKey) {
			this.currencyKey = currencyKey;
		}
		public BigDecimal getSumValue() {
			return sumValue;
		}
		public void setSumValue(BigDecimal sumValue) {
			this.sumValue = sumValue;
		}
		
		public BigDecimal getFloatButtomSumValue() {
			return floatButtomSumValue;
		}

		public void setFloatButtomSumValue(BigDecimal floatButtomSumValue) {
			this.floatButtomSumValue = floatButtomSumValue;
		}

		public DynamicObject getControlDynObj() {
			return controlDynObj;
		}
		public void setControlDynObj(DynamicObject controlDynObj) {
			this.controlDynObj = controlDynObj;
		}

		public int getSummary() {
			return summary;
		}
		public void setSummary(int summary) {
			this.summary = summary;
		}

		private FormatObject formatObject;
		/**
		 * Caches one FormatObject per thread. Later EntrySummary instances on the same thread
		 * reuse it without calling the integration service. Because that object is mutated during
		 * amount formatting, its currency settings must be set before each use.
		 */
		private static ThreadLocal<FormatObject> formatObjectThreadLocal = new ThreadLocal<FormatObject>();
		private FormatObject getCurrentFormatObject() {
			FormatObject currentFormatObject=formatObjectThreadLocal.get();
			if(currentFormatObject==null) {
				currentFormatObject=getFormatObject();
				formatObjectThreadLocal.set(currentFormatObject);
			}
			return currentFormatObject;
		}
		/**
		 * Builds the format only once per instance, from the user format that the integration
		 * service returns for the current request's user.
		 */
		private FormatObject getFormatObject() {
			if (this.formatObject == null){
				IInteService inteService = (IInteService)ServiceFactory.getService(IInteService.class);

				@SuppressWarnings("unchecked")
				Map<String, Object> fmt = (Map<String, Object>)inteService.getUserFormat(RequestContext.get().getCurrUserId());

				this.formatObject = getFormat(fmt);
			}

			return this.formatObject;
		}

		/**
		 * Copies the number, time and currency sections of the user format into typed objects by
		 * going through JSON. An empty section keeps the FormatObject's own default. The date
		 * format is always taken from the "dateFormat" entry's string.
		 */
		private FormatObject getFormat(Map<String, Object> userFormat) {

			FormatObject result = new FormatObject();

			@SuppressWarnings("unchecked")
			Map<String, Object> numberFormat = (Map<String, Object>)userFormat.get("numberFormat");
			@SuppressWarnings("unchecked")
			Map<String, Object> timeFormat = (Map<String, Object>)userFormat.get("timeFormat");
			@SuppressWarnings("unchecked")
			Map<String, Object> currencyFormat = (Map<String, Object>)userFormat.get("currencyFormat");

			if (!numberFormat.isEmpty())
			{
				String fmt = SerializationUtils.toJsonString(numberFormat);
				result.setNumberFormat((NumberFormatObject)SerializationUtils.fromJsonString(fmt, NumberFormatObject.class));
			}

			if (!timeFormat.isEmpty())
			{
				String fmt = SerializationUtils.toJsonString(timeFormat);
				result.setTimeFormat((TimeFormatObject)SerializationUtils.fromJsonString(fmt, TimeFormatObject.class));
			}

			if (!currencyFormat.isEmpty())
			{
				String fmt = SerializationUtils.toJsonString(currencyFormat);
				result.setCurrencyFormat((CurrencyFormatObject)SerializationUtils.fromJsonString(fmt, CurrencyFormatObject.class));
			}

			result.setDateFormat(new DateFormatObject(userFormat.get("dateFormat").toString()));

			return result;
		}

		/**
		 * COUNT columns show the row count rather than a sum. Every other summary type uses the
		 * floating bottom total, and a missing total shows as an empty string.
		 */
		private String getFormatValue(DecimalEdit control,int rowCount) {
			DecimalEdit decimalEdit =  control;
			if(decimalEdit.getSummary() == SummaryType.COUNT.getValue()) {
				return String.valueOf(rowCount);
			}

			BigDecimal value = getFloatButtomSumValue();
			if (value == null)
				return "";

			// Averages divide with 32 decimal places and BigDecimal rounding mode 4
			// (ROUND_HALF_UP). A zero row count gives zero instead of dividing by zero. For
			// example, a total of 10 over 4 rows gives 2.5 before scaling.
			if (decimalEdit.getSummary() == SummaryType.AVG.getValue())
			{
				if (rowCount == 0)
					value = BigDecimal.ZERO;
				else
					value = value.divide(new BigDecimal(rowCount), 32, 4);
			}

			return getFormatValueForDecimal(control, value);
		}
		
		/**
		 * Amount columns are formatted as currency from the column's currency record. Every other
		 * decimal column is rounded to its property scale.
		 */
		private String getFormatValueForDecimal(DecimalEdit control,BigDecimal value) {
			
			DecimalProp property = (DecimalProp) control.getProperty();

			if (control instanceof AmountEdit)
			{
				DynamicObject controlDynObj = getControlDynObj();
				if (controlDynObj == null || value == null)
					return "";
				FormatObject formatObj=this.getCurrentFormatObject();
				
				
				String currencySymbol = controlDynObj.getString("sign");
				String currencyNumber = controlDynObj.getString("number");
				// The record supplies the symbol, the currency number and the amount precision.
				// Price properties use "priceprecision" instead, so a unit price can show more
				// digits than an amount.
				int minimumFractionDigits = controlDynObj.getInt("amtprecision");
				if ((Object) property instanceof PriceProp)
					minimumFractionDigits = controlDynObj.getInt("priceprecision");

				formatObj.getCurrencyFormat().setCurrencySymbols(currencySymbol);
				formatObj.getCurrencyFormat().setCurrencyNumber(currencyNumber);
				formatObj.getCurrencyFormat().setMinimumFractionDigits(minimumFractionDigits);
				
				// Voucher editors turn digit grouping off on the shared per-thread format object.
				if(((AmountEdit) control).isVoucherEditor())
				{
					formatObj.getCurrencyFormat().setGroupingUsed(false);	
				}
				
				
				IFormat format = FormatFactory.get(FormatTypes.Currency);

				String result = format.getFormat(formatObj).format(value);

				return format.formatZeroPos(result, value, formatObj.getCurrencyFormat());
			}


			// Rounding mode 0 is ROUND_UP, which rounds away from zero. With scale 2, the value
			// 2.341 becomes "2.35", and toPlainString avoids exponent notation.
			int precision = property.getScale();
			return value.setScale(precision, 0).toPlainString();
		}

	}
	

	
	/**
	 * Merges the metadata column rows with the user's saved rows and returns the runtime column
	 * list. Flex-field rows are added to flexGridConfig along the way. If the metadata is empty it
	 * is returned unchanged, and if the user has no rows the metadata comes back as the result.
	 */
	private static java.util.List<GridConfigurationRow> combineRuntimeMeta(java.util.List<GridConfigurationRow> metaGridConfig,
			java.util.List<GridConfigurationRow> userGridConfig, java.util.List<GridConfigurationRow> flexGridConfig) {
		if (CollectionUtils.isEmpty(metaGridConfig)) {
			return metaGridConfig;
		}
		// A LinkedHashMap keeps metadata order. When field keys repeat, the first row wins.
		Map<String, GridConfigurationRow> colsMetaMap = metaGridConfig.stream().collect(Collectors
				.toMap(GridConfigurationRow::getFieldKey, Function.identity(), (o1, o2) -> o1, LinkedHashMap::new));
		if (CollectionUtils.isEmpty(userGridConfig)) {
			for (GridConfigurationRow row : colsMetaMap.values()) {
				if (row instanceof FlexGridConfigRow) {
					flexGridConfig.add(row);
				}
			}
			return metaGridConfig;
		}
		// User rows come first, in user order, and take their field name from the metadata. User
		// rows whose key is missing from the metadata are dropped. For example, metadata [a,b,c]
		// and user [c,x,a] give [c,a,b].
		java.util.List<GridConfigurationRow> newMeta = new ArrayList<>(metaGridConfig.size());
		for (Iterator<GridConfigurationRow> it = userGridConfig.iterator(); it.hasNext();) {
			GridConfigurationRow userConfig = it.next();
			String fieldKey = userConfig.getFieldKey();
			GridConfigurationRow colMeta = colsMetaMap.get(fieldKey);
			if (colMeta == null) {
				continue;
			}
			userConfig.setFieldName(colMeta.getFieldName());
			newMeta.add(userConfig);
			java.util.List<GridConfigurationRow> children = colMeta.getChildren();
			// Children are merged the same way, recursively. Flex rows found at any depth go into
			// the same flexGridConfig list.
			userConfig.setChildren(combineRuntimeMeta(children, userConfig.getChildren(), flexGridConfig));
			// The flex entry is a copy of the metadata row, carrying its default split and the
			// user's split. Its children are copies of the merged user children, so later changes
			// to the returned rows do not reach these copies.
			if (colMeta instanceof FlexGridConfigRow) {
				FlexGridConfigRow flexRow = new FlexGridConfigRow();
				flexRow.copy(colMeta);
				flexRow.setDefaultSplit(((FlexGridConfigRow) colMeta).isDefaultSplit());
				flexRow.setFlexSplit(userConfig.getFlexSplit());
				java.util.List<GridConfigurationRow> userChildren = userConfig.getChildren();
				if (!userChildren.isEmpty()) {
					java.util.List<GridConfigurationRow> flexRowChildren = new ArrayList<>(userChildren.size());
					for (GridConfigurationRow userRow : userChildren) {
						GridConfigurationRow flexChildRow = new GridConfigurationRow();
						flexChildRow.copy(userRow);
						flexRowChildren.add(flexChildRow);
					}
					flexRow.setChildren(flexRowChildren);
				}
				flexGridConfig.add(flexRow);
			}
			// Removing the matched key leaves only the metadata columns the user never saved. The
			// loop below appends them after the user's columns.
			colsMetaMap.remove(fieldKey);
		}
		for (GridConfigurationRow row : colsMetaMap.values()) {
			if (row instanceof FlexGridConfigRow) {
				flexGridConfig.add(row);
			}
			newMeta.add(row);
		}
		return newMeta;
	}
	
	/**
	 * Storing the row count happens before the state is updated, so storePageRows compares against
	 * the previous page size. Changing the page size always returns to page 1.
	 */
	@Override
	@KSMethod
	public void setPageRows(int rows)
	{
		storePageRows(rows);

		GridState entryState = getEntryState();

		int currentPageIndex = 1;
		entryState.setCurrentPageIndex(currentPageIndex);
		entryState.setPageRows(rows);

		// The pager event and the rebinding happen only when onFetchPageData returns true.
		if (onFetchPageData(currentPageIndex, rows))
		{
			firePagerClick(entryState.getCurrentPageIndex(), rows);
			this.bindPageData(null);
		}
	}
	/**
	 * Nothing is stored when the grid has no user-config profile key. The row config is written
	 * only when the size differs from the one in the grid state, and the state's page rows are
	 * then reset.
	 */
	private void storePageRows(int rows) {
		String profileKey = getUserConfigProfileKey();
		if(StringUtils.isEmpty(profileKey)) {
			return;
		}
		EntryGridRowConfig rowConfig = new EntryGridRowConfig();
		rowConfig.setPageRows(rows);
		GridState entryState = getEntryState();
		Integer currentRows = entryState.getPageRows();
		if(rows != currentRows) {
			rowConfig.store(profileKey);
			entryState.resetPageRows();
		}
	}

	/**
	 * Sends the client a metadata change that sets suppressSelectAll to true for this grid.
	 */
	public void suppressSelectAll() {
		Map<String, Object> item = new HashMap<>();
		item.put("suppressSelectAll", true);
		getView().updateControlMetadata(getKey(), item);
	}

	
	/**
	 * A new EntryGridSetRowData is created for each call and bound to this grid, so no row-data
	 * state is kept between calls.
	 */
	public void setRowDataByNumber(java.util.List<Map<String, Object>> rowData) {
		new EntryGridSetRowData(this).setRowData(rowData);
	}

	/**
	 * All incoming setting keys are joined, in the map's iteration order, into a single lookup
	 * key. With no stored setting, the incoming map is saved as it is.
	 */
	public void saveGridViewWidth(Map<String, Object> setting) {
		Set<String> keys=setting.keySet();
		StringBuilder key=new StringBuilder();
		for (String key0 :keys){
			key.append(key0);
		}
		String k=key.toString();
		UserConfigQuery userConfigQuery = new UserConfigQuery();
		UserConfig userConfig=userConfigQuery.getUserConfig(getSettingKey(), RequestContext.get().getCurrUserId());
		String oldSetting = userConfig.getSetting();
		Map<String, Object> settingMap=new HashMap<>(setting);
		if( StringUtils.isBlank(oldSetting)){
			getModel().setCurrUserSetting(RequestContext.get().getCurrUserId(),getSettingKey(),SerializationUtils.toJsonString(settingMap));
		}else{
			// When a stored setting exists, it is read back as a map. Only an entry whose key
			// equals the joined key takes the new value, and all other stored entries are written
			// back unchanged.
			settingMap=SerializationUtils.fromJsonString(oldSetting,Map.class);
			for (Object map0 : settingMap.entrySet()){
				if(k.equals(((Map.Entry<String, Object>) map0).getKey())){
					settingMap.put(k,setting.get(k));
				}
			}
			getModel().setCurrUserSetting(RequestContext.get().getCurrUserId(),getSettingKey(),SerializationUtils.toJsonString(settingMap));

		}


	}

	private String getSettingKey() {
		return this.getView().getFormShowParameter().getSettingKey();
	}

	/**
	 * Builds the query from simple filter rows and passes false as the second argument to
	 * filterEntry.
	 */
	@KSMethod
	public void getGridDataByDefaultFilterRow(java.util.List<SimpleFilterRow> filterRows) {
		EntryQueryParam entryQueryParam = buildDefaultFilterRows(filterRows);
		filterEntry(entryQueryParam, false);
	}

	/**
	 * Builds the query from a field-to-values filter map and passes true as the second argument to
	 * filterEntry.
	 */
	@KSMethod
	public void getGridDataByFilter(java.util.List<Map<String, java.util.List<Object>>> filter) {
		EntryQueryParam entryQueryParam = buildFilterCondition(filter);
		filterEntry(entryQueryParam, true);
	}
}
