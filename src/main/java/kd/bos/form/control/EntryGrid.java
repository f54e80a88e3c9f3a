/*
 * Binds one entry (a collection of detail rows) of the form's data model to a client-side grid,
 * page by page. bindData sets the page size on the grid state, then calls bindPageData.
 * bindPageData applies column masking and calls getEntryData. getEntryData works out the page
 * window, and the second getEntryData overload builds the row payload, raises initialization rules
 * and fires the bind event. bindPageData then pushes the data and format info to the client,
 * restores the row selection, sends flex metadata, recomputes totals and resets client filter and
 * sort. Registered listener lists, the last binding context and the last format and flex info are
 * instance state that these steps share.
 */
package kd.bos.form.control;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.EntryInfo;
import kd.bos.dataentity.entity.ISupportInitialize;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.IIsvFlag;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.datamodel.RaiseEventType;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.entity.rule.RaiseEventSource;
import kd.bos.entity.rule.RuleContainer;
import kd.bos.form.BindingContext;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.control.events.EntryFilterChangedListener;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.control.events.EntryGridColAllCheckedListener;
import kd.bos.form.control.events.EntryGridFetchEntryRowsListener;
import kd.bos.form.control.events.EntryGridFilterEntryListener;
import kd.bos.form.control.events.EntryGridSetRowDataListener;
import kd.bos.form.control.grid.InstantSync;
import kd.bos.form.field.DateRangeEdit;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.ExchangeRateEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.FlexEdit;
import kd.bos.form.flex.PartialFlexMeta;
import kd.bos.form.flex.event.GridFlexBindDataEvent;
import kd.bos.form.gridconfig.GridConfigRenderUtils;
import kd.bos.form.rule.FormRuleExecuteContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * Grid control for a model entry, exposed to scripts through KSMethod members. Listeners are
 * appended by the add methods and kept in registration order, duplicates included, and the bind
 * path reads the set-row-data config.
 */
@KSObject
@SdkPublic
public class EntryGrid extends AbstractGrid implements ISupportInitialize, IConfirmCallBack, ICloseCallBack, IIsvFlag {
    private static final Log log = LogFactory.getLog(EntryGrid.class);
    
    private static final String CONTINUE_FETCH_PAGE_DATA = "cp";
    
    /**
     * Context variable key read in bindPageData; when it holds Boolean.TRUE the bind is a page
     * fetch, so a row is reselected instead of the selection being cleared.
     */
    private static final String JUST_FETCH_PAGE = "justfetchpage";
    
    /**
     * Context variable key for the row index to select after a page fetch; it is honoured only
     * when the stored value is an Integer.
     */
    private static final String FETCH_PAGE_ROWINDEX = "fetchpagerowindex";

    private static final String SPAN_TYPE_PLUGIN = "plugin";
    private static final String COLFMT = "colfmt";
    private static final String UNITFMT = "unitfmt";
    private static final String CURRENCYFMT = "currencyfmt";
    private static final String TIMEZONE = "timezone";
    private static final String AMTPRECISION = "amtprecision";
    private static final String PRICEPRECISION = "priceprecision";
    private static final String MEASUREUNITS_PRECISION = "precision";
    private static final String NUMBER = "number";
    private static final String SET_UNITFMTINFO = "setUnitFmtInfo";
    private static final String SET_COLFMTINFO = "setColFmtInfo";
    private static final String LIST_FIELDS_CONTROL = "listFieldsControl";
    private static final String CONSTANT_FMTINFO = "fmtinfo";
    private static final String BOS_FORM_METADATA = "bos-form-metadata";

    private static final String SET_FLOAT_BOTTOM = "setFloatBottom";// 固定底部行方法

    // 分录上部浮动区域的合计字段的key
    protected static final String SUMMARY_FIELD = "summaryField";
    // 体贴分录是否开启服务端过滤排序参数
    private static final String IS_SERVERFILTERMODLE = "isServerFilterModle";
    private static final String ENTRY_ISFILTER = "entryIsFilter";
    private static final String BOS_SERVERFILTERMODLE = "bosentryserverfiltersort";
    // 模型分录是否开启服务端过滤排序参数
    private static final String MODEL_BOSENTRYSERVERFILTERSORT = "MODEL_BOSENTRYSERVERFILTERSORT";
    // 分录标识序号字段，用于客户端排序支持
    private static final String KEY_ENTRY_SEQ = "seq";
    // 分录格式化对象key
    private static final String ENTRYFORMATOBJECTKEY = "EntryGrid_Bind_FormatObject";

