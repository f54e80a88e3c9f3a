/*
 * Runs an entry-row grid on a form. It pages and rebinds rows, sends footer summaries and header
 * check-box states to the client through clientViewProxy, and applies insert and delete actions
 * from the sequence column to the data model. Plugins register listeners for bind-data, fetch-rows
 * and column-all-checked events, and each listener runs inside a tracing span named after its
 * class. Footer fields held in lazySummaryFields are dropped once a setFloatButtomData call
 * carries their values. Column layout editing opens the ide_gridconfig modal, and closedCallBack
 * passes its result to closedCallBackHandle, which saves or deletes the stored config and then
 * rebinds the grid.
 */
package kd.bos.form.control;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ISupportInitialize;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.IIsvFlag;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.list.SummaryType;
import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.entity.property.DecimalProp;
import kd.bos.form.BindingContext;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICallParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.control.events.EntryGridColAllCheckedEvent;
import kd.bos.form.control.events.EntryGridColAllCheckedListener;
import kd.bos.form.control.events.EntryGridFetchEntryRowsEvent;
import kd.bos.form.control.events.EntryGridFetchEntryRowsListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.AmountEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.gridconfig.GridConfigRenderUtils;
import kd.bos.mservice.svc.attach.IAttachmentEdit;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.userconfig.GridConfigDAO;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class EntryGrid extends AbstractGrid implements ISupportInitialize, IConfirmCallBack, ICloseCallBack, IIsvFlag {

	/**
	 * Entity key in the model for these rows, passed to appendEntryRow, createNewEntryRow and
	 * deleteEntryRows.
	 */
	private String entryKey;
	/**
	 * True only while setPageIndex binds a new page; the finally block resets it even if
	 * bindPageData throws.
	 */
	private boolean isPaging = false;
	/**
	 * Listener lists are run in the order listeners were added.
	 */
	private java.util.List<EntryGridBindDataListener> bindDataListeners = new ArrayList<EntryGridBindDataListener>();
	private java.util.List<EntryGridFetchEntryRowsListener> fetchEntryRowsListeners = new ArrayList<EntryGridFetchEntryRowsListener>(10);
	private java.util.List<EntryGridColAllCheckedListener> colAllCheckedListeners = new ArrayList<EntryGridColAllCheckedListener>();

	/**
	 * 跳转到指定页；
	 */
	@KSMethod
	public void setPageIndex(int pageIndex) {
		// When onFetchPageData returns false, neither the stored page index nor the view changes.
		// The index is stored before bindPageData, so the bind reads the new page.
		AbstractGrid.GridState entryState = getEntryState();
		int currentPageIndex = pageIndex;
		if(onFetchPageData(currentPageIndex, entryState.getPageRows())) {
			entryState.setCurrentPageIndex(currentPageIndex);
			try {
			    isPaging = true;
			    bindPageData(null);
			} finally {
			    isPaging = false;
			}
		}
	}



	@KSMethod
	public int[] getSelectRows() {
		AbstractGrid.GridState entryState = getEntryState();
		// Returns the state's own array of selected row indexes.
		return entryState.getSelectedRows();

	}

	@KSMethod
	@Deprecated
	@SdkInternal
	public long[] getAllSelectRows() {
		// Widens each selected index to long in the same order; for example, {0, 3} becomes {0L,
		// 3L}.
		AbstractGrid.GridState entryState = getEntryState();
		int[] indexs = entryState.getSelectedRows();
		long[] selectRows = new long[indexs.length];
		for (int i = 0; i < indexs.length; i++) {
			selectRows[i] = indexs[i];
		}
		return selectRows;
	}

	@Override
	@SdkInternal
	public void beginInit() {

	}

	/**
	 * After initialisation, gives every field edit both the entry key and this grid's control key,
	 * so each edit knows which rows and which grid it belongs to.
	 */
	@Override
	@SdkInternal
	public void endInit() {
		for (FieldEdit fieldEdit :this.getFieldEdits()) {
			fieldEdit.setEntryKey(this.getEntryKey());
			fieldEdit.setEntryControlKey(this.getKey());
		}
	}

	/**
	 * Always reports false.
	 */
	@Override
	@SdkInternal
	public boolean isInitialized() {
		return false;
	}

    // 在前端将单据体全屏显示
    public void fullScreen(){
        clientViewProxy.invokeControlMethod(this.getKey(), "gridFullScreen");
    }

	/**
	 * Reads the summary config for amountKey. When its setFloatBottom type is from SUM to COUNT,
	 * it sends one formatted footer value for that field to the client. When a summaryField is
	 * set, it writes the sum into that header field, refreshes the field once the model is
	 * initialised and disables it under the ENTRY_SUM lock.
	 */
	private void callClientAction(String amountKey, EntrySummary entrySummary) {

		Map<String, String> summaryInfo = getSummaryInfo(amountKey);
		// A missing setFloatBottom entry becomes 0. A value that is not numeric makes parseInt
		// throw.
		int summaryType = summaryInfo.get("setFloatBottom") == null ? 0 : Integer.parseInt(summaryInfo.get("setFloatBottom"));
		if ( summaryType >= SummaryType.SUM.getValue() && summaryType <= SummaryType.COUNT.getValue()) {

			//避免累积情况
			clientViewProxy.removeInvokeControlMethod(param -> Optional.ofNullable(param)
					.filter(p -> this.getKey().equals(p.getkey()) && "setFloatButtomData".equals(p.getmethodname()))
					.map(ICallParameter::getargs)
					.filter(args -> args.length > 0 && args[0] instanceof Map && ((Map<String, Object>) args[0]).containsKey(amountKey))
					.isPresent()
			);

			// The map holds only this field. Any queued call for the same field was removed just
			// above, so only the latest value goes to the client.
			Map<String, Object> floatButtomDatas =  new HashMap<>();
			Control control = getView().getControl(amountKey);
			// The formatted value is built from the control and the filtered row count.
			int rowCount = getSumWithFilterRowCount();
			floatButtomDatas.put(amountKey, entrySummary.getFormatValue((DecimalEdit) control,rowCount));
			// COUNT summaries and AmountEdit fields are formatted on the server; all other values
			// are flagged with __cilentFormat for the client to format.
			if(summaryType != SummaryType.COUNT.getValue() && !(control instanceof AmountEdit)){
				// 非计数汇总且不是AmountEdit的，走客户端格式化
				floatButtomDatas.put("__cilentFormat", true);
			}
			clientViewProxy.invokeControlMethod(this.getKey(), "setFloatButtomData", floatButtomDatas);
		}
		String summaryField = summaryInfo.get("summaryField");
		if (StringUtils.isNotBlank(summaryField)) {
			setSummaryField(summaryInfo, entrySummary.getSumValue());
			FormRoot root = (FormRoot) getView().getRootControl();
			Control ctl = this.findControl(summaryField, root.getItems());
			if (ctl instanceof FieldEdit) {
			    // During model initialisation the view refresh is skipped, but the field is still
			    // disabled for all rows (-1).
			    if (getModel().isInitialized()) {
			        getView().updateView(ctl.getKey());
			    }
				((FieldEdit) ctl).setEnable("ENTRY_SUM", Boolean.FALSE, -1);
			}
		}

	}

	/**
	 * The default writes the sum into the model under the summaryField key; subclasses may
	 * override this.
	 */
	protected void setSummaryField(Map<String, String> summaryInfo, BigDecimal sumValue) {
		String summaryField = summaryInfo.get("summaryField");
		this.getModel().setValue(summaryField, sumValue);
	}

	/**
	 * Searches depth-first and matches a field edit by its property name, not its control key. It
	 * descends into containers and returns the first match, or null when none is found.
	 */
	private Control findControl(String fieldKey, java.util.List<Control> items) {
		for (Control ctl : items) {
			if (ctl instanceof FieldEdit && ((FieldEdit) ctl).getProperty() != null) {
				if (StringUtils.equals(fieldKey, ((FieldEdit) ctl).getProperty().getName()))
					return ctl;
			} else if (ctl instanceof Container) {
				Control subCtl = this.findControl(fieldKey, ((Container) ctl).getItems());
				if (subCtl != null)
					return subCtl;
			}
		}
		return null;
	}

	@KSMethod
	public void setFloatButtomData(Map<String, String> floatButtomData) {
		// Delivering these values also removes their keys from the pending lazy-summary set.
		clientViewProxy.invokeControlMethod(this.getKey(), "setFloatButtomData", floatButtomData);
		removeLazySummaryCtl(floatButtomData);
	}

	@Deprecated
	@KSMethod
	@SdkInternal
	public void setFloatButtomData(Map<String, String> floatButtomData, boolean fromLazySummary) {
		clientViewProxy.invokeControlMethod(this.getKey(), "setFloatButtomData", floatButtomData);
		// With fromLazySummary set to true, the pending lazy-summary set is left as it is.
		if (fromLazySummary) {
			return;
		}

		removeLazySummaryCtl(floatButtomData);
	}


	/**
	 * 参数为list可支持设置多种汇总字段的汇总结果，每一个map表示一个汇总字段，key为字段名称
	 **/
	@KSMethod
	public void setFloatButtomData(java.util.List<Map<String, String>> floatButtomDatas) {
		// The list goes to the client as an array. The union of keys over all maps is then removed
		// in one call; for example, [{a}, {b, a}] removes a and b.
		clientViewProxy.invokeControlMethod(this.getKey(), "setFloatButtomData", floatButtomDatas.toArray());
		// 只是批量删除懒加载控件，需要2个循环，进行遍历
		Set<String> keys = new HashSet<String>(10);
		for (Map<String, String> floatData : floatButtomDatas) {
			for (Map.Entry<String, String> entry : floatData.entrySet()) {
				keys.add(entry.getKey());
			}
		}
		removeLazySummaryCtl(keys.toArray(new String[0]));
	}

	/***
	 * 懒加载模式下的汇总信息
	 */
	private Set<String> lazySummaryFields = new HashSet<String>(3);

	protected void addLazySummaryCtl(String... ctlKeys) {
		lazySummaryFields.addAll(Arrays.asList(ctlKeys));
	}

	private void clearLazySummaryCtl() {
		lazySummaryFields.clear();
	}

	private void removeLazySummaryCtl(String... ctlKey) {
		lazySummaryFields.removeAll(Arrays.asList(ctlKey));// 参数为String[]时，会自动认为是批量移除
	}

	private void removeLazySummaryCtl(Map<String, String> floatButtomData) {
		Set<String> keys = new HashSet<String>(10);
		for (Map.Entry<String, String> entry : floatButtomData.entrySet()) {
			keys.add(entry.getKey());
		}
		lazySummaryFields.removeAll(keys);
	}

	@Deprecated
	@SdkInternal
    public BigDecimal getSum(final String prop){
        // Adds the non-null values of prop over every row of the entry collection, not only the
        // current page. It returns zero when the property is not a DecimalProp or is missing, or
        // when there are no rows.
        final DynamicObjectCollection entryEntity = getModel().getEntryEntity(this.getEntryKey());
        BigDecimal sum = BigDecimal.ZERO;
        DynamicProperty property = entryEntity.getDynamicObjectType().getProperty (prop);
        if(property instanceof DecimalProp) {
            for(final DynamicObject row : entryEntity){
                final BigDecimal value = row.getBigDecimal(prop);
                if(value != null)
                    sum = sum.add(value);
            }
        }
        return sum;
    }

    @KSMethod
    public void addDataBindListener(EntryGridBindDataListener listener){
        bindDataListeners.add(listener);
    }

    @KSMethod
    public void addFetchEntryRowsListener(EntryGridFetchEntryRowsListener listener){
        fetchEntryRowsListeners.add(listener);
    }

    protected void fireBindEntryGridDataEvent(java.util.List<RowDataEntity> rows, Map<String, Object> data, int startIndex){
        // Wraps rows, data and the first row index in one event, which every bind listener
        // receives in turn.
        EntryGridBindDataEvent e = new EntryGridBindDataEvent(this, rows, data, startIndex);
        fireBindEntryGridDataEvent(e);
    }

    private void fireBindEntryGridDataEvent(EntryGridBindDataEvent e){
        for(EntryGridBindDataListener listener : bindDataListeners){
            // The span closes even if a listener throws; the exception still stops the remaining
            // listeners.
            try(EntityTraceSpan span = EntityTracer.create("plugin", listener.getClass().getName()+".entryGridBindData")) {
                listener.entryGridBindData(e);
            }
        }
    }

    private void fireEntryGridFetchEntryRowsEvent(DynamicObjectCollection collections, int startIndex){
        // The fetched rows and their start index go to every fetch-rows listener through one
        // shared event.
        EntryGridFetchEntryRowsEvent e = new EntryGridFetchEntryRowsEvent(this, collections, startIndex);
        fireEntryGridFetchEntryRowsEvent(e);
    }

    private void fireEntryGridFetchEntryRowsEvent(EntryGridFetchEntryRowsEvent e) {
        for(EntryGridFetchEntryRowsListener listener : fetchEntryRowsListeners){
            try(EntityTraceSpan span = EntityTracer.create("plugin", listener.getClass().getName()+".fetchEntryRows")) {
                listener.fetchEntryRows(e);
            }
        }
    }

	@SdkInternal
	public void attachmentClick(Map<String, Object> params) {
		// The client sends the attachment control key as c, the row as r (an Integer) and an
		// optional lock flag as l, which defaults to false. The control found under c must
		// implement IAttachmentEdit, or the cast fails.
		String key = params.get("c").toString();
		int row = (int) params.get("r");
		boolean lock=Boolean.valueOf(params.get("l") == null ? "false" : params.get("l").toString());
		IAttachmentEdit attachmentEdit = (IAttachmentEdit) this.getView().getControl(key);
		attachmentEdit.openEntryUploadView(row,lock);
	}

	public void switchGridView(EntryViewType entryViewType) {
		// Only the enum's value is sent to the client.
		clientViewProxy.invokeControlMethod(this.getKey(), "switchGridView", entryViewType.getValue());
	}

	@SdkInternal
	public void seqOperationClick(String seqOperateKey){
		int focusRow = -1;
		// Insert: with a focused row, one row is added through appendEntryRow from that row; with
		// no focus (-1), a new row is created. The new row is then selected. Delete runs only when
		// a row has focus.
		int rowKey = this.getEntryState().getFocusRow();
		IDataModel model = this.getModel();
		switch (seqOperateKey){
			case "insertentry":
				if(rowKey>=0){
					focusRow = model.appendEntryRow(this.entryKey,rowKey,1)[0];
				}else{
					focusRow = model.createNewEntryRow(this.entryKey);
				}
				this.selectRows(focusRow,true);
				break;

			case "deleteentry":
				int[] rowIndexs = new int[]{rowKey};
				if(rowIndexs.length > 0 && rowIndexs[0] != -1){
					// While client-side filtering is active, row selection is held back during the
					// delete. The selection is then rebuilt without the focus row as read after
					// the delete; for example, selected {1, 4, 6} with focus 4 leaves [1, 6], and
					// a count of 2 is sent to the client.
					if(this.stopSelectRow()) {
						this.setStopSelectRow(true);
						model.deleteEntryRows(this.entryKey,rowIndexs);
						this.setStopSelectRow(false);
						
						int[] selectedRows = this.getEntryState().getSelectedRows();
						java.util.List<Integer> selectedList = new ArrayList<Integer>();
						for (int r : selectedRows) {
							if(r != this.getEntryState().getFocusRow() || r == -1){
								selectedList.add(r);
							}
						}
						
						this.getEntryState().getState().put("selRows", selectedList.toArray());
						Map<String,Object> selectedDataInfo = new HashMap<String, Object>();
						selectedDataInfo.put("selectedRowsCount",selectedList.size());
						clientViewProxy.invokeControlMethod(this.getKey(), "setSelectedDataInfo", selectedDataInfo);
					}else {
						model.deleteEntryRows(this.entryKey,rowIndexs);
					}
				}
				break;

		}

	}

	private boolean stopSelectRow(){
		// True only with client-side filtering and a hasFilter status of true; a missing status
		// counts as false.
		if(this.isServerFilterModle()){
			return false;
		}
		Map<String, Object> entryFilterStatus = this.getEntryState().getEntryFilterStatus();
		return entryFilterStatus.get("hasFilter") != null && (boolean) entryFilterStatus.get("hasFilter");
	}

	public void setRowLock(boolean value,int[] rowIndexes){
		// Sends o as an empty string, l as the lock flag and r as the row indexes to the client
		// rowlock method.
		IClientViewProxy clientViewProxy = view.getService(IClientViewProxy.class);
		Map<String,Object> enableMap =new HashMap<String,Object>();
		enableMap.put("o","");
		enableMap.put("l",value);
		enableMap.put("r",rowIndexes);
		clientViewProxy.invokeControlMethod(this.getKey(), "rowlock",enableMap);
	}

	/**
	 * 触发用户自定义列表表头多选框勾选/取消事件
	 *
	 * @param colKey
	 * @param checked
	 */
	public void setColAllChecked(String colKey, boolean checked){
		// Listeners see the column key and the new state first, and any of them can cancel.
		EntryGridColAllCheckedEvent e = new EntryGridColAllCheckedEvent(this, colKey, checked);
		for(EntryGridColAllCheckedListener listener : colAllCheckedListeners){
			try(EntityTraceSpan span = EntityTracer.create("plugin", listener.getClass().getName()+".entryGridColAllChecked")) {
				listener.entryGridColAllChecked(e);
			}
		}

		// On cancel, no model value changes and the header state is not sent to the client.
		if (e.isCancel()) {
			return;
		}

		getModel().getDataEntity(true);
		// The end index is exclusive; a start of 20 and an end of 40 set rows 20 to 39.
		int startIndex = getEntryData().getStartIndex();
		int endIndex = getEntryData().getEndIndex();
		// Values are set with setStopUpdateCell(true); the page is then rebound once with row
		// selection held back. Only after that is the header check box state sent to the client.
		this.setStopUpdateCell(true);
		for(int i = startIndex; i < endIndex; i++){
			getModel().setValue(colKey, checked, i);
		}
		this.setStopUpdateCell(false);

		this.setStopSelectRow(true);
		bindPageData(null);
		this.setStopSelectRow(false);

		setGridColAllValue(colKey, checked);
	}

	private void setGridColAllValue(String colKey, boolean checked) {
		// Sends c as the column key and v as the checked state to the client.
		IClientViewProxy clientViewProxy = view.getService(IClientViewProxy.class);
		Map<String, Object> ret = new HashMap<String, Object>();
		ret.put("c", colKey);
		ret.put("v", checked);
		clientViewProxy.invokeControlMethod(this.getKey(), "setGridColAllValue", ret);
	}


	@KSMethod
	public void addColAllCheckedListener(EntryGridColAllCheckedListener listener){
		colAllCheckedListeners.add(listener);
	}

	@SdkInternal
	public void listFieldsControl(java.util.List<Map<String, Object>> columnsWidthInFrontEnd) {
		// Column settings from metadata, with the freeze and init fields applied, are merged with
		// the user's stored settings from GridConfigDAO. combineRuntimeMeta also fills
		// flexGridConfig.
		String entryId = this.getKey();
		String formId = this.getView().getFormShowParameter().getFormId();
		java.util.List<GridConfigurationRow> gridConfigByMeta = GridConfigRenderUtils.getFieldApInfo(this.getView(), formId, entryId);
		GridConfigRenderUtils.setListColumnFixed(gridConfigByMeta, this.getFreezeList());
		GridConfigRenderUtils.setInitField(gridConfigByMeta, this.getInitField());
		GridConfigDAO gridConfigDAO = new GridConfigDAO();
		java.util.List<GridConfigurationRow> gridConfigByDB = gridConfigDAO.getGridConfig(formId, entryId);
		java.util.List<GridConfigurationRow> flexGridConfig = new ArrayList<GridConfigurationRow>(10);
		java.util.List<GridConfigurationRow> mergedGridConfigurationRows = combineRuntimeMeta(gridConfigByMeta, gridConfigByDB, flexGridConfig);

		// The action id listFieldsControl is what closedCallBack matches when the modal closes.
		CloseCallBack closeCallBack = new CloseCallBack(this.getClass().getName(), "listFieldsControl");
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("ide_gridconfig");
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setCloseCallBack(closeCallBack);
		parameter.setCustomParam("gridConfig", SerializationUtils.toJsonString(mergedGridConfigurationRows));
		parameter.setCustomParam("gridConfigKey", entryId);
		parameter.setCustomParam("entityNum", formId);
		parameter.setCustomParam("sourceType", "entry");
		// The metadata-only config travels as resetGridConfig, the baseline for a reset.
		parameter.setCustomParam("resetGridConfig", SerializationUtils.toJsonString(gridConfigByMeta));
		// 无元数据配置，整体放入kv缓存中
		if(!flexGridConfig.isEmpty()) {
			String flexGridConfigStr = SerializationUtils.toJsonString(flexGridConfig);
			parameter.setCustomParam("flexGridConfig", flexGridConfigStr);
			// The same JSON is also kept in the page cache under flexGridConfig.
			this.getView().getPageCache().put("flexGridConfig", flexGridConfigStr);
		}
		this.getView().showForm(parameter);
	}

	@Override
	@SdkInternal
	public void closedCallBack(ClosedCallBackEvent evt) {
		if ("listFieldsControl".equalsIgnoreCase(evt.getActionId())) {
			@SuppressWarnings("unchecked")
			Map<String, Object> result = (Map<String, Object>) evt.getReturnData();
			closedCallBackHandle(evt.getView(), result);
		}
	}

	@SuppressWarnings("unchecked")
	@SdkInternal
	public void closedCallBackHandle(IFormView view, Map<String, Object> result) {
		if(result == null) {
			return;
		}
		String action = (String) result.get("action");
		GridConfigDAO gridConfigDAO = new GridConfigDAO();
		String entryKey = (String) result.get("gridConfigKey");
		java.util.List<GridConfigurationRow> configRows = new ArrayList<GridConfigurationRow>(10);
		if("setConfig".equals(action)) {
			String gridConfigStr = (String) result.get("gridConfig");
			configRows = SerializationUtils.fromJsonStringToList(gridConfigStr, GridConfigurationRow.class);

			// 平铺多语言控件处理
			String childrenListStr = (String) result.get("rep_flex_children_list");
			if(StringUtils.isNotEmpty(childrenListStr)) {
				java.util.List<Map<String, java.util.List<GridConfigurationRow>>> list = SerializationUtils.fromJsonStringToList(childrenListStr, Map.class);
				// 将list转map
				Map<String, java.util.List<GridConfigurationRow>> map = this.listToMap(list);

				for (GridConfigurationRow row : configRows) {
					// An empty children map leaves every row unchanged.
					if(CollectionUtils.isEmpty(map)){
                        continue;
                    }

					// Only rows that have no children yet take the list for their field key;
					// existing children are kept.
					if(map.containsKey(row.getFieldKey()) && !CollectionUtils.isEmpty(map.get(row.getFieldKey())) && row.getChildren().size() == 0) {
						row.setChildren(map.get(row.getFieldKey()));
					}
				}
			}
			gridConfigDAO.saveGridConfig(view.getFormShowParameter().getFormId(), entryKey, configRows);
		} else if("reset".equals(action)) {
			String gridConfigStr = (String) result.get("gridConfig");
			configRows = SerializationUtils.fromJsonStringToList(gridConfigStr, GridConfigurationRow.class);
			gridConfigDAO.deleteGridConfig(view.getFormShowParameter().getFormId(),entryKey);
		}
		// 如果表头内部存在变化，触发拆分,在里面处理重置/配置逻辑
		boolean isFlexSplitChange = flexSplitChange(view, entryKey, configRows);
		// 此处如果存在拆分
		if(isFlexSplitChange) {
			return;
		}

		// Reloads the grid config in the view, then rebinds that grid from the model's current
		// data entity.
		GridConfigRenderUtils.resetGridConfig(view, entryKey);
		AbstractGrid grid = (AbstractGrid) view.getControl(entryKey);
		grid.bindData(new BindingContext(view.getModel().getDataEntity()));

	}

}
