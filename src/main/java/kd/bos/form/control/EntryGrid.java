/*
 * Binds one entry (a collection of detail rows) of the form's data model to a client-side grid,
 * page by page. bindData sets the page size on the grid state, then calls bindPageData.
 * bindPageData applies column masking and calls getEntryData. getEntryData works out the page
 * window, and the second getEntryData overload builds the row payload, raises initialization rules
 * and fires the bind event. bindPageData then pushes the data and format info to the client,
 * restores the row selection, sends flex metadata, recomputes totals and resets client filter and
 * sort. Registered listener lists, the last binding context and the last format and flex info are
 * instance state that these steps share.
 *
 * Binds the rows of one entry (detail table) in the form's data model to a grid and keeps the
 * grid's column summaries. loadRows turns a batch of row entities into per-row bind values. Before
 * binding, it preloads flex values and organisation display data for all rows together, and it
 * puts a number-format provider into the model context only while the rows are bound.
 * getEntryDataEntities reads one page of rows, either filtered or unfiltered, and for mobile card
 * sub-entries copies each row's flex model values into it. Summaries are lazy: summary() and
 * setAmountTotalFloatButtomData queue decimal field keys into lazySummaryFields and register the
 * grid with the client proxy. postLazySummaryAction later computes or reuses totals, sends them,
 * and, unless isCalcAllSummary is set, stores them as JSON in the page cache.
 *
 * Keeps the footer totals of an entry grid in step with its data. It also maps the grid's columns
 * to positions in each row array. When an amount changes, onBatchAmountChange patches a field's
 * cached sum and floating-bottom value from the old/new pairs, stores the map in the page cache as
 * JSON and pushes the result to the client. Where that cannot be done, it drops the field's cache
 * entries so the totals are rebuilt in full. A full rebuild runs calculateSum → getCacheSum over
 * in-memory rows, then exceedEntryRowCountHandle adds database totals for rows not in memory, and
 * resetFloatButtomSumValue redoes the bottom values for filtered rows.
 *
 * Builds the client-side data for an entry grid, one row at a time, and pushes display-format and
 * pause state to the client view. getRowBindValue walks the grid's controls for a row and collects
 * each cell's bound value. It passes each value through the registered PackageDataEvent listeners
 * and then applies desensitizing and read masking. It also collects per-row control properties.
 * getNumberFormatProvider turns the grid's decimal, date and basedata-property columns into
 * FmtFields and builds a NumberFormatProvider over a slice of entry rows. The row-format helpers
 * and setUnitRowFmtInfo use that provider. The stop counters and updateCellFmt overloads forward
 * state to IClientViewProxy under this grid's key.
 *
 * Pages through the rows of one entry collection, sends unit, currency and organisation time-zone
 * formats to the client, and builds client metadata for flex fields. Paging runs through
 * previous/next, then onFetchPageData, which either loads another batch of rows from the model or
 * asks the user to confirm losing unsaved edits; confirmCallBack finishes the move on Yes and
 * otherwise resyncs the client pager. setRowFmtInfo and setFmtInfo share fmtinfoSet, so each
 * column format, or column-and-value format, is sent at most once per grid instance. Each format
 * either goes into a map from getFmtInfo when one exists or is queued as a client call.
 * getFlexInfo merges the flex property ids used by all given rows into one form layout per flex
 * field.
 *
 * Runs an entry-row grid on a form. It pages and rebinds rows, sends footer summaries and header
 * check-box states to the client through clientViewProxy, and applies insert and delete actions
 * from the sequence column to the data model. Plugins register listeners for bind-data, fetch-rows
 * and column-all-checked events, and each listener runs inside a tracing span named after its
 * class. Footer fields held in lazySummaryFields are dropped once a setFloatButtomData call
 * carries their values. Column layout editing opens the ide_gridconfig modal, and closedCallBack
 * passes its result to closedCallBackHandle, which saves or deletes the stored config and then
 * rebinds the grid.
 *
 * Backs an editable entry grid on a form. It merges column layout from metadata with the user's
 * stored grid configuration, and it handles client events such as filter changes, paging, moving
 * to the next row and column width changes. Column rows go from the metadata through
 * combineRuntimeMeta, which lays the per-user rows over them and collects flex-field rows, and are
 * then reordered and written back through GridConfigDAO. Filter events reach the registered
 * listeners first, and a listener can cancel the summary refresh before the grid state is touched.
 * EntrySummary holds one column's totals and turns them into footer text using the current user's
 * number and currency formats.
 *
 * Grid control for one entry (a set of rows in the form's data). It turns client requests to sort,
 * filter and drag rows into calls on the data model, then rebinds the grid and moves focus.
 * Sorting and filtering share one path: a builder takes the model's current EntryQueryParam for
 * entryKey and changes it, and filterEntry fires a cancellable before-filter event, applies the
 * param to the model, stores it in the page cache and fixes the focus row and page. The page-cache
 * copy is also what resetWebFilterAndSort uses to restore or clear the client's filter and sort
 * state. Client updates are queued on the view proxy, and any pending call of the same name is
 * removed first.
 *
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
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import kd.bos.cache.ThreadCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.EntryInfo;
import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.entity.ISupportInitialize;
import kd.bos.dataentity.entity.LocaleValue;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.IIsvFlag;
import kd.bos.entity.ITreeEntryType;
import kd.bos.entity.NumberFormatInitParam;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.SummaryToField;
import kd.bos.entity.datamodel.FmtBaseDataPropField;
import kd.bos.entity.datamodel.FmtField;
import kd.bos.entity.datamodel.FmtInfoUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.RaiseEventType;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.DragRowGridToGridEventArgs;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.flex.CreateFlexMetaArgs;
import kd.bos.entity.flex.FlexEntireData;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.flex.FlexType;
import kd.bos.entity.format.CurrencyFormatObject;
import kd.bos.entity.format.DateFormatObject;
import kd.bos.entity.format.FormatFactory;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.format.FormatTypes;
import kd.bos.entity.format.IFormat;
import kd.bos.entity.format.NumberFormatObject;
import kd.bos.entity.format.TimeFormatObject;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.SummaryResult;
import kd.bos.entity.list.SummaryType;
import kd.bos.entity.operate.FlexGridConfigRow;
import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.entity.param.AppParam;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.ExchangeRateProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.MasterBasedataProp;
import kd.bos.entity.property.MaterielProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.PriceProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.entity.property.UnitProp;
import kd.bos.entity.property.entryfilter.EntryFilterItemInfo;
import kd.bos.entity.property.entryfilter.EntryQueryParam;
import kd.bos.entity.property.entryfilter.EntrySortItemInfo;
import kd.bos.entity.rule.RaiseEventSource;
import kd.bos.entity.rule.RuleContainer;
import kd.bos.entity.userconfig.UserConfig;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.flex.FlexService;
import kd.bos.form.BinderMap;
import kd.bos.form.BindingContext;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICallParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.OrgFullNameService;
import kd.bos.form.ShowType;
import kd.bos.form.TotalType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.events.EntryFilterChangedEvent;
import kd.bos.form.control.events.EntryFilterChangedListener;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.control.events.EntryGridColAllCheckedEvent;
import kd.bos.form.control.events.EntryGridColAllCheckedListener;
import kd.bos.form.control.events.EntryGridFetchEntryRowsEvent;
import kd.bos.form.control.events.EntryGridFetchEntryRowsListener;
import kd.bos.form.control.events.EntryGridFilterEntryEvent;
import kd.bos.form.control.events.EntryGridFilterEntryListener;
import kd.bos.form.control.events.EntryGridSetRowDataListener;
import kd.bos.form.control.grid.DragEntryRow;
import kd.bos.form.control.grid.InstantSync;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.AmountEdit;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.BasedataPropEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.DateRangeEdit;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.ExRateConfigUtil;
import kd.bos.form.field.ExchangeRateEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.FlexEdit;
import kd.bos.form.field.LargeTextOtherEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.OrgEdit;
import kd.bos.form.field.UnitEdit;
import kd.bos.form.field.format.FlexValueFormatter;
import kd.bos.form.flex.AbstractFlexBasedataService;
import kd.bos.form.flex.FlexEditData;
import kd.bos.form.flex.FlexFormMetaUtils;
import kd.bos.form.flex.IFlexBasedataService;
import kd.bos.form.flex.PartialFlexMeta;
import kd.bos.form.flex.event.GridFlexBindDataEvent;
import kd.bos.form.gridconfig.GridConfigRenderUtils;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.form.rule.FormRuleExecuteContext;
import kd.bos.inte.api.IInteService;
import kd.bos.list.query.impl.SumQuery;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.svc.attach.IAttachmentEdit;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.param.ParameterReader;
import kd.bos.param.service.IParameterHelperService;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.ServiceFactory;
import kd.bos.service.ServiceSvcFactory;
import kd.bos.userconfig.GridConfigDAO;
import kd.bos.userconfig.UserConfigQuery;
import kd.bos.utils.SortUtil;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;
import org.apache.commons.beanutils.BeanUtils;

/**
 * Grid control for a model entry, exposed to scripts through KSMethod members. Listeners are
 * appended by the add methods and kept in registration order, duplicates included, and the bind
 * path reads the set-row-data config.
 *
 * Grid control for one entry collection of the bound model; getDataIndex, getFieldEdits and
 * getControls expose its column layout to scripts.
 *
 * 分录表格控件
 *
 * 单据体列表控件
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


    private static final String SET_FLOAT_BOTTOM = "setFloatBottom";

// 固定底部行方法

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


    private boolean isPaging = false;

// 是否分页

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


    private InstantSync instantSync;


    public void setIsv(String isvStr) {
        this.isvStr = isvStr;
    }


    public String getIsv() {
        return isvStr;
    }


    public InstantSync getInstantSync() {
        return instantSync;
    }


    public void setInstantSync(InstantSync instantSync) {
        this.instantSync = instantSync;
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
            BindingContext entityContext = new BindingContext(entityEntityType, dObj, -1);
            boolean isDesensitizedState = ctl.isDesensitized(entityContext);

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
            ctl.setDesensitizedState(entityContext, isDesensitizedState, canShowDetail);
        }

        handleFlexSplit(fieldEdits);

        EntryData entrydata = getEntryData();
        // getEntryData clamps the current page and computes the window; its format info is kept in
        // the fmtinfo field for later reads.
        fmtinfo = entrydata.getFmtInfo();
        IClientViewProxy clientViewProxy = view.getService(IClientViewProxy.class);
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

            IClientViewProxy clientViewProxy = view.getService(IClientViewProxy.class);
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
            RuleContainer<FormRuleExecuteContext> ruleContainer = view.getService(RuleContainer.class);
            ruleContainer.raise(new RaiseEventSource(RaiseEventType.Initialized, objs, entityType),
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


	/***
	 * 懒加载模式下的汇总信息
	 */
	private Set<String> lazySummaryFields = new HashSet<String>(3);


    private java.util.List<Object> loadRows(IDataEntityType entityType, java.util.List<RowDataEntity> objs, NumberFormatProvider formatProvider) {
        // The flex preload gets a copy of the row list; the org preload and the binding loop read
        // objs directly.
        java.util.List<RowDataEntity> objects = new ArrayList<>(objs);
        FlexValueFormatter flexValueFormatter = preLoadFlexValue(objects);
        java.util.List<Object> rows = new ArrayList<>(10);
        // Context key unique to this grid; for example, grid key "entryentity" gives
        // "MVC_ENTRYGRIDFMTPROVIDER_entryentity".
        String fmtProviderKey = String.format("MVC_ENTRYGRIDFMTPROVIDER_%s",getKey());
        this.getModel().putContextVariable(fmtProviderKey,formatProvider);
        // Returns one service per org-related property, whether or not it reloaded data, so the
        // loop below can reset every one.
        java.util.List<OrgFullNameService> list = preLoadOrgDatas(objs);
        isPreLoadOrgDatas = true;
        // Rows are bound in input order, and each result is one list of bind values, so
        // rows.get(i) matches objs.get(i).
        for (RowDataEntity obj : objs) {
            BindingContext bindCtx =
                    new BindingContext(entityType, obj.getDataEntity(), obj.getRowIndex(), this.bctx, flexValueFormatter);
            java.util.List<Object> rowBindValue = getRowBindValue(bindCtx);
            rows.add(rowBindValue);
        }
        // Drops the org data preloaded for this batch once binding is done.
        for (OrgFullNameService orgFullNameService : list) {
            orgFullNameService.resetOrgDatas();
        }
        this.getModel().removeContextVariable(fmtProviderKey);
        isPreLoadOrgDatas = false;
        return rows;
    }


    /**
     * Collects the distinct organisation properties shown in the grid: OrgProp fields, plus single
     * or multi-select base data fields whose base entity is bos_org or bos_adminorg. For each one,
     * it loads the full display data for all referenced ids in a single call instead of once per
     * row.
     */
    private java.util.List<OrgFullNameService> preLoadOrgDatas(java.util.List<RowDataEntity> objects)
    {
        java.util.List<OrgFullNameService> list = new ArrayList<>(10);
        // With no rows there is nothing to load; this also protects the objects.get(0) call below.
        if (CollectionUtils.isEmpty(objects)) return list ;
        java.util.List<IDataEntityProperty> basedataProps = new ArrayList<>(10);
        for (  Control ctl :getControls() ) {
            // The contains checks stop two controls bound to the same property from adding it
            // twice.
            if(ctl instanceof OrgEdit && !basedataProps.contains(((OrgEdit) ctl).getProperty()))
            {
                OrgEdit orgEdit = (OrgEdit)ctl;
                if (orgEdit.getProperty() != null && orgEdit.getProperty() instanceof OrgProp){
                    OrgProp orgProp = (OrgProp) orgEdit.getProperty();
                    basedataProps.add(orgProp);
                }
            }
            else if(ctl instanceof MulBasedataEdit  && !basedataProps.contains(((MulBasedataEdit) ctl).getProperty()))
            {
                MulBasedataEdit mulBasedataEdit = (MulBasedataEdit)ctl;
                //组织多选才需缓存组织数据
                if (mulBasedataEdit.getProperty() != null && mulBasedataEdit.getProperty() instanceof MulBasedataProp){
                    MulBasedataProp mulBasedataProp = (MulBasedataProp) mulBasedataEdit.getProperty();
                    if(!"bos_org".equals(mulBasedataProp.getBaseEntityId()) &&
                            !"bos_adminorg".equals(mulBasedataProp.getBaseEntityId())){
                        // A multi-select whose base entity is not an organisation is skipped
                        // entirely.
                        continue;
                    }
                    basedataProps.add(mulBasedataProp);
                }
            }
            else if(ctl instanceof BasedataEdit   && !basedataProps.contains(((BasedataEdit) ctl).getProperty()))
            {
                BasedataEdit basedataEdit = (BasedataEdit)ctl;
                //只有组织基础资料才需缓存组织数据
                if (basedataEdit.getProperty() != null && basedataEdit.getProperty() instanceof BasedataProp){
                    BasedataProp basedataProp = (BasedataProp) basedataEdit.getProperty();
                    if(!"bos_org".equals(basedataProp.getBaseEntityId()) &&
                            !"bos_adminorg".equals(basedataProp.getBaseEntityId())){
                        continue;
                    }
                    basedataProps.add(basedataProp);
                }
            }
        }
        for (IDataEntityProperty prop: basedataProps) {
            Object orgBasedataProp = null;
            if (prop instanceof OrgProp)
            {
                orgBasedataProp = (OrgProp) prop;
            }else if (prop instanceof BasedataProp){
                orgBasedataProp = (BasedataProp) prop;
            }else if (prop instanceof MulBasedataProp){
                MulBasedataProp mulBasedataProp = (MulBasedataProp) prop;
                // For a multi-select, the item type's "fbasedataid" property is the one that gets
                // loaded, and it takes over the collection property's org function.
                IDataEntityType dType = mulBasedataProp.getDynamicCollectionItemPropertyType();
                orgBasedataProp = (BasedataProp) dType.getProperties().get("fbasedataid");
                ((BasedataProp) orgBasedataProp).setOrgFunc(mulBasedataProp.getOrgFunc());
            }
            java.util.List<Long> pks = new ArrayList<>(10);
            OrgFullNameService orgFullNameService = new OrgFullNameService((BasedataProp) orgBasedataProp);
            // Whether to reload is decided once per property from the first row's entity and the
            // display property.
            boolean isNeedLoad = orgFullNameService.isNeedReLoadOrgData(objects.get(0).getDataEntity(),((BasedataProp) orgBasedataProp).getDisplayProp());
            // The service is recorded before the reload check, so loadRows resets even services
            // that loaded nothing.
            list.add(orgFullNameService);
            if(!isNeedLoad){
               continue;
            }
            ((BasedataProp)orgBasedataProp).setNeedReLoad(true);
            for (RowDataEntity rowDataEntity: objects) {
                DynamicObject dataEntity = rowDataEntity.getDataEntity();
                if (prop instanceof MulBasedataProp)
                {
                    // Multi-select rows keep each selected id under "fbasedataid_id" in their item
                    // collection.
                    DynamicObjectCollection orgObjs =  dataEntity.getDynamicObjectCollection(prop.getName());
                    if(orgObjs != null && !orgObjs.isEmpty()){
                        for (DynamicObject orgObj : orgObjs)
                        {
                            // Ids are collected without duplicates across all rows; for example,
                            // org ids 1, 1, 2 give pks [1, 2].
                            if (!pks.contains(orgObj.getLong("fbasedataid_id"))) pks.add(orgObj.getLong("fbasedataid_id"));
                        }
                    }
                }else {
                    DynamicObject orgObj = dataEntity.getDynamicObject(prop.getName());
                    if(orgObj != null && !pks.contains(orgObj.getLong("id"))) pks.add(orgObj.getLong("id"));
                }
            }
            // If no row references an organisation, no reload call is made.
            if (!pks.isEmpty()) orgFullNameService.reLoadOrgData(pks);
        }
        return list;
    }


    /**
     * Finds the distinct flex properties of the grid's FlexEdit controls and, if there are any,
     * caches their values for all given rows in one formatter. The formatter is always returned,
     * even empty, so loadRows can pass it to every binding context.
     */
    private FlexValueFormatter preLoadFlexValue(java.util.List<RowDataEntity> objects)
    {
        java.util.List<FlexProp> flexProps = new ArrayList<>(10);
        FlexValueFormatter flexValueFormatter = new FlexValueFormatter();
        for (  Control ctl :getControls() )
        {
            if(ctl instanceof FlexEdit  && !flexProps.contains(((FlexEdit) ctl).getProperty()))
            {
                FlexProp flexProp = (FlexProp) ((FlexEdit) ctl).getProperty();
                if (flexProp != null){
                    flexProps.add(flexProp);
                }
            }
        }
        if(!CollectionUtils.isEmpty(flexProps))
        {
            DynamicObjectCollection dataEntities = new DynamicObjectCollection();
            for (RowDataEntity object : objects)
            {
                dataEntities.add(object.getDataEntity());
            }
            // With an empty row list, no preload call is made.
            if(!CollectionUtils.isEmpty(dataEntities))
            {
                flexValueFormatter.preLoadFlexValueToCache(flexProps,dataEntities);
            }
        }
        return flexValueFormatter;
    }


    private void handleFlexSplit(java.util.List<FieldEdit> fieldEdits)
    {
        // When the page cache holds "true" under "<grid key>_FlexSplitChange", the split display
        // is left as it is; otherwise each flex field runs splitShow.
        String cacheKey = String.format("%s_%s", getKey(), "FlexSplitChange");
        if("true".equals(getView().getPageCache().get(cacheKey))){
            return;
        }
        for (FieldEdit ctl : fieldEdits)
        {
            if(ctl instanceof FlexEdit)
            {
                ((FlexEdit) ctl).splitShow();
            }
        }
    }


    /**
     * Row count after the entry filter is applied; it throws KDBizException when the grid has no
     * entry key configured.
     */
    protected int getRowCount()  {
        IDataModel model = view.getService(IDataModel.class);
        if(getEntryKey() == null){
            throw new KDBizException(BosErrorCode.bOS,
                    new Object[]{ResManager.loadKDString("移动表单中配置的单据体未关联单据体。", "EntryGrid_0", "bos-form-metadata", new Object[0])});
        }
        return model.getFilterEntryRowCount(getEntryKey());
    }


    /**
     * When true, getEntryDataEntities returns the unfiltered rows in the range instead of the
     * filtered ones.
     */
    private boolean loadAllEntryRowsInFilter = false;


    private Set<String> fmtinfoSet;


    /**
     * Both branches pass the same start and end indexes to the model; they differ only in whether
     * the entry filter is applied.
     */
    protected DynamicObject[] getEntryDataEntities(int startIndex, int endIndex) {
        IDataModel model = view.getService(IDataModel.class);
        if (loadAllEntryRowsInFilter) {
            DynamicObject[] entryEntity = model.getEntryEntity(getEntryKey(), startIndex, endIndex);
            //手机版sub hook
            IDataEntityProperty property = model.getProperty(getEntryKey());
            // Mobile sub-entry rows also get their flex values filled before they are returned.
            if (isMobileSubEntryProperty(property)) {
                fillSubEntryWithFlexModel(entryEntity, property, startIndex);
            }
            return entryEntity;
        }
        DynamicObject[] filterEntryRows = model.getFilterEntryRows(getEntryKey(), startIndex, endIndex);
        //手机版sub hook
        IDataEntityProperty property = model.getProperty(getEntryKey());
        if (isMobileSubEntryProperty(property)) {
            fillSubEntryWithFlexModel(filterEntryRows,property, startIndex);
        }
        return filterEntryRows;
    }


    private boolean isMobileSubEntryProperty(IDataEntityProperty property){
        // All four conditions must hold: a mobile view, a card entry grid, a sub-entry property
        // and a parent entry.
        return view instanceof IMobileView && this instanceof CardEntry && property instanceof SubEntryProp && property.getParent() != null;
    }


    /**
     * 将flex model的值填充到subEntryRows
     */
    private void fillSubEntryWithFlexModel(DynamicObject[] subEntryRows, IDataEntityProperty property, int startIndex){
        // Only FlexEdit fields need filling; if there are none, the rows are returned unchanged.
        java.util.List<FlexEdit> flexEdits = new ArrayList<>();
        for (FieldEdit fe : getFieldEdits()) {
            if(fe instanceof FlexEdit){
                flexEdits.add((FlexEdit) fe);
            }
        }
        if(flexEdits.isEmpty()){
            return;
        }
        // The sub-entry rows are taken to belong to the parent entry's current row.
        int parentRowIndex = getModel().getEntryCurrentRowIndex(property.getParent().getName());
        for (DynamicObject subEntryRow : subEntryRows) {
            // seq is 1-based. For example, seq 12 with startIndex 10 gives model row 11, stored at
            // array position 1.
            int rowIndex = subEntryRow.getInt("seq") - 1;
            int subEntryRowIndex = rowIndex - startIndex;
            for (FlexEdit fe : flexEdits) {
                IDataModel fm = fe.getFlexModel(rowIndex, parentRowIndex);
                FlexEntireData flexEntireData = new FlexEntireData();
                flexEntireData.setFlexData(fm.getDataEntityType(), fm.getDataEntity());
                FlexEditData fed = new FlexEditData(fe, flexEntireData, entryKey,rowIndex);
                // The concatenated flex text is written only when it is not blank, while the flex
                // id below is always written.
                if (StringUtils.isNotBlank(fed.getFlexEntireData().concatFlexData())) {
                    DynamicObjectType dt = ((FlexProp)fed.getFlexEdit().getProperty()).getFlexDataType();
                    DynamicObject flexData = new DynamicObject(dt);
                    flexData.set("value", fed.getFlexEntireData().concatFlexData());
                    // 存储flex的值：字符串
                    subEntryRows[subEntryRowIndex].set(fed.getFlexEdit().getKey(), flexData);
                }
                // 存储flex的id
                subEntryRows[subEntryRowIndex].set(fed.getFlexEdit().getKey() + "_id", Long.valueOf(fed.getFlexEntireData().getId()));
            }
        }
    }


    /**
     * 根据编辑框配置参数判断并刷新汇总信息
     *
     */
    @SdkInternal
    public void summary() {
        // Passes false, so every summarised decimal field is queued whatever the client filter
        // state.
        summary(false);
    }


    /**
     * 根据编辑框配置参数判断并刷新汇总信息
     *
     */
    @SdkInternal
    public void summary(boolean isChangedRow) {
        for (Control control : getFieldEdits()) {
            if ((control instanceof DecimalEdit)) {
                // For a changed row, fields are queued only when the client-side entry filter has
                // not changed.
                if ((!isChangedRow) || !isClientEntryFilterChanged()) {
                    setAmountTotalFloatButtomData(control.getKey());
                }
            }
        }
        // Cached totals are cleared whenever any decimal field has summary settings.
        if (existSummaryField()) {
            clearAllSummaryCache();
        }
    }


    /**
     * Decides whether paging can keep the current summaries. It returns false when the row limit
     * is exceeded, or when filtered summing over paged client-side rows would leave some rows out
     * of what was rendered.
     */
    private boolean canSkipSummaryOnPaging() {
        if (exceedEntryRowCount()) return false;
        if (isServerFilterModle())
        {
            return true;
        }
        else
        {
            if (!isSumWithFilter()) return true;
            if (!isNeedPaged()) return true;//一页显示，不分页，同上判断不退出汇总
            int count = getModel().getEntryRowCount(getEntryKey());
            // Example: 50 rows counted with a page size of 100, but only 30 rows in the entry
            // collection, means a client-side filter is active, so the summary must be
            // recalculated.
            if (count <= getModel().getEntryPageSize()) {
                //汇总行数 <=单据体的pagesize，而实际已提交到前台渲染的行数 < 需要汇总的所有行数，说明在客户端过滤，要继续汇总
                DynamicObjectCollection entryEntity = getModel().getEntryEntity(getEntryKey());
                if ((count) > entryEntity.size())
                {
                    return false;
                }
            }
        }
        return true;
    }


    private boolean existSummaryField() {
        for (Control control : getFieldEdits()) {
            if (!(control instanceof DecimalEdit))
                continue;
            if (!(getSummaryInfo(control.getKey()).isEmpty())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Fields without summary settings are ignored; otherwise the field is queued and the grid is
     * registered with the client for a lazy summary.
     */
    public void setAmountTotalFloatButtomData(String amountKey) {
        if (getSummaryInfo(amountKey).isEmpty())
            return;
        addLazySummaryCtl(amountKey);
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        proxy.addLazySummaryGrid(this.getKey());
    }


    /**
     * Returns up to two entries. "setFloatBottom" holds the summary type as a string for a field
     * that is not desensitised and uses SUM, MAX, MIN, AVG or COUNT. "summaryField" holds the
     * target key when the DecimalProp sums into a field that exists in the model. An empty map
     * means the field is not summarised.
     */
    private Map<String, String> getSummaryInfo(String amountKey) {
        Map<String, String> summaryMap = new HashMap<>();
        Control control = getView().getControl(amountKey);
        if (!(control instanceof DecimalEdit)){
            return summaryMap;
        }
        DecimalEdit decimalEdit = (DecimalEdit) control;

        // Decimal fields that belong to a different entry are not summarised by this grid.
        if (!entryKey .equals((( DecimalEdit ) control ).getEntryKey())) {
            // 非单据体金额字段不处理
            return summaryMap;
        }
        if ((!decimalEdit.isDesensitizeField(false))
                && (    (decimalEdit.getSummary() == SummaryType.SUM.getValue())
                    ||(decimalEdit.getSummary() == SummaryType.MAX.getValue())
                    ||(decimalEdit.getSummary() == SummaryType.MIN.getValue())
                    ||(decimalEdit.getSummary() == SummaryType.AVG.getValue())
                    ||(decimalEdit.getSummary() == SummaryType.COUNT.getValue())
                )) {
            summaryMap.put("setFloatBottom", String.valueOf(decimalEdit.getSummary()));
        }

        if (decimalEdit.getProperty() != null && decimalEdit.getProperty() instanceof DecimalProp) {
            SummaryToField summaryToField = ((DecimalProp) decimalEdit.getProperty()).getSummaryToField();
            if (summaryToField != null && summaryToField.getSumType() == SummaryType.SUM.getValue()
                    && StringUtils.isNotBlank(summaryToField.getFieldKey())) {
                String fieldKey = summaryToField.getFieldKey();
                if (StringUtils.isNotBlank(fieldKey) && getModel().getProperty(fieldKey) != null)
                    summaryMap.put("summaryField", fieldKey);
            }
        }
        return summaryMap;
    }


    /**
     * Loads the page-cache JSON once per instance. JSON parsing can produce numbers that are not
     * BigDecimal, so those values are converted in place; null values stay null.
     */
    private Map<String, BigDecimal> getTotalCache() {
        if (gridSummaryMap != null){
            return gridSummaryMap;
        }
        String gridSummary = getView().getPageCache().get(getGridSummaryKey());
        gridSummaryMap = new HashMap<>();
        if (gridSummary != null) {
            gridSummaryMap = (Map<String, BigDecimal>) SerializationUtils.fromJsonString(gridSummary, Map.class);
            for (Map.Entry<String, BigDecimal> keyValue : gridSummaryMap.entrySet()) {
                boolean isBigDecimal = keyValue.getValue() instanceof BigDecimal;
                if (!isBigDecimal && keyValue.getValue() != null && !isBigDecimal) {

                    Object value = keyValue.getValue();
                    keyValue.setValue(toBigDecimal(value));

                }
            }
        }
        return gridSummaryMap;
    }


    /**
     * Null and empty strings become zero. Float and Double go through their decimal string, so
     * 0.1f becomes 0.1 rather than its binary expansion. Other numbers go through double, so
     * Integer 5 becomes 5.0, and any other object is parsed from its toString.
     */
    private BigDecimal toBigDecimal(Object o) {
        if (o == null) {
            return BigDecimal.ZERO;
        }
        if (o instanceof String && StringUtils.isEmpty(o.toString()))
            return BigDecimal.ZERO;
        if (o instanceof BigDecimal) {
            return (BigDecimal) o;
        }
        if (o instanceof Number) {
            if (o instanceof Float) {
                return new BigDecimal(Float.toString(((Float) o)));
            }
            if (o instanceof Double) {
                return new BigDecimal(Double.toString(((Double) o)));
            }
            return BigDecimal.valueOf(((Number) o).doubleValue());
        }

        return new BigDecimal(o.toString());
    }


    /**
     * 延后的汇总信号，用于处理不需立即体现在汇总上的情况
     */
    @SdkInternal
    public void postLazySummaryAction()
    {
        // With nothing queued, it returns at once.
        Set<String> ctlKeys = this.lazySummaryFields;
        if (ctlKeys.isEmpty())
            return;
        if (isInterveneTotal()) {
            // In intervened mode the model totals by the set's string form, for example "[amount,
            // tax]", and the method returns before the queue is cleared.
            getModel().totalEntriesByCondition(lazySummaryFields.toString(), null);
            return;
        } else {
            // When isCalcAllSummary is set, the map stays empty, so no cached total is reused.
            Map<String, BigDecimal> gridSummaryMap = new HashMap<>();
            if (!isCalcAllSummary){
                gridSummaryMap = getTotalCache();
            }
            //预处理汇总记录的数据，如果存在全量汇总且没有改变的汇总字段记录则记录到下方set集合中进行批量处理
            Set<EntrySummary> gridSummarySet = new HashSet<>(16);
            for (String amountKey : ctlKeys) {
                Control control = getView().getControl(amountKey);
                if (!(control instanceof DecimalEdit))
                    continue;
                String controlPropName = ((DecimalEdit) control).getControlPropName();
                Map<String, String> summaryInfo = getSummaryInfo(amountKey);
                EntrySummary entrySummary = new EntrySummary();
                // A field with no floating-bottom summary type gets type 0.
                entrySummary.setSummary(summaryInfo.get("setFloatBottom") == null ? 0 : Integer.parseInt(summaryInfo.get("setFloatBottom")));
                entrySummary.setKey(amountKey);
                entrySummary.setAmountFieldKey(((DecimalEdit) control).getFieldKey());
                entrySummary.setCurrencyKey(controlPropName);
                // The currency control value is read only when the entry has at least one row.
                if (StringUtils.isNotBlank(controlPropName) && getModel().getEntryRowCount(this.entryKey) > 0) {
                    entrySummary.setControlDynObj((DynamicObject) getModel().getValue(controlPropName));
                }
                // A total already in the cache is sent straight away with its bottom-summary value
                // and is not computed again.
                if (gridSummaryMap.containsKey(amountKey)) {
                    entrySummary.setSumValue(gridSummaryMap.get(amountKey));
                    entrySummary.setFloatButtomSumValue(gridSummaryMap.get(getButtomSummaryKey(amountKey)));
                    callClientAction(amountKey, entrySummary);
                    continue;
                }
                gridSummarySet.add(entrySummary);
            }
            //统一计算汇总，然后进行统一的分发
            boolean isGiveUpFlag = calculateSum(gridSummarySet);
            for (EntrySummary entrySummary:gridSummarySet){
                if (!isGiveUpFlag){
                    entrySummary.setFloatButtomSumValue(null);
                    entrySummary.setSumValue(null);
                }
                String amountKey = entrySummary.getKey();
                this.callClientAction(amountKey,entrySummary);
                if (!isCalcAllSummary){
                    // Only non-null sums go into the cache, so a field that was not computed is
                    // computed again next time.
                    if (entrySummary.getSumValue() != null ){
                        gridSummaryMap.put(amountKey, entrySummary.getSumValue());
                        gridSummaryMap.put(this.getButtomSummaryKey(amountKey), entrySummary.getFloatButtomSumValue());
                    }
                }
            }
            if (!isCalcAllSummary){
                // The updated totals, including any that were reused, are written back to the page
                // cache as JSON.
                getView().getPageCache().put(getGridSummaryKey(), SerializationUtils.toJsonString(gridSummaryMap));
            }
        }
        // The queue is emptied only after every field has been sent.
        clearLazySummaryCtl();
    }


    /**
     *
     * @param fieldKey 单据体金额字段key
     * @param oldValue 旧值
     * @param newValue 新值
     */
    @SdkInternal
    @Deprecated
    public void onAmountChange(String fieldKey, BigDecimal oldValue, BigDecimal newValue) {
        // Wraps the single old/new pair in a one-element list and uses the batch path.
        java.util.List<Tuple<BigDecimal, BigDecimal>> valueList = new ArrayList<>(1);
        valueList.add(new Tuple<>(oldValue, newValue));
        onBatchAmountChange(fieldKey, valueList);
    }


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
					if (getModel().getDataEntityType().getAllEntities().get(getEntryKey()).getProperty(entrySummary.getCurrencyKey()) == null) {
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



    /**
     * Returns the row as a positional list the client reads by index, built in this order: two
     * index slots, three identity slots, one value per non-flat field or operation column, three
     * empty maps, and a final control-properties map.
     */
    public java.util.List<Object> getRowBindValue(BindingContext bindingContext) {

        java.util.List<Object> entryRow = new ArrayList<Object>();
        // Two index slots, zero-based then one-based; for row index 4 the list starts with 4, 5.
        entryRow.add(Integer.valueOf(bindingContext.getRowIndex()));
        entryRow.add(Integer.valueOf(bindingContext.getRowIndex() + 1));
        // Tree entries carry their primary key and parent id as strings plus the group-node flag,
        // so the client can rebuild the hierarchy.
        if (bindingContext.getDataEntity() != null && bindingContext.getDataEntity() instanceof DynamicObject
                && bindingContext.getEntityEntityType() != null
                && bindingContext.getEntityEntityType() instanceof ITreeEntryType) {
            DynamicObject obj = (DynamicObject) bindingContext.getDataEntity();
            entryRow.add("" + obj.getPkValue());
            entryRow.add("" + obj.get("pid"));
            entryRow.add(obj.get("isGroupNode"));
        } else {
            // 卡片分录标记,使用实体内部id
            if (this instanceof CardEntry && bindingContext.getDataEntity() instanceof DynamicObject
                    && ((DynamicObject) bindingContext.getDataEntity()).getDataEntityState() != null) {
                // A card entry uses the entity's instance id in the first identity slot; any other
                // non-tree grid leaves it null.
                entryRow.add(((DynamicObject) bindingContext.getDataEntity()).getDataEntityState().getInstanceId());
            } else {
                entryRow.add(null);
            }
            entryRow.add(null); // 非树形没有父节点ID
        }


        // Accumulated across all controls of the row and emitted together in the final
        // control-properties map.
        java.util.List<String> noLinkKey = new ArrayList<String>();
        boolean canSelectRow = true;
        Map<String, java.util.List<Object>> comboListMap = new HashMap<>(10);
        Map<String, Object> cellFmtListMap = new HashMap<>(10);
        // Controls that are neither FieldEdit nor OperationColumn still raise a PackageDataEvent
        // with a null value but add no slot to the row.
        for (Control ctl : getControls()) {
            Object formatVal = null;
            java.util.List<OperationColItem> operationColItems = new ArrayList<>();
            if (ctl instanceof FieldEdit) {
                FieldEdit fldEdit = (FieldEdit) ctl;
                // Large text fields show the model value of the companion "<fieldKey>_tag" field,
                // falling back to the bound value only when the tag is blank and the bound value
                // is not.
                if (fldEdit instanceof LargeTextOtherEdit) {
                    formatVal = this.view.getModel().getValue(fldEdit.getFieldKey() + "_tag", bindingContext.getRowIndex());
                    if (StringUtils.isBlank(formatVal) && StringUtils.isNotBlank(fldEdit.getBindingValue(bindingContext))) {
                        formatVal = fldEdit.getBindingValue(bindingContext);
                    }
                } else {
                    if (fldEdit instanceof BasedataEdit && isPreLoadOrgDatas)
                        ((BasedataEdit) fldEdit).setFromEntryGrid(true);
                    formatVal = fldEdit.getBindingValue(bindingContext);
                }
            } else if (ctl instanceof OperationColumn) {
                for (OperationColItem operationColItem : ((OperationColumn) ctl).getOperationColItems()) {
                    OperationColItem newOperationColItem = new OperationColItem(operationColItem);
                    operationColItems.add(newOperationColItem);
                }
                formatVal = operationColItems;
            }

            // The event carries the raw bound value; later steps read the value back from the
            // event, so listener changes take effect.
            PackageDataEvent packageDataEvent = new PackageDataEvent(ctl, (DynamicObject) bindingContext.getDataEntity(), formatVal, bindingContext.getRowIndex());
            for (Consumer<PackageDataEvent> consumer : packageDataListeners) {
                consumer.accept(packageDataEvent);
            }
            //判断是否为脱敏字段，如果是，则设置脱敏状态，并将数据修改为脱敏展示数据
            if (ctl instanceof FieldEdit) {
                FieldEdit fldEdit = (FieldEdit) ctl;
                // Desensitizing runs after the listeners, so it masks whatever value they left. A
                // PLAINTEXT strategy leaves the value as is. CLICKVIEW masks it and allows the
                // detail to be shown. Any other strategy masks it without that option. The state
                // is always recorded, false when not masked.
                if (fldEdit.isDesensitizeField()) {
                    boolean isDesen = false;
                    boolean canShowDetail = false;
                    if (fldEdit.isDesensitized(bindingContext)) {
                        String strategy = PrivacyCenterUtils.getDesensitizeStrategy(fldEdit.getDesenPropByEntry(), "FORM", getModel().getDataEntity());
                        if (!"PLAINTEXT".equals(strategy)) {
                            if ("CLICKVIEW".equals(strategy)) {
                                canShowDetail = true;
                            }
                            Object value = fldEdit.getDesensitizeValue(packageDataEvent.getFormatValue());
                            packageDataEvent.setFormatValue(value);
                            isDesen = true;
                        }
                    }
                    fldEdit.setDesensitizedState(bindingContext, isDesen, canShowDetail);
                }
            }
            if (ctl instanceof OperationColumn) {
                entryRow.add(((OperationColumn) ctl).getBindingOperationColItems(operationColItems));
            } else if (ctl instanceof FieldEdit) {
                // Flat fields get no slot of their own in the row list, so they must not advance
                // the positional columns.
                if (((FieldEdit) ctl).isFlatField()) {
                    continue;
                }
                Object v = packageDataEvent.getFormatValue();
                // 字段不可读时以掩码显示
                if (!((FieldEdit) ctl).isCanRead()) {
                    // Unreadable fields show a fixed mask. A locale value is replaced by a
                    // LocaleValue, so the cell keeps the same value shape.
                    if (v instanceof ILocaleValue) {
                        v = new LocaleValue("******");
                    } else {
                        v = "******";
                    }
                }
                entryRow.add(v);
            }

            // A row stays selectable only while no control's event has turned selection off, so
            // one column is enough to disable it.
            noLinkKey.addAll(packageDataEvent.getNoLinkKey());
            canSelectRow = canSelectRow && packageDataEvent.isCanSelectRow();
            if (packageDataEvent.getComboList() != null) {
                comboListMap.computeIfAbsent(ctl.getKey(), k -> packageDataEvent.getComboList());
            }
            if (packageDataEvent.getCellFmtMap() != null && !packageDataEvent.getCellFmtMap().isEmpty()) {
                cellFmtListMap.computeIfAbsent(ctl.getKey(), k -> packageDataEvent.getCellFmtMap());
            }
            if (ctl instanceof BasedataEdit && isPreLoadOrgDatas)
                ((BasedataEdit) ctl).setFromEntryGrid(false);
        }
        // Three placeholder maps keep the control-properties map at its fixed position as the last
        // element.
        entryRow.add(new HashMap(0));
        entryRow.add(new HashMap(0));
        entryRow.add(new HashMap(0));
        Map<String, Object> cprop = new HashMap<>(16);//ControlProps的属性
        // The provider is looked up per grid key from the model's context variables; when present,
        // only the format entry for this exact row index is sent as "fmtinfo".
        String fmtProviderKey = String.format("MVC_ENTRYGRIDFMTPROVIDER_%s", getKey());
        NumberFormatProvider formatProvider =
                (NumberFormatProvider) getModel().getContextVariable(fmtProviderKey);
        if (formatProvider != null) {
            Map<String, Map<String, Object>> fmt = null;
            Map<Integer, Map<String, Map<String, Object>>> rowAllFmtInfo = formatProvider.getRowAllFmtInfo();
            if (!CollectionUtils.isEmpty(rowAllFmtInfo)) {
                fmt = rowAllFmtInfo.get(bindingContext.getRowIndex());
                if (fmt != null) {
                    cprop.put("fmtinfo", fmt);
                }
            }
        }
        if (!noLinkKey.isEmpty()) {
            cprop.put("nolink", noLinkKey);
        }
        if (!canSelectRow) {
            cprop.put("disabled", !canSelectRow);
        }
        Map<String, java.util.List<Object>> comboListItems = new HashMap<>(10);
        // Each combo item becomes a five-element list of value, caption, image key, visibility and
        // disabled flag; entries that are not ComboItem are dropped.
        comboListMap.forEach((key, comboList) -> {
            java.util.List<Object> listItems =
                    comboList.stream()
                            .filter(itemObj -> itemObj instanceof ComboItem)
                            .map(itemObj -> {
                                ComboItem item = (ComboItem) itemObj;
                                return java.util.Arrays.asList(item.getValue(), item.getCaption(),
                                        item.getImageKey(), item.isItemVisible(), item.isDisable());
                            }).collect(Collectors.toList());
            comboListItems.put(key, listItems);
            cprop.put("options", comboListItems);
        });
        if (!cellFmtListMap.isEmpty()) {
            cprop.put("cellfmt", cellFmtListMap);
        }
        // The exchange-rate scan runs only once per row; per-column scales are computed only when
        // such a column exists and precision control is enabled.
        boolean hasExRateColumn = false;
        for (Control ctl : getControls()) {
            if (ctl instanceof ExchangeRateEdit) {
                hasExRateColumn = true;
                break;
            }
        }
        if (hasExRateColumn && ExRateConfigUtil.isEnableExRatePrecisionControl()) {
            for (Control ctl : getControls()) {
                if (ctl instanceof ExchangeRateEdit) {
                    // The scale depends on the row's data entity, so it is sent per row under the
                    // column key as "ssc".
                    int ssc = ((ExchangeRateProp) ((ExchangeRateEdit) ctl).getProperty()).getEnsureScale(getModel(), bindingContext.getDataEntity());
                    Map<String, Object> map = new HashMap<>();
                    map.put("ssc", ssc);
                    cprop.put(ctl.getKey(), map);
                }
            }
        }
        entryRow.add(cprop); // entryRow 的最后一列
        return entryRow;
    }


    /**
     * Builds a one-row provider whose start index equals the row, so the provider's row map is
     * looked up by that same absolute index.
     */
    private Map getRowFmtInfo(int row) {
        Map<String, Object> fmtInfo = new HashMap<>(16);

        NumberFormatProvider fmtProvider = getNumberFormatProvider(new DynamicObject[]{getModel().getEntryRowEntity(entryKey, row)}, row);
        Map rowFmt = fmtProvider.getRowAllFmtInfo();
        if (!CollectionUtils.isEmpty(rowFmt)) {
            fmtInfo.put("fmtinfo", rowFmt.get(row));
        }
        return fmtInfo;
    }


    /**
     * True while more stop requests than resume requests have been made.
     */
    public boolean isStopUpdateCell() {
        return this.stopUpdateCellLevel > 0;
    }


    // 暂停更新单元格
    public void setStopUpdateCell(boolean isStop) {
        // Every stop must be matched by a resume. For example, two stops and one resume leave the
        // level at 1, so the client is still told updates are paused.
        if (isStop) {
            this.stopUpdateCellLevel++;
        } else {
            this.stopUpdateCellLevel--;
        }
        // The client is sent the derived paused state after every change, not the raw counter.
        IClientViewProxy clientViewProxy = view.getService(IClientViewProxy.class);
        clientViewProxy.stopUpdateGridCell(getKey(), isStopUpdateCell());

    }


    @Override
    public boolean isStopSelectRow() {
        return this.stopSelectRowLevel > 0;
    }


    // 暂停选中行变更事件
    public void setStopSelectRow(boolean isStop) {
        // A resume only lifts the pause once every earlier stop has been matched.
        if (isStop) {
            this.stopSelectRowLevel++;
        } else {
            this.stopSelectRowLevel--;
        }
        IClientViewProxy clientViewProxy = view.getService(IClientViewProxy.class);
        clientViewProxy.stopSelectGridRow(getKey(), isStopSelectRow());

    }


    /**
     * 更新列的格式
     *
     * @param fieldKey 字段标识
     */
    public void updateColFmt(String fieldKey) {
        // Only asks the client to refresh the column's format; the format data itself is not sent
        // here.
        IClientViewProxy clientViewProxy = view.getService(IClientViewProxy.class);
        clientViewProxy.invokeControlMethod(getKey(), "updateColFmt", fieldKey);
    }


    /**
     * Convenience overload that wraps the single key and row into the map form sent to the client.
     */
    public void updateCellFmt(String fieldKey, int rowIndex) {
        updateCellFmt(Arrays.asList(fieldKey), rowIndex);
    }


    public void updateCellFmt(java.util.List<String> fieldKeys, int rowIndex) {
        Map<Integer, java.util.List<String>> fmt = new HashMap<>();
        fmt.put(rowIndex, fieldKeys);
        updateCellFmt(fmt);
    }


    /**
     * Keys of the mapping are row indexes and values are the field keys to refresh in that row.
     */
    public void updateCellFmt(Map<Integer, java.util.List<String>> rowsFmtMapping) {
        IClientViewProxy clientViewProxy = view.getService(IClientViewProxy.class);
        clientViewProxy.updateCellFmt(getKey(), rowsFmtMapping);
    }



    /**
     * Only DecimalEdit, DateTimeEdit, DateRangeEdit and BasedataPropEdit columns produce format
     * fields; other edits and flat fields are ignored.
     */
    private NumberFormatProvider getNumberFormatProvider(DynamicObject[] dataEntitys, int rowStartIndex) {
        IDataModel model = view.getModel();
        @SuppressWarnings("rawtypes")
        ICollectionProperty entry = (ICollectionProperty) model.getProperty(getEntryKey());
        @SuppressWarnings({"rawtypes", "unchecked"})
        IDataEntityType entryType = entry.getItemType();
        java.util.List<FmtField> fmtFields = new ArrayList<>();
        for (FieldEdit ctl : getFieldEdits()) {
            if (ctl.isFlatField()) {
                continue;
            }
            if (ctl instanceof DecimalEdit) {
                @SuppressWarnings("unchecked")
                IDataEntityProperty prop = entryType.getProperties().get(ctl.getFieldKey());
                String propName = ((DecimalEdit) ctl).getControlPropName();
                FmtField fmtField = new FmtField(prop, ctl.getKey(), propName);
                fmtFields.add(fmtField);
            } else if (ctl instanceof DateTimeEdit) {
                // A DateEdit gets no related organization; other DateTimeEdit columns pass the
                // relate-org value from their DateTimeProp.
                @SuppressWarnings("unchecked")
                IDataEntityProperty prop = entryType.getProperties().get(ctl.getFieldKey());
                FmtField fmtField = new FmtField(prop, ctl.getKey(),
                        ctl instanceof DateEdit ? null : ((DateTimeProp) prop).getRelateOrg());
                fmtFields.add(fmtField);
            } else if (ctl instanceof DateRangeEdit) {
                // 日期范围时分精度取开始日期
                @SuppressWarnings("unchecked")
                IDataEntityProperty prop =
                        entryType.getProperties().get(((DateRangeEdit) ctl).getStartDateFieldKey());
                // A date range takes its time precision from the start date property, looked up by
                // the start date field key instead of the control's own field key.
                FmtField fmtField = new FmtField(prop, ctl.getKey(), null);
                fmtFields.add(fmtField);
            } else if (ctl instanceof BasedataPropEdit) {
                @SuppressWarnings("unchecked")
                IDataEntityProperty prop =
                        entryType.getProperties().get(ctl.getFieldKey());
                String refDisplayProp =
                        ((BasedataPropEdit) ctl).getRefDisplayProp();
                // A basedata property column is formatted only when it has a reference display
                // property, which is used for both name arguments.
                if (StringUtils.isNotBlank(refDisplayProp)) {
                    FmtBaseDataPropField fmtField =
                            new FmtBaseDataPropField(prop, ctl.getKey(), refDisplayProp, refDisplayProp);
                    ((java.util.List) fmtFields).add(fmtField);
                }
            }
        }
        // The given rows are wrapped in a collection of the entry's item type under the entry's
        // parent, so the provider sees them as rows of this entry.
        DynamicCollectionProperty entryProp = (DynamicCollectionProperty) getModel().getProperty(getEntryKey());
        java.util.List<DynamicObject> dynamicObjects = Arrays.asList(dataEntitys);
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection(
                entryProp.getDynamicCollectionItemPropertyType(), entryProp.getParent(), dynamicObjects);
        // Material precision from the model, the user's format object and the filter-and-sort mode
        // all shape the formats the provider produces.
        NumberFormatInitParam initParam = new NumberFormatInitParam(FmtInfoUtils.applyMaterialPrecision(getModel()));
        initParam.setDataEntity(getModel().getDataEntity());
        initParam.setDataEntitys(dynamicObjectCollection);
        initParam.setFmtFields(fmtFields);
        initParam.setFormatObject(getFormatObjectFromModel());
        // Lets the provider key its per-row results by the absolute row index of the first entity
        // passed in, not by position in the array.
        initParam.setRowStartIndex(rowStartIndex);// 记录数据开始位置
        initParam.setFilterAndSortModel(getModel().isFilterAndSortModel(entryKey));
        return new NumberFormatProvider(initParam);
    }


    /**
     * Resolves the current user's format once per model and reuses it from the context variable on
     * later calls.
     */
    private FormatObject getFormatObjectFromModel() {
        FormatObject formatObject = (FormatObject) getModel().getContextVariable("EntryGrid_Bind_FormatObject");
        if (formatObject != null) {
            return formatObject;
        }
        formatObject = FormatFactory.getFormat(RequestContext.get().getCurrUserId());
        getModel().putContextVariable("EntryGrid_Bind_FormatObject", formatObject);
        return formatObject;
    }


    /**
     * Returns the column-level formats for a row slice as four maps: column, currency, unit and
     * time zone.
     */
    private Map<String, Object> getFmtInfo(DynamicObject[] dataEntitys, int rowStartIndex) {
        NumberFormatProvider numberFormatProvider = getNumberFormatProvider(dataEntitys, rowStartIndex);
        Map<String, Object> numFmtInfo = new HashMap<String, Object>();
        numFmtInfo.put("colfmt", numberFormatProvider.getColfmt());
        numFmtInfo.put("currencyfmt", numberFormatProvider.getCurrencyfmt());
        numFmtInfo.put("unitfmt", numberFormatProvider.getUnitfmt());
        numFmtInfo.put("timezonefmt", numberFormatProvider.getTimeZoneFmt());
        return numFmtInfo;
    }


    /**
     * Returns null only when fmtinfo has never been assigned; otherwise an empty nested map is
     * created and stored for a key seen for the first time.
     */
    private Map<String, Object> getFmtInfo(String key) {
        if (this.fmtinfo == null) {
            return null;
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> numFmt = (Map<String, Object>) this.fmtinfo.get(key);
        if (numFmt == null) {
            numFmt = new HashMap<String, Object>();
            this.fmtinfo.put(key, numFmt);
        }
        return numFmt;
    }


    /**
     * Kept only to forward to setFmtInfo with the same arguments.
     */
    @Deprecated
    @SdkInternal
    public void setNumFmtInfo(IDataEntityProperty prop, DynamicObject value) {
        setFmtInfo(prop, value);
    }


    /**
     * 获取所有子级CONTROL
     *
     * @param propertyName 属性名
     */
    @SuppressWarnings("unchecked")
    private <T extends Control> java.util.List<T> getChildEdits(String propertyName) {

        // 子级元数据
        BinderMap binderMap = null;

        // Child controls come only from the form's cached binder map, so a form without one always
        // yields an empty list.
        if (view.getFormShowParameter().getFormConfig().isHasBinderMap()) {
            binderMap = (BinderMap) FormMetadataCache.getControl(view.getFormShowParameter().getFormId(), "_bindermap_");
        }

        java.util.List<Control> fes = new ArrayList<Control>();
        if (binderMap != null) {
            // Binder map keys are the lowercased property name followed by ".child"; keys the view
            // cannot resolve to a control are skipped.
            java.util.List<String> sf = binderMap.getMap().get(propertyName.toLowerCase() + ".child");
            if (sf != null) {
                for (String key : sf) {
                    if (view.getControl(key) != null) {
                        fes.add(view.getControl(key));
                    }
                }
            }

        }
        return (java.util.List<T>) (java.util.List) fes;
    }


    /**
     * A negative row index refreshes unit formats for every row shown on the current page;
     * otherwise only the given row is refreshed.
     */
    @SdkInternal
    public void setUnitRowFmtInfo(MaterielProp materialProp, int rowIndex) {
        boolean isSplitPage = isNeedPaged();
        if (rowIndex < 0) {
            int startIndex = 0;
            int endIndex = 0;
            int rowCount = getRowCount();
            if (isSplitPage) {
                // Example: page 3 with 20 rows per page gives start 40; the end is capped at the
                // total row count, so a last page may be shorter.
                startIndex = (getEntryState().getCurrentPageIndex() - 1)
                        * getEntryState().getPageRows();
                endIndex = Math.min(startIndex + getPageRow(), rowCount);
            } else {
                endIndex = rowCount;
            }
            DynamicObject[] dataEntitys = getEntryDataEntities(startIndex, endIndex);
            NumberFormatProvider provider = getNumberFormatProvider(dataEntitys, startIndex);
            Map<Integer, Map<String, Object>> allRowfmtInfo = provider.getRowFmtInfo();
            for (Map.Entry<Integer, Map<String, Object>> row : allRowfmtInfo.entrySet()) {
                Map<String, Object> rowFmtInfo = new HashMap<String, Object>(16);
                Map<String, Object> unitFmt = new HashMap<String, Object>(16);
                // Each row's provider data is nested as fmtinfo then unitfmt before it is set as
                // that row's custom property.
                unitFmt.put("unitfmt", row.getValue());
                rowFmtInfo.put("fmtinfo", unitFmt);
                setCustomProperties("fmtinfo", row.getKey().intValue(), rowFmtInfo);
            }
        } else {
            int relativeIndex = rowIndex;
            if (isSplitPage) {
                int pageRows = getEntryState().getPageRows();
                int pageIndex = getEntryState().getCurrentPageIndex();
                // The client addresses rows within the current page, so the absolute index is made
                // relative; row 45 on page 3 with 20 rows per page becomes 45 - 20 * 2 = 5.
                relativeIndex = rowIndex - pageRows * (pageIndex - 1);
            }
            // The format itself is still computed from the absolute row index, since the model
            // entity is fetched by that index.
            setCustomProperties("fmtinfo", relativeIndex, getRowFmtInfo(rowIndex));
        }
    }


	/**
	 *@exclude
	 */
	@SdkInternal
	public void setRowFmtInfo(IDataEntityProperty prop, DynamicObject value, int rowIndex) {
		// The set is created lazily and never cleared here, so the "send once" checks below last
		// for the life of this control.
		if (fmtinfoSet == null) {
			fmtinfoSet = new HashSet<>(16);
		}
		// Row-level fmtinfo is stored against the row's position on the current page. With 50 rows
		// per page on page 3, row 120 becomes 20; getRowFmtInfo below still receives the absolute
		// rowIndex.
		int relativeIndex = rowIndex;
		if (isSplitPage()) {
			int pageRows = this.getEntryState().getPageRows();
			int pageIndex = this.getEntryState().getCurrentPageIndex();
			relativeIndex = rowIndex - pageRows * (pageIndex - 1);
		}
		IClientViewProxy clientViewProxy = this.view.getService(IClientViewProxy.class);
		String fmtkey = prop.getName();
		// This branch is taken when the property name also exists on the head entity type. Only
		// unit columns are handled there, with the material read from the model by its field name.
		if (this.getModel().getDataEntityType().getProperty(fmtkey) != null) {
			if (prop instanceof UnitProp) {
				String materielKey = ((UnitProp) prop).getMaterielField();
				DynamicObject materiel = null;
				if (StringUtils.isNotBlank(materielKey)) {
					materiel = (DynamicObject) this.getModel().getValue(materielKey);
				}
				// add returns false for a name already recorded, either by this method or by
				// setFmtInfo's non-entry branch. The column format is therefore sent only for the
				// first value seen.
				if (this.fmtinfoSet.add(fmtkey)) {
					Map<String, Object> colfmt = this.getFmtInfo("colfmt");
					// When no collected "colfmt" map exists, the format is queued as a client
					// call. Otherwise it is written into the map.
					if (colfmt == null) {
						clientViewProxy.preInvokeControlMethod(this.getKey(), "setColFmtInfo", prop.getName(),
								FmtInfoUtils.getUnitFmt((UnitProp) prop, value, materiel));
					} else {
						colfmt.put(prop.getName(), FmtInfoUtils.getUnitFmt((UnitProp) prop, value, materiel));
					}
				}
			}
		} else {
			// The property belongs to another entity, such as a sub-entry, but is shown in this
			// grid. Its unit format is sent once per column.
			if (!this.getEntryKey().equals(prop.getParent().getName())) {
				if (prop instanceof UnitProp) {
					String materielKey = ((UnitProp) prop).getMaterielField();
					DynamicObject materiel = null;
					if (StringUtils.isNotBlank(materielKey)) {
						// The material is resolved in order: none when there is no value; the
						// sibling field on the value's parent when that entity declares the
						// material key; otherwise the model's current value for that key.
						if (value == null) {
							materiel = null;
						} else if (prop.getParent().getProperties().containsKey(materielKey)) {
							materiel = value.getParent() == null ? null
									: (DynamicObject) prop.getParent().getProperties().get(materielKey)
											.getValueFast(value.getParent());
						} else {
							materiel = (DynamicObject) this.getModel().getValue(materielKey);
						}
					}
					if (this.fmtinfoSet.add(fmtkey)) {
						Map<String, Object> colfmt = this.getFmtInfo("colfmt");
						if (colfmt == null) {
							clientViewProxy.preInvokeControlMethod(this.getKey(), "setColFmtInfo", prop.getName(),
									FmtInfoUtils.getUnitFmt((UnitProp) prop, value, materiel));
						} else {
							colfmt.put(prop.getName(), FmtInfoUtils.getUnitFmt((UnitProp) prop, value, materiel));
						}
					}
				}
			} else if (this.getEntryKey().equals(prop.getParent().getName())) {
				if (prop instanceof UnitProp) {
					String materiel = ((UnitProp) prop).getMaterielField();
					// A unit with no material field is formatted by its own number, keyed by that
					// number. This path does not check fmtinfoSet, so it repeats on every call.
					if (StringUtils.isBlank(materiel)) {
						if (value == null) {
							return;
						}
						String number = (String) value.get("number");
						Map<String, Object> unitfmt = this.getFmtInfo("unitfmt");
						if (unitfmt == null) {
							clientViewProxy.preInvokeControlMethod(this.getKey(), "setUnitFmtInfo", number,
									FmtInfoUtils.getUnitFmt((UnitProp) prop, value, null));
						} else {
							unitfmt.put(number, FmtInfoUtils.getUnitFmt((UnitProp) prop, value, null));
						}
					} else if (!(this.getModel().getProperty(materiel) instanceof MaterielProp)) {
						return;
					} else {
						this.getModel().getProperty(materiel);
						// When the unit depends on a material, the format differs per row, so the
						// whole row's fmtinfo is rebuilt and attached as a custom property.
						this.setCustomProperties("fmtinfo", relativeIndex, this.getRowFmtInfo(rowIndex));
					}
				} else if (prop instanceof MaterielProp) {
					// Changing a material refreshes row fmtinfo once for each UnitEdit child of
					// that material that sits in this grid's entry.
					java.util.List<FieldEdit> fieldEdits = this.getChildEdits(prop.getName());
					for (FieldEdit fieldEdit : fieldEdits) {
						if (fieldEdit instanceof UnitEdit && fieldEdit.getEntryKey().equalsIgnoreCase(this.entryKey)) {
							this.setCustomProperties("fmtinfo", relativeIndex, this.getRowFmtInfo(rowIndex));
						}
					}
				} else if (prop instanceof BasedataProp) {
					// Any other basedata field in this entry also rebuilds the row's fmtinfo.
					this.setCustomProperties("fmtinfo", relativeIndex, this.getRowFmtInfo(rowIndex));
				}
			}
		}
	}


	/**
	 * @exclude
	 */
	@SdkInternal
	public void setFmtInfo(IDataEntityProperty prop, DynamicObject value) {
		// This shares fmtinfoSet with setRowFmtInfo. A column name recorded by either method
		// blocks the column-level format in the other.
		if (this.fmtinfoSet == null) {
			this.fmtinfoSet = new HashSet();
		}
		IClientViewProxy clientViewProxy = this.view.getService(IClientViewProxy.class);
		// For fields of this entry the cache key is "field.number", e.g. "currency.CNY". Each
		// distinct value gets its own format, keyed by its number in the client map.
		if (this.getEntryKey().equals(prop.getParent().getName())) {
			// A null value has no number to key on, so nothing is sent.
			if (value == null) {
				return;
			}

			String number = (String)value.get("number");
			String fmtkey = prop.getName() + "." + number;
			if (this.fmtinfoSet.add(fmtkey)) {
				Map colfmt;
				// Each property kind has its own client map and method:
				// currencyfmt/setCurrencyFmtInfo, unitfmt/setUnitFmtInfo and
				// timezone/setOrgTimeZone.
				if (prop instanceof CurrencyProp) {
					colfmt = this.getFmtInfo("currencyfmt");
					if (colfmt == null) {
						clientViewProxy.preInvokeControlMethod(this.getKey(), "setCurrencyFmtInfo", number, FmtInfoUtils.getCurrencyFmt(value));
					} else {
						colfmt.put(number, FmtInfoUtils.getCurrencyFmt(value));
					}
				} else if (prop instanceof UnitProp) {
					colfmt = this.getFmtInfo("unitfmt");
					if (colfmt == null) {
						clientViewProxy.preInvokeControlMethod(this.getKey(), "setUnitFmtInfo", number, FmtInfoUtils.getUnitFmt(value));
					} else {
						colfmt.put(number, FmtInfoUtils.getUnitFmt(value));
					}
				} else if (prop instanceof OrgProp) {
					colfmt = this.getFmtInfo("timezone");
					if (colfmt == null) {
						clientViewProxy.preInvokeControlMethod(this.getKey(), "setOrgTimeZone", number, FmtInfoUtils.getTimeZone(value));
					} else {
						colfmt.put(number, FmtInfoUtils.getTimeZone(value));
					}
				}
			}
		} else {
			// Fields outside this entry have a single value for the whole grid, so one column
			// format keyed by the field name is enough, whatever the value.
			String fmtkey = prop.getName();
			if (this.fmtinfoSet.add(fmtkey)) {
				Map colfmt = this.getFmtInfo("colfmt");
				if (prop instanceof CurrencyProp) {
					if (colfmt == null) {
						clientViewProxy.preInvokeControlMethod(this.getKey(), "setColFmtInfo", prop.getName(), FmtInfoUtils.getCurrencyFmt(value));
					} else {
						colfmt.put(prop.getName(), FmtInfoUtils.getCurrencyFmt(value));
					}
				} else if (prop instanceof UnitProp) {
					if (colfmt == null) {
						clientViewProxy.preInvokeControlMethod(this.getKey(), "setColFmtInfo", prop.getName(), FmtInfoUtils.getUnitFmt(value));
					} else {
						colfmt.put(prop.getName(), FmtInfoUtils.getUnitFmt(value));
					}
				} else if (prop instanceof OrgProp) {
					if (colfmt == null) {
						clientViewProxy.preInvokeControlMethod(this.getKey(), "setColFmtInfo", prop.getName(), FmtInfoUtils.getTimeZone(value));
					} else {
						colfmt.put(prop.getName(), FmtInfoUtils.getTimeZone(value));
					}
				}
			}
		}

	}


	/**
	 * 获取弹性域相关客户端UI信息
	 */
	protected Map<String, Object> getFlexInfo(DynamicObject[] dataEntitys) {
		IDataModel model = this.view.getModel();
		// Scans the entry's item type once and indexes flex fields and basedata fields, so each
		// flex field can find its base field by key.
		IDataEntityType entryType = ((ICollectionProperty) model.getProperty(this.getEntryKey())).getItemType();
		Map<FlexProp, java.util.List<Long>> flexControlPropMap = new HashMap<>();
		Map<String, BasedataProp> basedataProps = new HashMap<>();
		for (IDataEntityProperty prop : entryType.getProperties()) {
			if (prop instanceof FlexProp) {
				flexControlPropMap.put((FlexProp) prop, new ArrayList<>());
			} else if (prop instanceof BasedataProp) {
				basedataProps.put(prop.getName(), (BasedataProp) prop);

			}
		}
		Map<FlexProp, Set<Long>> flexPropertyIds = new HashMap<>();
		// 遍历所有弹性域字段，计算每个弹性域字段需要读取的具体弹性域属性
		for (FlexProp flexProp : flexControlPropMap.keySet()) {
			// The map is still empty at this point, so a new id set is always created for each
			// flex field.
			Set<Long> ids = flexPropertyIds.get(flexProp);
			if (ids == null || ids.isEmpty()) {
				ids = new HashSet<>();
				flexPropertyIds.put(flexProp, ids);
			}

			// The flex field names its basedata field through getBasePropertyKey. The flex
			// property key comes from that basedata type.
			BasedataProp baseProp = basedataProps.get(flexProp.getBasePropertyKey());
			BasedataEntityType bdType = (BasedataEntityType) baseProp.getComplexType();
			// 如果是主数据的弹性域，取主数据；否则，取当前基础资料的弹性域
			BasedataEntityType masterBDType = null;
			String flexPropertyKey = bdType.getFlexProperty();
			// When the basedata type defines no flex property and its master-id type is 2, the key
			// and the lookup type are taken from the master basedata type.
			if (StringUtils.isBlank(flexPropertyKey) && bdType.getMasteridType() == 2) {
				MasterBasedataProp masterProp = (MasterBasedataProp) bdType.getProperty(bdType.getMasteridPropName());
				masterBDType = (BasedataEntityType) masterProp.getComplexType();
				flexPropertyKey = masterBDType.getFlexProperty();
			}

			// A missing flex property only raises a notification. The loop carries on with a blank
			// key.
			if (StringUtils.isBlank(flexPropertyKey)) {
				this.getView().showErrorNotification(String.format(
						ResManager.loadKDString("基础资料“%1$s（%2$s）”未定义弹性域属性。", "EntryGrid_1", "bos-form-metadata", new Object[0]),
						bdType.getDisplayName(), bdType.getName()));
			}

			// 遍历所有行数据
			for (DynamicObject rowData : dataEntitys) {
				// Rows with no basedata value add no ids. A flex field whose rows are all empty
				// still gets metadata built from an empty id list.
				Object baseData = baseProp.getValue(rowData);
				if (baseData == null) {
					continue;
				}

				java.util.List<Long> flexProperties = null;
				if (masterBDType == null) {
					// 当前基础资料是主数据
					flexProperties = FlexService.getBaseUseFlexProperties(baseProp.getBaseEntityId(),
							((DynamicObject) baseData).getPkValue(), flexPropertyKey);
				} else {
					// 当前基础资料是副本，读取主数据的弹性域
					Object masterObj = ((DynamicObject) baseData).get(bdType.getMasteridPropName());
					if (masterObj != null) {
						flexProperties = FlexService.getBaseUseFlexProperties(masterBDType.getName(),
								((DynamicObject) masterObj).getPkValue(), flexPropertyKey);
					}
				}

				// 将这些弹性域属性记录到弹性域字段需要加载的弹性域属性集合中
				if (flexProperties != null) {
					// Ids from all rows are merged into one set, so the client layout covers every
					// flex property used on any row.
					for (Long propId : flexProperties) {
						ids.add(propId);
					}
				}
			}
		}

		String formId = this.getView().getFormShowParameter().getFormId();
		Map<String, Object> flexUI = new HashMap<>(16);
		for (Map.Entry<FlexProp, Set<Long>> entry : flexPropertyIds.entrySet()) {
			Set<Long> properties = entry.getValue();
			// The metadata is built per flex field from the form id, the field name, its flex type
			// and the merged ids.
			CreateFlexMetaArgs args = new CreateFlexMetaArgs(formId, entry.getKey().getName(),
					entry.getKey().getFlexTypeId(), new ArrayList<>(properties));
			Map<String, Object> map = FlexFormMetaUtils.getClientFormMeta(args);
			// Mobile card lists nest their columns as items[0].items. Each child is renamed into
			// card form: type "cardfield", header copied from caption, dataIndex copied from id.
			if (this.getView() instanceof IMobileView) {
				// 卡片列表，columns属性名称是items，一行只有一个元素（元素下面才是子元素），子元素名称是items
				java.util.List<Map<String, Object>> items = (java.util.List<Map<String, Object>>) ((java.util.List<Map<String, Object>>) map
						.get("items")).get(0).get("items");
				// 卡片列表的子元素：type设为cardfield，同时把caption转为header，id转为dataIndex
				for (Map<String, Object> map2 : items) {
					map2.put("type", "cardfield");
					map2.put("header", map2.get("caption"));
					map2.put("dataIndex", map2.get("id"));
				}
			}
			flexUI.put(entry.getKey().getName(), map);
		}
		return flexUI;
	}


	// 获取弹性域相关服务信息
	private IFlexBasedataService getFlexBasedataService(FlexProp flexProp) {
		// A flex type with no basedata service class name gets the default
		// AbstractFlexBasedataService. Otherwise the named class is resolved through
		// TypesContainer and a new instance is created on every call.
		FlexType flexType = FlexEntityMetaUtils.getFlexType(flexProp.getFlexTypeId());
		if (StringUtils.isBlank(flexType.getBasedataService())) {
			return new AbstractFlexBasedataService();
		} else {
			Class<?> cls = TypesContainer.getOrRegister(flexType.getBasedataService());
			return (IFlexBasedataService) TypesContainer.createInstance(cls);
		}
	}


	/**
	 * 上一页移动
	 */
	@KSMethod
	public void previous() {

		AbstractGrid.GridState entryState = this.getEntryState();
		// No lower bound is checked here. The move happens only if onFetchPageData returns true;
		// on false, for example while a save confirmation is pending, the page index stays
		// unchanged.
		int currentPageIndex = entryState.getCurrentPageIndex() - 1;
		if (this.onFetchPageData(currentPageIndex, entryState.getPageRows())) {
			entryState.setCurrentPageIndex(currentPageIndex);
			this.bindPageData(null);
		}

	}


	/**
	 * 下一页移动
	 */
	@KSMethod
	public void next() {

		AbstractGrid.GridState entryState = this.getEntryState();
		// Same flow as previous with the index one higher. The page index and bound data change
		// only when the fetch is accepted.
		int currentPageIndex = entryState.getCurrentPageIndex() + 1;
		if (this.onFetchPageData(currentPageIndex, entryState.getPageRows())) {
			entryState.setCurrentPageIndex(currentPageIndex);
			this.bindPageData(null);
		}

	}


	/**
	 * 获取分页后数据 该方法执行分录集合fetchEntryRows(int,int)方法
	 */
	protected boolean onFetchPageData(int pageIndex, int pageRows) {

		// Captured before any fetch, so it describes the batch currently loaded. rowCount is the
		// entry's total row count as the grid reports it.
		EntryInfo entryInfo = this.getModel().getEntryPageInfo(this.entryKey);
		// 当前分录行数
		int rowCount = this.getRowCount();
		//subentrygrid的本地分页逻辑和grid不同
		java.util.List<String> subEntrys = this.getSubEntryGrids();
		boolean hasSubEntry = subEntrys!=null && !subEntrys.isEmpty();
		// Sub-entry grids skip all batch loading and only scroll.
		if (!(this instanceof SubEntryGrid)) {
			// Reloading is needed only when the model does not use the table cache and the target
			// page lies outside the loaded batch.
			if (!this.getModel().useTableCache() && !(new EntryGridPageHelper()).inCurrentPageIndex(entryInfo,
					rowCount, pageIndex, pageRows)) {
				// 目标页不在当前数据包里，需重新获取数据
				this.getModel().getDataEntity(true);
				// Loading a new batch would discard unsaved edits. The user is asked first, with
				// callback id "cp" plus the page number, and false is returned so the caller does
				// not move the page yet.
				if (this.getModel().getDataChanged()) {
					// 提示是否保存
					ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("cp" + pageIndex,
							(Control) this);
					Map<Integer, String> btnNameMaps = new HashMap<>();
					btnNameMaps.put(MessageBoxResult.Cancel.getValue(),
							ResManager.loadKDString("返回编辑", "EntryGrid_2", "bos-form-metadata", new Object[0]));
					btnNameMaps.put(MessageBoxResult.Yes.getValue(),
							ResManager.loadKDString("继续操作", "EntryGrid_3", "bos-form-metadata", new Object[0]));
					MessageBoxOptions options = MessageBoxOptions.OKCancel;
					String msg = String.format(ResManager.loadKDString(
							"检测到您有更改内容，请先保存再进行操作%s(由于大分录分批处理机制，跨批次编辑将会丢失数据)", "EntryGrid_4",
							"bos-form-metadata", new Object[0]), "\r\n");
					this.getView().showConfirm(msg, this.getModel().getChangeDesc(), options, ConfirmTypes.Save,
							confirmCallBacks, btnNameMaps);
					return false;
				} else {
					DynamicObjectCollection coll = this.getModel().getEntryEntity(this.entryKey);
					// An empty collection is accepted without fetching unless the page info shows
					// a positive start row equal to its row count.
					if (coll.isEmpty() && (entryInfo == null || entryInfo.getRowCount() == null
							|| entryInfo.getStartRowIndex() <= 0 || entryInfo.getRowCount() != entryInfo.getStartRowIndex())) {
						this.setTableScroll();
						return true;
					}
					// 根据页码计算分页数据，当页码对应的行索引大于实际总行数，修正页码，获取最后一页
					int startIndex = (pageIndex - 1) * pageRows;
					if (rowCount <= startIndex) {
						startIndex = Math.max(rowCount - pageRows, 0);
					}
					// Loads a batch of the model's entry page size starting at the computed row,
					// which can be larger than one grid page.
					coll.fetchEntryRows(startIndex, this.getModel().getEntryPageSize());
					EntryInfo newEntryInfo = getModel().getEntryPageInfo(entryKey);
					if (newEntryInfo != null) {
						// 清除合计信息
						newEntryInfo.setDbSummaryMap(null);
						newEntryInfo.setCurrencyCountInfo(null);
					}
					this.fireEntryGridFetchEntryRowsEvent(coll, startIndex);
					getModel().putContextVariable("justfetchpage", true);
				}
			} else if(this.isServerFilterModle() && hasSubEntry){
				// 服务端过滤模式且有子分录时，记录目标页首行索引
				int lastPage = this.getEntryState().getCurrentPageIndex();
				if(pageIndex != lastPage){
					//只有跳页才需要重新计算
					int currentPageFirstRow = Math.min(rowCount - 1,(pageIndex-1)*pageRows);
					getModel().putContextVariable("justfetchpage", true);
					getModel().putContextVariable("fetchpagerowindex", currentPageFirstRow);
				}
			}
		}
		this.setTableScroll();
		return true;
	}


	/**@see IConfirmCallBack#confirmCallBack(MessageBoxClosedEvent)*/
	@Override
	@SdkInternal
	public void confirmCallBack(MessageBoxClosedEvent e) {

		// Only a Yes on a page-change confirmation reloads. The page number is parsed from the
		// text after "cp".
		if (e.getCallBackId().startsWith("cp") && e.getResult() == MessageBoxResult.Yes) {
			int pageIndex = Integer.parseInt(e.getCallBackId().replace("cp", ""));
			AbstractGrid.GridState entryState = this.getEntryState();
			IDataEntityProperty property = this.getModel().getProperty(this.entryKey);
			DynamicObjectCollection coll;
			// Sub-entry rows are read through the model's entry lookup, other entries straight
			// from the head data entity.
			if (property instanceof SubEntryProp) {
				coll = this.getModel().getEntryEntity(this.entryKey);
			} else {
				coll = (DynamicObjectCollection) property
						.getValueFast(this.getModel().getDataEntity());
			}
			// 没有分录数据，直接更新页码信息即可
			if (coll.isEmpty() && !coll.getRootEntity().getDataEntityState().isSplitPage()) {
				entryState.setCurrentPageIndex(pageIndex);
				this.bindPageData(null);
				return;
			}
			// 根据用户页码获取正确的页码索引
			int rowCount = this.getRowCount();
			int pageRows = entryState.getPageRows();
			// The page count is rounded up: 120 rows at 50 per page gives 2 + 1 = 3 pages. A
			// larger requested page is clamped to the last page. pageRows must be non-zero.
			int pageCount = (rowCount / pageRows) + (rowCount % pageRows > 0 ? 1 : 0);
			if (pageIndex > pageCount) {
				pageIndex = pageCount;
			}

			int startIndex = (pageIndex - 1) * entryState.getPageRows();
			EntryInfo entryInfo = this.getModel().getEntryPageInfo(this.entryKey);
			// Unlike onFetchPageData, the start row here is not clamped further. The page info
			// must exist, because it supplies the batch size.
			coll.fetchEntryRows(startIndex, entryInfo.getPageSize());
			// 清除合计信息
			entryInfo.setDbSummaryMap(null);
			entryInfo.setCurrencyCountInfo(null);
			this.fireEntryGridFetchEntryRowsEvent(coll, startIndex);
			getModel().putContextVariable("justfetchpage", true);
			// 设置父实体脏标记并更新缓存
			if (property instanceof SubEntryProp) {
				((DynamicObject) coll.getParent()).getLastDirty().set(0, true);
				this.getModel().updateCache();
			} else {
				this.getModel().getDataEntity().getLastDirty().set(0, true);
				this.getModel().updateEntryCache(coll);
			}
			entryState.setCurrentPageIndex(pageIndex);
			this.bindPageData(null);
		} else {
			// 触发前端更新分页信息
			updateEntryPaginationInfo();
		}

	}


	private void updateEntryPaginationInfo() {
		EntryData entrydata = getEntryData();
		if (entrydata == null) {
			return;
		}
		Map<String, Object> dataInfo = entrydata.getData();
		if (dataInfo == null) {
			return;
		}
		Map<String, Object> data = new HashMap<>();
		// Any value missing from the entry data is sent as 0. This call goes to the client at
		// once, not through preInvokeControlMethod.
		data.put("datacount", dataInfo.get("datacount") == null ? 0 : dataInfo.get("datacount"));
		data.put("pagecount", dataInfo.get("pagecount") == null ? 0 : dataInfo.get("pagecount"));
		data.put("pageindex", dataInfo.get("pageindex") == null ? 0 : dataInfo.get("pageindex"));
		data.put("pagerows", dataInfo.get("pagerows") == null ? 0 : dataInfo.get("pagerows"));
		clientViewProxy.invokeControlMethod(this.getKey(), "updatePaginationInfo", data);
	}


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
		 * Holds the FormatObject of the amount being formatted on this thread. The amount
		 * formatting removes it as soon as it has read it, because a pooled thread serves other
		 * users next and that object is mutated with one column's currency settings.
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
				IInteService inteService = ServiceFactory.getService(IInteService.class);

				@SuppressWarnings("unchecked")
				Map<String, Object> fmt = inteService.getUserFormat(RequestContext.get().getCurrUserId());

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
				result.setNumberFormat(SerializationUtils.fromJsonString(fmt, NumberFormatObject.class));
			}

			if (!timeFormat.isEmpty())
			{
				String fmt = SerializationUtils.toJsonString(timeFormat);
				result.setTimeFormat(SerializationUtils.fromJsonString(fmt, TimeFormatObject.class));
			}

			if (!currencyFormat.isEmpty())
			{
				String fmt = SerializationUtils.toJsonString(currencyFormat);
				result.setCurrencyFormat(SerializationUtils.fromJsonString(fmt, CurrencyFormatObject.class));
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
				// Not kept for the thread: see formatObjectThreadLocal.
				formatObjectThreadLocal.remove();
				
				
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
				
				// Voucher editors turn digit grouping off for this column's format object.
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
		for (String settingKey :keys){
			key.append(settingKey);
		}
		String k=key.toString();
		UserConfigQuery userConfigQuery = new UserConfigQuery();
		UserConfig userConfig=userConfigQuery.getUserConfig(getSettingKey(), RequestContext.get().getCurrUserId());
		String oldSetting = userConfig.getSetting();
		Map<String, Object> settingMap=new HashMap<>(setting);
		if( StringUtils.isBlank(oldSetting)){
			getModel().setCurrUserSetting(RequestContext.get().getCurrUserId(),getSettingKey(),SerializationUtils.toJsonString(settingMap));
		}else{
			// When a stored setting exists, it is read back as a map. The entry under the joined
			// key takes the new value, stored or not, and all other stored entries are written
			// back unchanged.
			settingMap=SerializationUtils.fromJsonString(oldSetting,Map.class);
			settingMap.put(k,setting.get(k));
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
			IDataModel model = this.view.getService(IDataModel.class);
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
		IDataModel model = this.view.getService(IDataModel.class);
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
		IDataModel model = this.view.getService(IDataModel.class);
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
		IClientViewProxy proxy = this.view.getService(IClientViewProxy.class);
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
		long rootOrgId = ThreadCache.get("entryGrid.rootOrgId", () -> {
			return ServiceSvcFactory.getService(IParameterHelperService.class)
					.getParamRootOrgId();
		}).longValue();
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
		IDataModel model = this.view.getService(IDataModel.class);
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
		return SerializationUtils.fromJsonString(str, EntryQueryParam.class);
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
	private Map<String, java.util.List<GridConfigurationRow>> listToMap(java.util.List<Map<String, java.util.List<GridConfigurationRow>>> lists) {
		Map<String, java.util.List<GridConfigurationRow>> map = new HashMap<>();
		for (Map<String, java.util.List<GridConfigurationRow>> listMap : lists) {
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
			IDataModel model = view.getService(IDataModel.class);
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
			newEntryQueryParam = entryQueryParam.clone();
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
		view.getService(IClientViewProxy.class).invokeControlMethod(getKey(), "setEnumFilterItems",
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
			if (control instanceof AmountEdit && getModel().getDataEntityType().getAllEntities()
					.get(getEntryKey()).getProperty(entrySummary.getCurrencyKey()) != null) {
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
		Comparator<Object> cmp = (a, b) -> String.valueOf(a).compareTo(String.valueOf(b));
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