    // 控制特性功能id
    private static final String DevAppId = "83bfebc800003dac";

    private static final String SUPPRESS_COPY = "suppresscopy";

    private static final String FLEX_CHILDREN_LIST = "rep_flex_children_list";

    private static final String FLEX_GRID_CONFIG = "flexGridConfig";

    private static final String FLEX_SPLIT_CHANGE = "FlexSplitChange";
    private static final String STR_TRUE = "true";

    /**
     * Model key of the bound entry, used to look up page info, the filter-and-sort mode and the
     * entry property.
     */
    private String entryKey;
    @SdkInternal
    protected Map<String, Integer> dataIndex;
    private int ruleCount;
    /**
     * Keys of controls refreshed whenever the focused row changes; null means there are none to
     * refresh.
     */
    private java.util.List<String> subEntryGrids;
    // 排序时总计是否不受是否分页的影响，默认false
    private boolean sumWithFilter;
    private Map<String, BigDecimal> gridSummaryMap;
    // 是否干预分录合计，用于控制不主动由编辑触发的重新计算合计方法 默认false
    private boolean isInterveneTotal = false;

    private boolean isPaging = false;// 是否分页

    /**
     * Format info of the most recent bindPageData call, overwritten on every bind.
     */
    private Map<String, Object> fmtinfo;

    /**
     * Flex metadata computed from the data entities of the last bound page and sent to the client
     * as "flexMeta".
     */
    private Map<String, Object> flexmeta;

    // 控制模型中更新单元格的层级
    private int stopUpdateCellLevel = 0;

    // 加载客户端数据包监听
    private java.util.List<Consumer<PackageDataEvent>> packageDataListeners = new ArrayList<Consumer<PackageDataEvent>>();

    // 更新内存数据绑定控件数据监听
    private java.util.List<EntryGridBindDataListener> bindDataListeners = new ArrayList<EntryGridBindDataListener>();

    //获取表格分录数据后事件监听
    private java.util.List<EntryGridFetchEntryRowsListener> fetchEntryRowsListeners = new ArrayList<EntryGridFetchEntryRowsListener>(10);

    // 分录表格过滤变更事件监听
    private java.util.List<EntryFilterChangedListener> filterChangedListeners = new ArrayList<EntryFilterChangedListener>();

    // 分录表格列全选事件监听
    private java.util.List<EntryGridColAllCheckedListener> colAllCheckedListeners = new ArrayList<EntryGridColAllCheckedListener>();

    /**
     * Final, so the list instance never changes; getSetRowDataListeners hands out this same list.
     */
    private final java.util.List<EntryGridSetRowDataListener> setRowDataListeners = new ArrayList<>();

    private java.util.List<EntryGridFilterEntryListener> filterEntryListeners = new ArrayList<EntryGridFilterEntryListener>();

    /**
     * When non-null and lock-cell row setting is supported, getEntryData adds the lock-cell flags
     * and field list to the client payload.
     */
    private EntryGridSetRowDataConfig setRowDataConfig;

    private static final String FILTER_VALUE = "Value";
    private static final String FILTER_FIELDNAME = "FieldName";
    private static final String FILTER_COMPARE = "Compare";
    private static final String ENTRY_QUERYPARAM = "entryQueryParam";
    private static final String CLIENTACTIONS_SETGRIDSORTING = "setGridSorting";
    private static final String CLIENTACTIONS_RESETFILTER = "resetFilter";
    private static final String HAS_FILTER = "hasFilter";
    private static final String FLOATBUTTOMDATA_CILENTFORMAT = "__cilentFormat";

    /**
     * Binding context of the latest bindData call, stored before binding starts.
     */
    private BindingContext bctx = null;

    @SdkInternal
    protected boolean isCalcAllSummary = false;

    // 控制模型中设置选中行的层级
    private int stopSelectRowLevel = 0;

    private String isvStr = "";

    private InstantSync InstantSync;

    public void setIsv(String isvStr) {
        this.isvStr = isvStr;
    }

    public String getIsv() {
        return isvStr;
    }

    public InstantSync getInstantSync() {
        return InstantSync;
    }

    public void setInstantSync(InstantSync instantSync) {
        InstantSync = instantSync;
    }

    /**
     * Appends to an ArrayList, so listeners keep their registration order and the same listener
     * can be added twice.
     */
    @KSMethod
    public void addPackageDataListener(Consumer<PackageDataEvent> packageDataListener) {
        this.packageDataListeners.add(packageDataListener);
    }

    @KSMethod
    public void addSetRowDataListener(EntryGridSetRowDataListener setRowDataListener) {
        this.setRowDataListeners.add(setRowDataListener);
    }

    /**
     * Returns the internal list itself, so changes a caller makes to it affect later dispatches.
     */
    public java.util.List<EntryGridSetRowDataListener> getSetRowDataListeners() {
        return this.setRowDataListeners;
    }

    @KSMethod
    public void addFilterEntryListener(EntryGridFilterEntryListener filterEntryListener) {
        this.filterEntryListeners.add(filterEntryListener);
    }

    public java.util.List<EntryGridFilterEntryListener> getFilterEntryListeners() {
        return this.filterEntryListeners;
    }

    @KSMethod
    public void setSetRowDataConfig(EntryGridSetRowDataConfig setRowDataConfig) {
        this.setRowDataConfig = setRowDataConfig;
    }

    public EntryGridSetRowDataConfig getSetRowDataConfig() {
        return setRowDataConfig;
    }

    /**
     * May return null when no sub-entry grids were configured; focusedRowChanged checks for this.
     */
    @KSMethod
    @SimplePropertyAttribute
    public java.util.List<String> getSubEntryGrids() {
        return subEntryGrids;
    }

    // 不对外开放，但是需要序列化反序列化
    public void setSubEntryGrids(java.util.List<String> subEntryGrids) { 
        this.subEntryGrids = subEntryGrids;
    }

    public void setEntryKey(String key) {
        entryKey = key;
    }

    @Override
    @SimplePropertyAttribute
    @KSMethod
    public String getEntryKey() {
        return entryKey;
    }

    @SimplePropertyAttribute
    public int getRuleCount() {
        return ruleCount;
    }

    public void setRuleCount(int ruleCount) {
        this.ruleCount = ruleCount;
    }

    @SimplePropertyAttribute
    public boolean isSumWithFilter() {
        return sumWithFilter;
    }

    public void setSumWithFilter(boolean sumWithFilter) {
        this.sumWithFilter = sumWithFilter;
    }

    public boolean isInterveneTotal() {
        return isInterveneTotal;
    }

    public void setInterveneTotal(boolean interveneTotal) {
        isInterveneTotal = interveneTotal;
    }

    /**
     * The parent handling runs first. Each listed sub-entry control then gets updateView, so it is
     * redrawn for the newly focused row.
     */
    @Override
    protected void focusedRowChanged(int newRow, int oldRow) {
        super.focusedRowChanged(newRow, oldRow);// 调用父类方法
        // 刷新关联分录
        if (getSubEntryGrids() != null) {
            for (String subEntryKey : getSubEntryGrids()) {
                getView().updateView(subEntryKey);
            }
        }
    }

    /**
     * Returns at once while cell updates are suppressed, so nothing is re-rendered and bctx keeps
     * its earlier value.
     */
    @ScriptDeprecated
    @Override
    public void bindData(BindingContext bctx) {
        if (isStopUpdateCell()) {
            return;
        }
        this.bctx = bctx;
        // 渲染多视图配制
        GridConfigRenderUtils.renderGridConfig(getView(), getKey());
        // The page size must be on the grid state before bindPageData, because getEntryData
        // divides by entryState.getPageRows() to count pages.
        GridState entryState = getEntryState();
        entryState.setPageRows(getPageRow());
        // trace bind page data
        EntityTraceSpan span;
        // EntityTracer.create may return null; both branches call bindPageData exactly once, and
        // try-with-resources closes the span when tracing is active.
        if ((span = EntityTracer.create("formview", "EntryGrid.bindData")) != null) {
            try (EntityTraceSpan tmp = span){
                bindPageData(bctx);
            }
        }else{
            bindPageData(bctx);
        }
        // Page config and control metadata are sent after the page data, so they describe the page
        // just bound.
        setEntryGridPageConfig();

        updateControlMeta();
    }

    /**
     * Example: 120 rows with a page size of 100 gives true. 80 rows gives true only if split-page
     * mode is on.
     */
    public boolean isNeedPaged() {
        return getRowCount() > getModel().getEntryPageInfo(entryKey).getPageSize()
                || isSplitPage();// 服务端都支持分页
    }

    /**
     * Order matters here. Masking state is settled before the data is built, format info is stored
     * in the field, selection is restored, flex controls are handled, and only then are totals
     * computed over the bound data.
     */
    @SdkInternal
    protected void bindPageData(BindingContext bctx) {

        java.util.List<FieldEdit> fieldEdits = getFieldEdits();

        // 处理列脱敏
        for (FieldEdit ctl : fieldEdits) {
            // Only masked columns that belong to an entry are processed; every other column keeps
            // its current state.
            if (!ctl.isDesensitizeField(false) || StringUtils.isEmpty(ctl.getEntryKey())) {
                continue;// 不是脱敏列脱敏继续
            }
            // The model's own entity and type are the default; a non-null bctx overrides both, so
            // masking is judged against the entity being bound.
            DynamicObject dObj = this.getModel().getDataEntity();
            IDataEntityType entityEntityType = this.getModel().getDataEntityType();
            if (bctx != null) {
                dObj = (DynamicObject) bctx.getDataEntity();
                entityEntityType = bctx.getEntityEntityType();
            }
            // Row index -1 builds a context for the whole entity rather than for a single row.
            BindingContext bctx2 = new BindingContext(entityEntityType, dObj, -1);
            boolean isDesensitizedState = ctl.isDesensitized(bctx2);

            boolean canShowDetail = false;

            // canShowDetail becomes true only for the CLICKVIEW strategy. PLAINTEXT and any other
            // strategy leave it false while the column still counts as masked.
            if (isDesensitizedState) {
                String strategy = PrivacyCenterUtils.getDesensitizeStrategy(ctl.getDesenPropByEntry(), "FORM", dObj);
                if (!"PLAINTEXT".equals(strategy)) {
                    if ("CLICKVIEW".equals(strategy)) {
                        // 双击方案能查看详情
                        canShowDetail = true;
                    }
                }

                // 脱敏的数值列关闭合计
                if (ctl instanceof DecimalEdit) {
                    // A masked numeric column has its client-side total switched off by setting
                    // the column's sum property to 0.
                    this.clientViewProxy.invokeControlMethod(entryKey, "setColProp", ctl.getFieldKey(), "sum", 0);
                }
            }
            ctl.setDesensitizedState(bctx2, isDesensitizedState, canShowDetail);
        }

        handleFlexSplit(fieldEdits);

        EntryData entrydata = getEntryData();
        // getEntryData clamps the current page and computes the window; its format info is kept in
        // the fmtinfo field for later reads.
        fmtinfo = entrydata.getFmtInfo();
        IClientViewProxy clientViewProxy = (IClientViewProxy) view.getService(IClientViewProxy.class);
        //开启服务器分页时，初始化选择行需要重置行动作，防止已删除的行动作影响当前行。
        clientViewProxy.clearEntryRowActions(getKey());
        clientViewProxy.setEntryProperty(getKey(), "data", entrydata.getData());
        clientViewProxy.setEntryProperty(getKey(), "fmtinfo", entrydata.getFmtInfo());
        // 当新增缓存页时不需要设置当前行索引为1
        Object onFetchPageData = getModel().getContextVariable(JUST_FETCH_PAGE);
        Object selectRowIndex = getModel().getContextVariable(FETCH_PAGE_ROWINDEX);
        // Example in filter-and-sort mode with stored index 3: the filtered row keys between 3 and
        // 4 are fetched, and the first key is selected, or -1 if none match. Without a stored
        // index, the entry's start row is selected; with no page info, the selection is cleared.
        if (Boolean.TRUE.equals(onFetchPageData)) {
            EntryInfo entryInfo = getModel().getEntryPageInfo(entryKey);
            if (selectRowIndex instanceof Integer){
                int rowIndex = (Integer)selectRowIndex;
                if (getModel().isFilterAndSortModel(getEntryKey())){
                    java.util.List<Integer> rowKeys = getModel().getFilterEntryRowKeys(getEntryKey(), rowIndex, rowIndex+1);
                    rowIndex = rowKeys.isEmpty() ? -1 : rowKeys.get(0);
                }
                selectRows(rowIndex, true);
            }else if (entryInfo != null){
                //如果是选中记录。
                selectRows(entryInfo.getStartRowIndex());
            }else{
                selectRows(-1);
            }
        } else {//添加分录，不设置选中行
            // Any bind that is not a page fetch clears the selection with -1.
            selectRows(-1);
        }

        flexmeta = getFlexInfo(entrydata.getDataEntitys());
        clientViewProxy.setEntryProperty(getKey(), "flexMeta", flexmeta);
        // Collects partial flex metadata that FlexEdit services add in afterGridBindData; it is
        // sent to the client only if something was added.
        PartialFlexMeta partialFlexMeta = new PartialFlexMeta();
        // 处理控件
        for (FieldEdit ctl : fieldEdits) {
            // The flex event gets the same entry data that was just sent, so the service sees the
            // rows the client received.
            if (ctl instanceof FlexEdit) {
                DynamicObject dataEntity = (DynamicObject) (bctx != null ? bctx.getDataEntity() : this.getModel().getDataEntity());
                GridFlexBindDataEvent event = new GridFlexBindDataEvent(this, ctl.getKey(), dataEntity);
                event.setClientData(entrydata);
                event.setPartialFlex(partialFlexMeta);
                ((FlexEdit) ctl).getFlexBasedataService().afterGridBindData(event);
            } else if (ctl instanceof DateTimeEdit) {// 日期时间
                DateTimeEdit dateTimeEdit = (DateTimeEdit) ctl;
                dateTimeEdit.updateDateTimeRangeMeta();
            } else if (ctl instanceof ExchangeRateEdit) { // 汇率控件
                ExchangeRateEdit exchangeRateEdit = (ExchangeRateEdit) ctl;
                // Registers the exchange-rate plugin on the model and view whenever an
                // exchange-rate column is present in the grid.
                ExchangeRateEdit.autoRegisterExchangeRatePlugin(getModel(), getView());
            } else if (ctl instanceof DateRangeEdit) {
                DateRangeEdit dateRangeEdit = (DateRangeEdit) ctl;
                dateRangeEdit.updateDateRangeOption();
            }
        }
        if (!partialFlexMeta.getFlexMeta().isEmpty()) {//客户端部分特性元数据更新
            this.clientViewProxy.invokeControlMethod(key, "setPartialFlexMeta", partialFlexMeta.getFlexMeta());
        }

        // 合计
        summary();
        // 重置过滤排序值
        resetWebFilterAndSort();
    }

    /**
     * Caps the page size at 5000, then chooses a row window. Example: 250 rows, 100 rows per page,
     * current page 5: pageCount = 2 + 1 = 3, the page is clamped to 3, startIndex = 200, endIndex
     * = min(200 + getPageRow(), 250) = 250.
     */
    @SdkInternal
    public EntryData getEntryData() {
        GridState entryState = getEntryState();
        entryState.setMaxPageSize(5000);
        int startIndex = 0;
        int endIndex = 0;
        int rowCount = getRowCount();
        int pageCount = 0;
        IDataEntityProperty subEntryProp = getModel().getProperty(getEntryKey());
        if (subEntryProp instanceof SubEntryProp) {
            String parentName = subEntryProp.getParent().getName();
            // A sub-entry whose parent is filtered down to zero rows gets an empty, unpaged result
            // with row count 0 and page 1.
            if (getModel().isFilterAndSortModel(parentName) && getModel().getFilterEntryRowCount(parentName) == 0) {
                return getEntryData(0, startIndex, endIndex, pageCount,
                        entryState.getPageRows(), 1, Boolean.FALSE);
            }
        }
        Boolean needPaged = isNeedPaged();
        if (needPaged) {
            pageCount = (rowCount / entryState.getPageRows())
                    + ((rowCount % entryState.getPageRows() > 0) ? 1 : 0);
            // With zero rows the division yields 0 pages, which is raised to 1 so page clamping
            // still has a valid page.
            if (pageCount == 0) {
                pageCount = 1;
            }
            if (entryState.getCurrentPageIndex() < 1) {
                entryState.setCurrentPageIndex(1);
            } else if (entryState.getCurrentPageIndex() > pageCount) {
                entryState.setCurrentPageIndex(pageCount);
            }
            startIndex = (entryState.getCurrentPageIndex() - 1) * entryState.getPageRows();
            // endIndex uses getPageRow() while startIndex uses the state's page rows; bindData
            // sets the two equal before binding.
            endIndex = Math.min((startIndex + getPageRow()), rowCount);
        } else {
            // Without paging the whole entry is sent: start 0, end rowCount, pageCount 0, page
            // index 1.
            endIndex = rowCount;
        }
        return getEntryData(rowCount, startIndex, endIndex, pageCount,
                entryState.getPageRows(), needPaged ? entryState.getCurrentPageIndex() : 1, needPaged);
    }

    /**
     * Builds the client payload for rows startIndex to endIndex: row wrappers, rule
     * initialization, formatted rows, the data map, the bind event, then format info. It returns
     * an EntryData that carries the fetched entities.
     */
    @SdkInternal
    public EntryData getEntryData(int rowCount, int startIndex, int endIndex, int pageCount, int pageRows,
                                  int currPageIndex, Boolean needPaged) {
        java.util.List<RowDataEntity> objs = new ArrayList<>(10);

        java.util.List<Object> rows = new ArrayList<>(10);

        DynamicObject[] dataEntitys = getEntryDataEntities(startIndex, endIndex);

        NumberFormatProvider formatProvider = null;
        if (dataEntitys != null && dataEntitys.length > 0) {
            IDataEntityType entityType = dataEntitys[0].getDataEntityType();
            boolean filterAndSortModel = getModel().isFilterAndSortModel(entryKey);
            // 补充分录行索引，过滤排序模式下取分录序号
            for (int rowIndex = 0; rowIndex < (endIndex - startIndex) && rowIndex < dataEntitys.length;
                 rowIndex++) {
                DynamicObject dataEntity = dataEntitys[rowIndex];
                if (filterAndSortModel) {
                    // In filter-and-sort mode the position comes from the 1-based seq field: seq 5
                    // gives row index 4. Otherwise it is the offset inside the window plus
                    // startIndex: 200 + 0 = 200.
                    objs.add(new RowDataEntity(dataEntity.getInt(KEY_ENTRY_SEQ) - 1, dataEntitys[rowIndex]));
                } else {
                    objs.add(new RowDataEntity(rowIndex + startIndex, dataEntitys[rowIndex]));
                }
            }

            IClientViewProxy clientViewProxy = (IClientViewProxy) view.getService(IClientViewProxy.class);
            // parentIndex stays -1 unless this is an EmbedSubEntryGrid whose entry has a parent;
            // then it is that parent entry's current row.
            int parentIndex = -1;
            if (this instanceof EmbedSubEntryGrid) {
                IDataEntityProperty property = getModel().getProperty(getEntryKey());
                if (property != null) {
                    if (property.getParent() != null) {
                        parentIndex = getModel().getEntryCurrentRowIndex(property.getParent().getName());
                    }
                }
            }
            // Rule actions for this grid and parent row are cleared before the Initialized rules
            // run on the page rows, so only the new results reach the client.
            clientViewProxy.clearEntryRuleActions(getKey(), parentIndex);
            RuleContainer<FormRuleExecuteContext> ruleContaiber = (RuleContainer) view.getService(RuleContainer.class);
            ruleContaiber.raise(new RaiseEventSource(RaiseEventType.Initialized, objs, entityType),
                new FormRuleExecuteContext(view));
            // The provider is kept because the fmtInfo step below reuses it instead of calling
            // getFmtInfo again.
            formatProvider = getNumberFormatProvider(dataEntitys, startIndex);
            rows = loadRows(entityType, objs, formatProvider);
        }
        // rowcount and datacount both hold the full row count; phide is always the inverse of
        // isSplitPage.
        Map<String, Object> data = new HashMap<>();
        data.put("rowcount", rowCount);
        data.put("rows", rows);
        data.put("pagerows", pageRows);
        data.put("pageindex", currPageIndex);
        data.put("isSplitPage", needPaged);
        data.put("phide", !needPaged);
        data.put("pagecount", pageCount);
        data.put("datacount", rowCount);
        data.put("dataindex", getDataIndex());
        
        // 增加分录接待服务端过滤排序标志
        if (isServerFilterModle()) {
            // The flag is read with the control key from getKey(), not with entryKey.
            data.put("isFilterOrSort", getModel().isFilterAndSortModel(getKey()));
        }

        EntryGridSetRowDataConfig entryGridSetRowDataConfig = getSetRowDataConfig();
        if (entryGridSetRowDataConfig != null && entryGridSetRowDataConfig.isSupportLockCellSetRowData()) {
            data.put("lockCellSetRowData", entryGridSetRowDataConfig.isSupportLockCellSetRowData());
            if (entryGridSetRowDataConfig.getSupportLockCellSetRowDataFields() != null
                && !entryGridSetRowDataConfig.getSupportLockCellSetRowDataFields().isEmpty()) {
                data.put("lockCellSetRowDataFields", entryGridSetRowDataConfig.getSupportLockCellSetRowDataFields());
            }
        }

        // 需要重新封包的分录
       EntryInfo entryInfo = getModel().getEntryPageInfo(entryKey);
        // The entry package is added only when the form does not use the table cache and the
        // loaded data entity is marked as split-page.
        if (!getModel().useTableCache() //如果没有开启表单走表缓存这里认为是开启了分录分页
                && getModel().getDataEntity() != null // dataEntity为空表示当前表单没引用data模型，加不加载分录都一样
                // 表体是否加载部分属性
                && getModel().getDataEntity().getDataEntityState() != null
                && getModel().getDataEntity().getDataEntityState().isSplitPage()) {
            // 封装分录包
            new EntryGridPageHelper().ensureEntryData(data, entryInfo);
        }

        // Listeners receive the live row list and data map; if one requests a reload, rows are
        // rebuilt from the possibly changed list, or become an empty list when it is empty.
        EntryGridBindDataEvent e = new EntryGridBindDataEvent(this, objs, data, startIndex);
        fireBindEntryGridDataEvent(e);
        if (e.isReloadRows()) {
            data.put("rows", (objs.size() > 0) ? loadRows(objs.get(0).getDataEntity().getDataEntityType(), objs, formatProvider) : new ArrayList<>(0));
        }

        IDataEntityProperty property = getModel().getProperty(getEntryKey());
        if (property instanceof SubEntryProp) {
            // Sub-entries also report their parent entry's current row index under "pr".
            data.put("pr", getModel().getEntryCurrentRowIndex(property.getParent().getName()));
        }
        Map<String, Object> fmtInfo;
        // Format info is recomputed from the entities when there were no rows (no provider) or
        // rows were reloaded. Otherwise its four entries are copied from the provider used to
        // format the rows.
        if (formatProvider == null || e.isReloadRows()) {
            fmtInfo = getFmtInfo(dataEntitys, startIndex);
        } else {
            fmtInfo = new HashMap<>(6);
            fmtInfo.put(COLFMT, formatProvider.getColfmt());
            fmtInfo.put(CURRENCYFMT, formatProvider.getCurrencyfmt());
            fmtInfo.put(UNITFMT, formatProvider.getUnitfmt());
            fmtInfo.put("timezonefmt", formatProvider.getTimeZoneFmt());
        }
        // The page count is read back from the data map; it is the same int stored earlier under
        // "pagecount".
        return new EntryData(getEntryKey(), startIndex,
                endIndex, (Integer) data.get("pagecount"), dataEntitys, data, fmtInfo);
    }

    private boolean isPreLoadOrgDatas = false;

}
