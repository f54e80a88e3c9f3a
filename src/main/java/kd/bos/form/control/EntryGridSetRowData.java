/*
 * Pastes a batch of cell values into an entry grid's data model, turning typed text into field
 * values row by row. setRowData wraps setRowDataManager. That method checks configuration and row
 * limits, regroups the incoming row maps into per-column lists of (row index, value) tuples, adds
 * any missing rows, fires listener events before and after, and hands the columns to
 * setRowDataHandler. Reference columns (basedata, multi-select basedata, ref bill, item class and
 * flex sub-fields) are resolved to DynamicObject records first by name, then by number, through
 * shared mutable RowDataObject instances that record which cells are already resolved. Several
 * steps move the entry's current row index so row-dependent filters are built for the right row,
 * then restore it. Settings come from the grid's EntryGridSetRowDataConfig when present, else from
 * page cache keys or fixed defaults.
 */
package kd.bos.form.control;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.FilterUtil;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.IRefBillField;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.entity.property.MasterBasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.RefBillProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.filter.helper.RefBillDataSearchHelper;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.EntryGridSetRowDataEvent;
import kd.bos.form.control.events.EntryGridSetRowDataListener;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.FlexEdit;
import kd.bos.form.field.RefBillEdit;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithEntityEntryDistinctable;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;
import kd.bos.util.CollectionUtils;
import kd.bos.util.JSONUtils;

/**
 * 分录setRowData封装类
 *
 */
public class EntryGridSetRowData {
    private static final Log log = LogFactory.getLog(EntryGridSetRowData.class);
    /**
     * Trace span type name shared by every span this class opens; the method name below labels the
     * listener and top-level spans.
     */
    private static final String SPAN_TYPE_NAME = "EntryGridSetRowData";
    private static final String SPAN_METHOD_NAME = "EntryGridSetRowDataListener";
    /**
     * Regex used to split a multi-select basedata cell into items: ASCII comma, ASCII semicolon or
     * full-width semicolon. For example "A,B；C" splits into three items A, B and C.
     */
    private static final String MUL_SPLIT_KEY = ",|;|；";
    /**
     * Resource group passed to ResManager when loading the localized messages shown to the user.
     */
    private static final String SYSTEM_TYPE = "bos-form-metadata";
    /**
     * Listeners fired before and after each paste, taken from the grid once in the constructor.
     */
    private final List<EntryGridSetRowDataListener> setRowDataListeners;
    private final EntryGrid entryGrid;
    /**
     * Fallback row limit used by getMaxRowSize whenever the configured or cached limit is zero,
     * negative or unparsable.
     */
    private static final Integer MAX_ROW_SIZE = 1000;
    /**
     * May be null; every accessor below then falls back to a page cache key or to a fixed default.
     */
    private final EntryGridSetRowDataConfig setRowDataConfig;

    /**
     * Captures the grid together with its listener list and config; all later model and view
     * access goes through this grid.
     */
    public EntryGridSetRowData(EntryGrid entryGrid) {
        this.entryGrid = entryGrid;
        this.setRowDataListeners = entryGrid.getSetRowDataListeners();
        this.setRowDataConfig = entryGrid.getSetRowDataConfig();
    }

    /**
     * Whether loadRowDataByName may match pasted text against record names; true when the grid has
     * no config.
     */
    private boolean supportNameConfig() {
        if (setRowDataConfig != null) {
            return setRowDataConfig.isSupportName();
        }

        return true;
    }

    /**
     * Whether pasting is switched off entirely. Without a config, only the exact cache value
     * "true" disables it; a missing key leaves pasting on.
     */
    private boolean disabledConfig() {
        if (setRowDataConfig != null) {
            return setRowDataConfig.isDisabled();
        }

        return "true".equals(this.entryGrid.getView().getPageCache().get("BOS.setRowDataByNumberDisable"));
    }

    /**
     * Whether new entry rows may be created for row indexes past the end. Without a config, only
     * the exact cache value "false" turns row creation off, so a missing key means rows are added.
     */
    private boolean addRowDisabledConfig() {
        if (setRowDataConfig != null) {
            return setRowDataConfig.isAddRowDisabled();
        }

        return "false".equals(this.entryGrid.getView().getPageCache().get("BOS.setRowDataByNumberAutoAddRow"));
    }

    /**
     * Whether the entry is refreshed in the view after the paste; without a config it is off
     * unless the cache holds "true".
     */
    private boolean isUpdateView() {
        if (setRowDataConfig != null) {
            return setRowDataConfig.isUpdateView();
        }

        return "true".equals(this.entryGrid.getView().getPageCache().get("BOS.setRowDataByNumberUpdateView"));
    }

    /**
     * Resolves the per-paste row limit. Example: a cache value of "abc" fails to parse, the
     * exception is swallowed and the limit stays 0, so 1000 is used; "0" also gives 1000, while
     * "50" gives 50.
     */
    private int getMaxRowSize() {
        int maxRowSize = 0;
        if (setRowDataConfig != null) {
            maxRowSize = setRowDataConfig.getMaxRowSize();
        } else {
            try {
                maxRowSize = Integer.parseInt(this.entryGrid.getView().getPageCache().get("BOS.setRowDataByNumberMaxRowSize"));
            } catch (Exception ignore){

            }
        }
        if (maxRowSize <= 0) {
            maxRowSize = MAX_ROW_SIZE;
        }
        return maxRowSize;
    }

    /**
     * Chooses the filter source in buildRowDataFilter: true reuses the filters of the field's edit
     * control list show parameter, false builds field F7 filters plus the permission data rule.
     * Defaults to true.
     */
    private boolean isSupportBeforeF7FilterConfig() {
        if (setRowDataConfig != null) {
            return setRowDataConfig.isSupportBeforeF7Filter();
        }

        return true;
    }

    /**
     * When false, setRowDataManager wraps all model writes between beginInit and endInit. Defaults
     * to true.
     */
    private boolean isForcePropertyChange() {
        if (setRowDataConfig != null) {
            return setRowDataConfig.isForcePropertyChange();
        }

        return true;
    }

    /**
     * When true, a name or number that matches several records resolves to the first one;
     * otherwise such cells end up cleared. Defaults to false.
     */
    private boolean isSelectFirstOnMultiMatch() {
        if (setRowDataConfig != null) {
            return setRowDataConfig.isSelectFirstOnMultiMatch();
        }

        return false;
    }

    /**
     * Builds one event over the entry's item type and the column map and passes it to every
     * listener, each inside its own trace span. The caller reads back the per-column QFilters that
     * listeners put on this event.
     */
    private EntryGridSetRowDataEvent triggerBeforeSetRowDataEvent(Map<String, List<Tuple<Integer, Object>>> columnMap) {
        IDataModel model = entryGrid.getModel();
        IDataEntityType entryType = ((ICollectionProperty) model.getProperty(entryGrid.getEntryKey())).getItemType();

        EntryGridSetRowDataEvent setRowDataEvent = new EntryGridSetRowDataEvent(this, entryType, columnMap);

        for (EntryGridSetRowDataListener listener : setRowDataListeners) {
            try (EntityTraceSpan span = EntityTracer.create(
                    SPAN_TYPE_NAME,
                    SPAN_METHOD_NAME)) {
                listener.entryGridSetRowData(setRowDataEvent);
            }
        }

        return setRowDataEvent;
    }

    /**
     * Same as the before event, but the map it receives comes from setRowDataHandler and holds the
     * value written for each row, such as a resolved number or a ";"-joined list of numbers for
     * multi-select columns.
     */
    private EntryGridSetRowDataEvent triggerAfterSetRowDataEvent(Map<String, List<Tuple<Integer, Object>>> columnMap) {
        IDataModel model = entryGrid.getModel();
        IDataEntityType entryType = ((ICollectionProperty) model.getProperty(entryGrid.getEntryKey())).getItemType();

        EntryGridSetRowDataEvent setRowDataEvent = new EntryGridSetRowDataEvent(this, entryType, columnMap);

        for (EntryGridSetRowDataListener listener : setRowDataListeners) {
            try (EntityTraceSpan span = EntityTracer.create(
                    SPAN_TYPE_NAME,
                    SPAN_METHOD_NAME)) {
                listener.entryGridAfterSetRowData(setRowDataEvent);
            }
        }

        return setRowDataEvent;
    }

    /**
     * Builds the extra filters used when looking up records for one reference property. Callers
     * move the entry's current row to the target row before calling, so that filters built from
     * the model or the edit control match that row.
     */
    private List<QFilter> buildRowDataFilter(IDataEntityType dataEntityType, IDataEntityProperty prop) {
        try (EntityTraceSpan span = EntityTracer.create(
                SPAN_TYPE_NAME,
                "buildRowDataFilter")) {
            IDataModel model = entryGrid.getModel();
            IFormView formView = entryGrid.getView();
            List<QFilter> qFilterList = new ArrayList<>();

            // Edit-control branch: only BasedataEdit and RefBillEdit controls are consulted, using
            // the list show parameter they produce for "setItemByNumber". Filters are added to the
            // span only when it records in real time.
            if (isSupportBeforeF7FilterConfig()) {
                Control edit = formView.getControl(prop.getName());
                if (edit instanceof BasedataEdit) {
                    ListShowParameter listShowParameter = ((BasedataEdit) edit).getListShowParameter("setItemByNumber");
                    if (listShowParameter != null && listShowParameter.getListFilterParameter() != null) {
                        List<QFilter> qFilters = listShowParameter.getListFilterParameter().getQFilters();
                        if (qFilters != null && !qFilters.isEmpty()) {
                            qFilterList.addAll(qFilters);
                            if (span.isRealtime()) {
                                span.addLocaleTag("BeforeF7QFilters_" + prop.getName(), qFilters);
                            }
                        }
                    }
                } else if (edit instanceof RefBillEdit) {
                    ListShowParameter listShowParameter = ((RefBillEdit) edit).getListShowParameter("setItemByNumber");
                    if (listShowParameter != null && listShowParameter.getListFilterParameter() != null) {
                        List<QFilter> qFilters = listShowParameter.getListFilterParameter().getQFilters();
                        if (qFilters != null && !qFilters.isEmpty()) {
                            qFilterList.addAll(qFilters);
                            if (span.isRealtime()) {
                                span.addLocaleTag("BeforeF7QFilters_" + prop.getName(), qFilters);
                            }
                        }
                    }
                }
            } else {
                // Field branch: basedata and multi-select basedata use the basedata F7 filter
                // builder, ref bill fields use the ref bill builder, and other property kinds get
                // no field filters.
                if (prop instanceof BasedataProp || prop instanceof MulBasedataProp) {
                    List<QFilter> fieldFilters = FilterUtil.buildBaseDataF7QFilters((IBasedataField) prop, model,
                            formView.getFormShowParameter().getAppId(), dataEntityType.getName(),
                            new ArrayList<>(), "47150e89000000ac", true);
                    qFilterList.addAll(fieldFilters);
                    if (span.isRealtime()) {
                        span.addLocaleTag("F7fieldFilters_" + prop.getName(), fieldFilters);
                    }
                } else if (prop instanceof RefBillProp) {
                    List<QFilter> fieldFilters = FilterUtil.buildRefBillF7QFilters((IRefBillField) prop, model,
                            formView.getFormShowParameter().getAppId(), dataEntityType.getName(),
                            new ArrayList<>(), "47150e89000000ac", true);
                    qFilterList.addAll(fieldFilters);
                    if (span.isRealtime()) {
                        span.addLocaleTag("F7fieldFilters_" + prop.getName(), fieldFilters);
                    }
                }

                // The current user's data rule for this property is added in this branch for every
                // property kind; a null rule adds nothing.
                PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
                QFilter qfilter = permissionService.getDataRuleForBdProp(RequestContext.get().getCurrUserId(), null, model.getDataEntityType().getName(), prop.getName());

                if (qfilter != null) {
                    qFilterList.add(qfilter);
                    if (span.isRealtime()) {
                        span.addLocaleTag("DataRuleQFilters_" + prop.getName(), qfilter);
                    }
                }
            }

            return qFilterList;
        }
    }

    /**
     * Public entry point. Any exception from the paste is logged with its cause and rethrown as a
     * KDBizException with a generic localized message, so callers see a single failure type.
     */
    public void setRowData(List<Map<String, Object>> rowData) {
        try {
            setRowDataManager(rowData);
        } catch (Exception e) {
            log.error("setRowData error", e);
            throw new KDBizException(BosErrorCode.bOS, ResManager.loadKDString("粘贴失败，请联系管理员。", "EntryGridSetRowData_1", SYSTEM_TYPE, new Object[0]));
        }
    }

    /**
     * Runs the whole paste: validation, grouping by column, row creation, before event, resolution
     * and writes, after event, then an optional view refresh.
     */
    private void setRowDataManager(List<Map<String, Object>> rowData) {
        // The input is traced before any check, including its JSON form; a serialization failure
        // is only logged and the paste continues.
        try (EntityTraceSpan span = EntityTracer.create(
                SPAN_TYPE_NAME,
                SPAN_METHOD_NAME)) {
            span.addTag("entryKey", entryGrid.getEntryKey());
            span.addTag("disabled", disabledConfig() ? "true" : "false");
            span.addTag("addRowDisabled", addRowDisabledConfig() ? "true" : "false");
            span.addTag("maxRowSize", MAX_ROW_SIZE.toString());
            span.addTag("inputRowSize", (rowData != null ? rowData.size() : 0) + "");
            try {
                span.addTag("rowData", rowData != null ? JSONUtils.toString(rowData) : "null");
            } catch (IOException e) {
                log.error("setRowData input rowData format error:%s", e.getMessage());
            }
        }

        // A disabled paste and a null or empty input both return without touching the model or the
        // view.
        if (disabledConfig() || CollectionUtils.isEmpty(rowData)) {
            return;
        }

        // Too many input rows: a tip is shown and nothing is changed.
        if (rowData.size() > getMaxRowSize()) {
            String msg = String.format(ResManager.loadKDString("单次操作不允许超过%s行，请减少行数再试。", "EntryGridSetRowData_0", SYSTEM_TYPE, new Object[0]), getMaxRowSize());
            this.entryGrid.getView().showTipNotification(msg);
            return;
        }

        boolean addRowDisabled = addRowDisabledConfig();
        int entryRowCount = entryGrid.getRowCount();
        int maxRowCount = 0;
        int maxRowSize = getMaxRowSize();
        Map<String, List<Tuple<Integer, Object>>> columnMap = new LinkedHashMap<>(16);

        // Each input map must carry an integer "rk" (the target row index) and a "data" map from
        // column key to cell value.
        for (Map<String, Object> rowMap : rowData) {
            int rk = (int) rowMap.get("rk");

            // With row creation allowed, an index too far past the existing rows aborts the whole
            // paste before any model change. Example: with 10 rows and a limit of 1000, rk 1010
            // gives 1010 - 10 = 1000 and aborts, while rk 1009 is accepted.
            if (!addRowDisabled && rk >= entryRowCount && rk - entryRowCount >= maxRowSize) {
                String msg = String.format(ResManager.loadKDString("单次操作不允许超过%s行，请减少行数再试。", "EntryGridSetRowData_0", SYSTEM_TYPE, new Object[0]), maxRowSize);
                this.entryGrid.getView().showTipNotification(msg);
                return;
            }

            // Tracks the highest target index plus one, which is the row count the entry must
            // reach.
            maxRowCount = Math.max(rk + 1, maxRowCount);

            // With row creation off, rows past the end are skipped and the count is clamped so no
            // rows get added. Example: with 5 rows, rk 7 raises the count to 8, which is clamped
            // back to 5, and the row is skipped; rk 3 gives max(4, 5) = 5 and is kept.
            if (addRowDisabled && maxRowCount > entryRowCount) {
                maxRowCount = entryRowCount;
                continue;
            }

            // Regroups cells by column. The LinkedHashMap keeps columns in the order they first
            // appear in the input, and each column's tuples keep input row order.
            Map<String, Object> colMap = (Map<String, Object>) rowMap.get("data");
            Iterator<Map.Entry<String, Object>> iterator = colMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> columnEntry = iterator.next();
                String key = columnEntry.getKey();
                Object value = columnEntry.getValue();

                if (!columnMap.containsKey(key)) {
                    columnMap.put(key, new ArrayList<>(rowData.size()));
                }

                columnMap.get(key).add(new Tuple<>(rk, value));
            }
        }

        // beginInit must come before row creation and the writes so that they all fall inside the
        // same init block; endInit closes it after the writes.
        if (!isForcePropertyChange()) {
            entryGrid.getModel().beginInit();
        }

        Map<String, List<Tuple<Integer, Object>>> afterColumnMap;
        try {
            // 处理分录行数问题
            if (maxRowCount > entryRowCount && !entryGrid.getModel().isFilterAndSortModel(entryGrid.getEntryKey())) {
                // 如果是过滤排序模式，不能调用此方法
                // 增加行
                this.entryGrid.getModel().batchCreateNewEntryRow(entryGrid.getEntryKey(), (maxRowCount - entryRowCount));
            }

            // 执行前插件
            EntryGridSetRowDataEvent setRowDataEvent = triggerBeforeSetRowDataEvent(columnMap);
            // Filters that listeners put on the event, keyed by column. The handlers add an empty list
            // into this same map for any column that has none.
            Map<String, List<QFilter>> columnQFilter = setRowDataEvent.getQFilters();

            // 执行核心逻辑
            // 此处需要将单元格数据先转为RowDataObject对象
            Map<String, List<RowDataObject>> newColumnMap = createRowDataObject(columnMap);
            // Resolves and writes every column and returns, per property name, the tuples that were
            // attempted; the after event receives these.
            afterColumnMap = setRowDataHandler(newColumnMap, columnQFilter);
        } finally {
            if (!isForcePropertyChange()) {
                entryGrid.getModel().endInit();
            }
        }

        // 执行后插件
        triggerAfterSetRowDataEvent(afterColumnMap);

        // The view is refreshed only for this entry and only when configured.
        if (isUpdateView()) {
            entryGrid.getView().updateView(entryGrid.getEntryKey());
        }
    }

    // 此处需要将单元格数据转为DataObject对象,主要为了处理多选基础资料（同一行可能需要放入多条数据）
    private Map<String, List<RowDataObject>> createRowDataObject(Map<String, List<Tuple<Integer, Object>>> columnMap) {
        // Converts each (row, value) tuple into RowDataObject instances. Reference-type cells
        // become strings, with null turned into "" so the field is cleared. Multi-select cells
        // produce one object per item, with its position as seq: "A;B" at row 3 gives (3,"A",0)
        // and (3,"B",1). Boolean null becomes false, and every other value passes through
        // unchanged.
        Map<String, List<RowDataObject>> newColumnMap = new LinkedHashMap<>(columnMap.size());
        IDataModel model = entryGrid.getModel();
        IDataEntityType entryType = ((ICollectionProperty) model.getProperty(entryGrid.getEntryKey())).getItemType();

        for (Map.Entry<String, List<Tuple<Integer, Object>>> item : columnMap.entrySet()) {
            String key = item.getKey();
            // Null for columns the entry type does not define, such as "$$" flex sub-field keys;
            // those fall through to the plain pass-through branch.
            IDataEntityProperty prop = entryType.getProperties().get(key);
            List<Tuple<Integer, Object>> valueList = item.getValue();
            // 目前来说，多选、普通基础资料、单据标识类型需要做特殊处理
            List<RowDataObject> newValueList = new ArrayList<>(valueList.size());

            for (Tuple<Integer, Object> tuple : valueList) {
                if (prop instanceof ItemClassTypeProp || prop instanceof BasedataProp || prop instanceof RefBillProp || prop instanceof MulBasedataProp) {
                    /*
                    1、多选基础资料，当单元格值为空的时候，应当清空整个单元格的基础资料值，应当给该行数据一个""（空字符串）
                    2、单选基础资料，当单元格值为空的时候，应当清空该行数据，应当给该行数据一个""（空字符串）
                    3、单据标识，当单元格值为空的时候，应当清空该行数据，应当给该行数据一个""（空字符串）
                     */
                    String value = tuple.item2 == null ? "" : tuple.item2.toString();

                    if (prop instanceof MulBasedataProp) {
                        // 多选基础资料支持【,|;】
                        String[] itemList = value.split(MUL_SPLIT_KEY);
                        for (int i = 0; i < itemList.length; i++) {
                            String str = itemList[i];
                            newValueList.add(new RowDataObject(tuple.item1,
                                    str,
                                    i
                            ));
                        }
                    } else {
                        newValueList.add(new RowDataObject(tuple.item1,
                                value,
                                0
                        ));
                    }
                } else {
                    if (prop instanceof BooleanProp) {
                        if (tuple.item2 == null) {
                            newValueList.add(new RowDataObject(tuple.item1,
                                    false,
                                    0
                            ));
                        } else {
                            newValueList.add(new RowDataObject(tuple.item1,
                                    tuple.item2,
                                    0
                            ));
                        }
                    } else {
                        newValueList.add(new RowDataObject(tuple.item1,
                                tuple.item2,
                                0
                        ));
                    }
                }
            }

            newColumnMap.put(key, newValueList);
        }

        return newColumnMap;
    }

    /**
     * Looks a column name up in the entry item type's properties; returns null for names the entry
     * does not define.
     */
    private IDataEntityProperty getProperty(String columnName) {
        IDataModel model = entryGrid.getModel();
        IDataEntityType entryType = ((ICollectionProperty) model.getProperty(entryGrid.getEntryKey())).getItemType();
        DataEntityPropertyCollection properties = entryType.getProperties();
        return properties.get(columnName);
    }

    /**
     * Works in two passes. The first pass builds an ordered column map: unknown columns without
     * the "$$" prefix are dropped, and item-class type columns are moved ahead of the columns that
     * depend on them. The second pass resolves each column by property kind, writes the model and
     * collects the written tuples; flex columns recurse into this method with their split
     * sub-columns.
     */
    private Map<String, List<Tuple<Integer, Object>>> setRowDataHandler(Map<String, List<RowDataObject>> columnMap, Map<String, List<QFilter>> columnQFilter) {
        Map<String, List<Tuple<Integer, Object>>> retColumnMap = new LinkedHashMap<>(columnMap.size());
        IDataModel model = entryGrid.getModel();

        // One flex helper covers the whole column map and is shared by both passes, so the objects
        // it changes in the first pass are the ones resolved in the second.
        EntryGridSetRowFelxDataService flexDataService = new EntryGridSetRowFelxDataService(entryGrid, columnMap);
        Map<String, List<RowDataObject>> sortedMap = new LinkedHashMap<>(columnMap.size());
        for (Map.Entry<String, List<RowDataObject>> columnEntry : columnMap.entrySet()) {
            IDataEntityProperty prop = getProperty(columnEntry.getKey());

            if (prop == null) {
                String flexPropKey = columnEntry.getKey();

                // A "$$" prefix marks a flex sub-field column. Its objects are adjusted by the
                // flex helper, and it is kept out of the ordered map when its base property column
                // is also in the paste.
                if (StringUtils.isNotEmpty(flexPropKey) && flexPropKey.startsWith("$$")) {
                    String basePropertyKey = flexDataService.getBasePropertyKey(flexPropKey);
                    flexDataService.modifyRowDataObject(columnEntry.getValue());

                    if (StringUtils.isNotEmpty(basePropertyKey) && columnMap.containsKey(basePropertyKey)) {
                        continue;
                    }
                } else {
                    continue;
                }
            }

            // Puts the type column first so its pasted values are available when the item-class
            // column is resolved. Example: input order [item, itemtype] becomes [itemtype, item].
            if (prop instanceof ItemClassProp) {
                String typePropName = ((ItemClassProp) prop).getTypePropName();

                if (columnMap.containsKey(typePropName)
                    && !sortedMap.containsKey(typePropName)) {
                    sortedMap.put(typePropName, columnMap.get(typePropName));
                }
            }

            // putIfAbsent keeps a type column that was already inserted early from being added a
            // second time.
            sortedMap.putIfAbsent(columnEntry.getKey(), columnEntry.getValue());
        }

        for (Map.Entry<String, List<RowDataObject>> columnEntry : sortedMap.entrySet()) {
            boolean isBaseDataFlexProp = false;
            IDataEntityProperty prop = getProperty(columnEntry.getKey());
            // Columns the entry does not define may be flex sub-fields; the helper builds a
            // property for them, and a non-null result marks the column as a basedata flex field.
            if (prop == null) {
                flexDataService.initFlexInfo(columnMap, columnEntry.getKey());
                prop = flexDataService.getFlexProperty(columnEntry.getKey());

                if (prop != null) {
                    isBaseDataFlexProp = true;
                }
            }

            if (prop == null) {
                continue;
            }

            boolean isSimpleValue = true;
            // Values are taken from the ordered map by the property's name, not by the loop's
            // column key.
            List<RowDataObject> rkValues = sortedMap.get(prop.getName());

            // A flex column is split into its sub-columns, which go through this same method; only
            // the results are merged, and the flex column itself is never written directly.
            if (prop instanceof FlexProp) {
                Map<String, List<RowDataObject>> flexColumnMap = new HashMap<>(2);
                flexColumnMap.put(columnEntry.getKey(), rkValues);
                Map<String, List<RowDataObject>> flexSplitDataMap = flexDataService.getFlexSplitDataMap(flexColumnMap);

                if (flexSplitDataMap != null && flexSplitDataMap.size() > 0) {
                    Map<String, List<Tuple<Integer, Object>>> flexRetColumnMap = setRowDataHandler(flexSplitDataMap, columnQFilter);
                    retColumnMap.putAll(flexRetColumnMap);
                }

                continue;
            } else if (prop instanceof ItemClassProp) {
                isSimpleValue = false;
                String typePropName = ((ItemClassProp) prop).getTypePropName();
                List<RowDataObject> typeRkValues = sortedMap.get(typePropName);
                itemBaseDataPropHandler(prop, typeRkValues, rkValues, columnQFilter);
            } else if (prop instanceof BasedataProp) {
                isSimpleValue = false;

                if (isBaseDataFlexProp) {
                    baseDataFlexPropHandler(prop, rkValues, columnQFilter, flexDataService);
                } else {
                    baseDataPropHandler(prop, rkValues, columnQFilter);
                }
            } else if (prop instanceof MulBasedataProp) {
                isSimpleValue = false;
                multiBaseDataPropHandler(prop, rkValues, columnQFilter);
            } else if (prop instanceof RefBillProp) {
                isSimpleValue = false;
                refBillPropHandler(prop, rkValues, columnQFilter);
            }

            // 生成Tuple， 此处可以先处理一部分数据
            List<Tuple<Integer, Object>> tupleList = new ArrayList<>(rkValues.size());
            // 动态对象
            Map<Integer, Object> tupleMap = new HashMap<>(rkValues.size());

            // The sort is stable, so sorting by seq puts first items before second items while
            // each row's items stay in paste order. Per row, the numbers of resolved items are
            // joined with ";" and their records are kept by primary key; unresolved items are
            // dropped. Example: row 2 "A;X" with only A found gives tuple (2,"A") and data {pk of
            // A → A}.
            if (prop instanceof MulBasedataProp) {
                // 这里需要处理多选场景
                Map<Integer, List<Object>> valueMap = new HashMap<>(rkValues.size());
                // 动态类型
                Map<Integer, LinkedHashMap<Object, DynamicObject>> dataMap = new HashMap<>(rkValues.size());
                rkValues.sort(Comparator.comparingInt(x -> x.seq));

                for (RowDataObject rowDataObject : rkValues) {
                    LinkedHashMap dataobjects = null;
                    List<Object> objects = null;
                    if (valueMap.containsKey(rowDataObject.getRowIndex())) {
                        objects = valueMap.get(rowDataObject.getRowIndex());
                        dataobjects = dataMap.get(rowDataObject.getRowIndex());
                    } else {
                        objects = new ArrayList<>(10);
                        dataobjects = new LinkedHashMap<>(10);
                    }

                    if (rowDataObject.getData() != null) {
                        objects.add(rowDataObject.getNumber());
                        if (rowDataObject.getData() != null) {
                            // Keying by primary key means the same record pasted twice in one cell
                            // is stored once.
                            dataobjects.put(rowDataObject.getData().getPkValue(), rowDataObject.getData());
                        }
                    }
                    valueMap.put(rowDataObject.getRowIndex(), objects);
                    dataMap.put(rowDataObject.getRowIndex(), dataobjects);
                }

                for (Map.Entry<Integer, List<Object>> entry : valueMap.entrySet()) {
                    tupleList.add(new Tuple<>(entry.getKey(), StringUtils.join(entry.getValue().toArray(), ";")));
                }

                for (Map.Entry<Integer, LinkedHashMap<Object, DynamicObject>> entry : dataMap.entrySet()) {
                    tupleMap.put(entry.getKey(), entry.getValue());
                }
            } else {
                // For all other kinds, each object gives one tuple holding its number (the raw
                // value for simple fields) and, for reference fields, the resolved record, which
                // stays null when nothing matched.
                for (RowDataObject rowDataObject : rkValues) {
                    Integer rowIndex = rowDataObject.getRowIndex();
                    Object value = rowDataObject.getNumber();

                    // Pasted time text is converted to seconds by TimeProp.timeToSecond before it
                    // is written.
                    if (prop instanceof TimeProp) {
                        // 此处特殊处理时间段
                        value = TimeProp.timeToSecond(value, prop.getName());
                    }

                    tupleList.add(new Tuple<>(rowIndex, value));
                    tupleMap.put(rowIndex, rowDataObject.getData());
                }
            }

            // For basedata flex fields, the helper collects the values and saves them itself; no
            // before-post-back event and no direct setValue happen here.
            if (isBaseDataFlexProp) {
                flexDataService.getFlexValueMap(prop, isSimpleValue, tupleList, tupleMap);
                flexDataService.saveFlexDataAndSetValue(prop.getName());
                retColumnMap.put(prop.getName(), tupleList);
                continue;
            }

            for (Tuple<Integer, Object> tuple : tupleList) {
                Integer rowIndex = tuple.item1;
                Object value = tuple.item2;

                // A simple field fires the before-post-back event with the raw value. If no plugin
                // cancels it, the model context variable is set, then the value is written to the
                // row.
                if (isSimpleValue) {
                    // 触发字段回调事件
                    BeforeFieldPostBackEvent e = triggerBeforeFieldPost(prop, model, value, rowIndex);
                    if (!e.isCancel()) {
                        model.putContextVariable("BOS_ENTRYGRID_SETROWDATA", "true");
                        model.setValue(prop.getName(), value, rowIndex);
                    }
                } else {
                    // 复杂属性基础资料、多选基础资料、单据标识、物料分类
                    BeforeFieldPostBackEvent e = triggerBeforeFieldPost(prop, model, value.toString(), rowIndex);
                    if (!e.isCancel()) {
                        Object data = tupleMap.get(tuple.item1);
                        if (prop instanceof MulBasedataProp) {
                            if (data instanceof LinkedHashMap && ((LinkedHashMap) data).size() > 0) {
                                model.setValue(prop.getName(), data, rowIndex);
                            } else {
                                model.setValue(prop.getName(), null, rowIndex);
                            }
                        } else {
                            model.setValue(prop.getName(), data, rowIndex);
                        }
                    }
                }
            }
            // Tuples are recorded even for rows whose write a plugin cancelled.
            retColumnMap.put(prop.getName(), tupleList);
        }

        return retColumnMap;
    }

    /**
     * Builds the before-post-back event for one cell and fires it through the form's plugin proxy
     * so plugins can cancel the write. For a sub-entry field, the parent row index is the parent
     * entry's current row; otherwise it is -1.
     */
    private BeforeFieldPostBackEvent triggerBeforeFieldPost(IDataEntityProperty prop, IDataModel model, Object value, int rowIndex) {
        FieldEdit edit = (FieldEdit) this.entryGrid.getView().getControl(prop.getName());
        int parentRowIndex = -1;
        if (prop.getParent() instanceof SubEntryType) {
            parentRowIndex = model.getEntryCurrentRowIndex(prop.getParent().getParent().getName());
        }
        BeforeFieldPostBackEvent e = new BeforeFieldPostBackEvent(edit, value, rowIndex, parentRowIndex);
        e.setKey(prop.getName());
        FormViewPluginProxy pluginProxy = this.entryGrid.getView().getService(FormViewPluginProxy.class);
        pluginProxy.fireBeforeFieldPostBack(e);

        return e;
    }

    /**
     * Resolves item-class cells. Each cell's type is the non-blank pasted type value in the same
     * row, or else the type currently in the model for that row. Cells with no type are cleared by
     * setting their text and number to "". The remaining cells are grouped by type name and
     * resolved by name, then by number, against that type's entity.
     */
    private void itemBaseDataPropHandler(IDataEntityProperty prop, List<RowDataObject> typeRkValues, List<RowDataObject> rkValues, Map<String, List<QFilter>> columnQFilter) {
        Map<String, List<RowDataObject>> typeValues = new HashMap<>();
        Map<String, Integer> typeRows = new HashMap<>();

        for (RowDataObject rowDataObject : rkValues) {
            String typeName = null;
            if (typeRkValues != null && typeRkValues.size() > 0) {
                for (RowDataObject typeRowData : typeRkValues) {
                    if (Objects.equals(typeRowData.getRowIndex(), rowDataObject.getRowIndex()) && StringUtils.isNotBlank(typeRowData.getRowData())) {
                        typeName = typeRowData.getRowData().toString();
                        break;
                    }
                }
            }

            if (typeName == null) {
                Object obj = entryGrid.getModel().getValue(((ItemClassProp) prop).getTypePropName(), rowDataObject.getRowIndex());
                if (StringUtils.isNotBlank(obj)) {
                    typeName = obj.toString();
                }
            }

            if (typeName != null) {
                if (typeValues.containsKey(typeName)) {
                    typeValues.get(typeName).add(rowDataObject);
                } else {
                    List<RowDataObject> newList = new ArrayList<>();
                    newList.add(rowDataObject);
                    typeValues.put(typeName, newList);
                }

                // The first row seen for each type is where the current row is moved when that
                // type's filters are built.
                typeRows.putIfAbsent(typeName, rowDataObject.getRowIndex());
            } else {
                // 此处说明对象类型为空，则应该清空当前
                rowDataObject.setRowData("");
                rowDataObject.setNumber("");
            }
        }

        // Saved so the current row can be restored once every type group has been processed.
        int currentIndex = entryGrid.getModel().getEntryCurrentRowIndex(entryGrid.getEntryKey());

        for (Map.Entry<String, List<RowDataObject>> entry : typeValues.entrySet()) {
            // The type value is used directly as the entity name for the metadata lookup.
            BasedataEntityType dataEntityType = (BasedataEntityType) EntityMetadataCache.getDataEntityType(entry.getKey());
            entryGrid.getModel().setEntryCurrentRowIndex(entryGrid.getEntryKey(), typeRows.get(entry.getKey()));
            // 过滤条件
            List<QFilter> qFilterList = new ArrayList<>(buildRowDataFilter(dataEntityType, prop));
            String searchKey = dataEntityType.getSearchNumberKey();
            String name = dataEntityType.getNameProperty();
            IDataEntityProperty nameProp = dataEntityType.getProperties().get(name);

            loadRowDataByName(prop, dataEntityType, nameProp, entry.getValue(), searchKey, qFilterList);

            // 处理编码匹配
            loadRowDataByNumber(dataEntityType, entry.getValue(), searchKey, qFilterList);
        }

        entryGrid.getModel().setEntryCurrentRowIndex(entryGrid.getEntryKey(), currentIndex);
    }

    /**
     * Resolves a basedata flex sub-field group by group. The flex control key is the part of the
     * property name after the "$$" prefix and before the first "__"; for example "$$f1__f2" gives
     * "f1". For each group, the current row and the flex model are moved to the group's first row
     * before lookup. Both are restored at the end.
     */
    private void baseDataFlexPropHandler(IDataEntityProperty prop, List<RowDataObject> rkValues, Map<String, List<QFilter>> columnQFilter, EntryGridSetRowFelxDataService flexDataService) {
        int currentIndex = entryGrid.getModel().getEntryCurrentRowIndex(entryGrid.getEntryKey());

        String[] keys = prop.getName().substring(2).split("__");
        String flexKey = keys[0];
        FlexEdit flexEdit = (FlexEdit) entryGrid.getView().getControl(flexKey);

        Map<Object, List<RowDataObject>> rkValuesRowListMap = flexDataService.getRkValuesRowListMap(prop.getName(), rkValues);

        for (Map.Entry<Object, List<RowDataObject>> rkValuesRow : rkValuesRowListMap.entrySet()) {
            List<RowDataObject> rkValuesByGroup = rkValuesRow.getValue();

            if (rkValuesByGroup == null || rkValuesByGroup.isEmpty()) {
                continue;
            }

            RowDataObject rowDataObject = rkValuesByGroup.get(0);

            entryGrid.getModel().setEntryCurrentRowIndex(entryGrid.getEntryKey(), rowDataObject.getRowIndex());
            flexEdit.getFlexModel(rowDataObject.getRowIndex(), true);
            // A fresh copy per group, because baseDataPropHandler adds an entry for this property
            // into the map it is given.
            Map<String, List<QFilter>> columnQFilterTemp = new HashMap<>(16);
            if (columnQFilter != null && !columnQFilter.isEmpty()) {
                columnQFilterTemp.putAll(columnQFilter);
            }
            baseDataPropHandler(prop, rkValuesByGroup, columnQFilterTemp);
        }

        entryGrid.getModel().setEntryCurrentRowIndex(entryGrid.getEntryKey(), currentIndex);
        flexEdit.getFlexModel(currentIndex, true);
    }

    /**
     * Resolves single basedata cells against the property's basedata type, doing nothing when that
     * type is null. Each filter group gets its own lookup, first by name, then by number.
     */
    private void baseDataPropHandler(IDataEntityProperty prop, List<RowDataObject> rkValues,
                                     Map<String, List<QFilter>> columnQFilter) {
        BasedataEntityType dataEntityType = (BasedataEntityType) ((BasedataProp) prop)
                .getDynamicComplexPropertyType();
        if (dataEntityType == null) {
            return;
        }

        columnQFilter.computeIfAbsent(prop.getName(), k -> new ArrayList<>());
        List<Map<String, Object>> rowDataByGroupFilterList = getRowDataByFilterGroup(prop, rkValues, dataEntityType);

        for (Map<String, Object> rowDataByGroupFilter : rowDataByGroupFilterList) {
            List<QFilter> qFilters = (List<QFilter>) rowDataByGroupFilter.get("qFilters");
            List<RowDataObject> rkValuesTemp = (List<RowDataObject>) rowDataByGroupFilter.get("rkValues");
            // A new list per group, because loadRowDataByNumber appends its number filter to it.
            // Without the copy, that filter would leak into the listener filters and into the
            // other groups.
            List<QFilter> qFilterList = new ArrayList<>(columnQFilter.get(prop.getName()));
            qFilterList.addAll(qFilters);

            String searchKey = dataEntityType.getSearchNumberKey();
            String name = dataEntityType.getNameProperty();
            IDataEntityProperty nameProp = dataEntityType.getProperties().get(name);

            // Name matching runs first; every cell it claims is marked loaded, so the number
            // lookup skips it.
            loadRowDataByName(prop, dataEntityType, nameProp, rkValuesTemp, searchKey, qFilterList);

            // 处理编码匹配
            loadRowDataByNumber(dataEntityType, rkValuesTemp, searchKey, qFilterList);
        }
    }

    /**
     * Same flow as baseDataPropHandler, but the basedata type comes from the multi-select
     * property's referenced basedata property, and every split item is resolved on its own.
     */
    private void multiBaseDataPropHandler(IDataEntityProperty prop, List<RowDataObject> rkValues, Map<String, List<QFilter>> columnQFilter) {
        BasedataEntityType dataEntityType = (BasedataEntityType) ((MulBasedataProp) prop)
                .getRefBaseProp()
                .getDynamicComplexPropertyType();
        if (dataEntityType == null) {
            return;
        }

        columnQFilter.computeIfAbsent(prop.getName(), k -> new ArrayList<>());

        List<Map<String, Object>> rowDataByGroupFilterList = getRowDataByFilterGroup(prop, rkValues, dataEntityType);

        for (Map<String, Object> rowDataByGroupFilter : rowDataByGroupFilterList) {
            List<QFilter> qFilters = (List<QFilter>) rowDataByGroupFilter.get("qFilters");
            List<RowDataObject> rkValuesTemp = (List<RowDataObject>) rowDataByGroupFilter.get("rkValues");
            List<QFilter> qFilterList = new ArrayList<>(columnQFilter.get(prop.getName()));

            qFilterList.addAll(qFilters);

            String searchKey = dataEntityType.getSearchNumberKey();
            String name = dataEntityType.getNameProperty();
            IDataEntityProperty nameProp = dataEntityType.getProperties().get(name);

            loadRowDataByName(prop, dataEntityType, nameProp, rkValuesTemp, searchKey, qFilterList);

            // 处理编码匹配
            loadRowDataByNumber(dataEntityType, rkValuesTemp, searchKey, qFilterList);
        }
    }

    /**
     * Resolves ref bill cells. Numbers are searched by the type's bill number field, which is
     * first checked against the type's table fields. The lookups run on the property's dynamic
     * complex type, while the name property comes from the entity type.
     */
    private void refBillPropHandler(IDataEntityProperty prop, List<RowDataObject> rkValues, Map<String, List<QFilter>> columnQFilter) {
        BasedataEntityType dataEntityType = (BasedataEntityType) ((RefBillProp) prop).getComplexType();
        if (dataEntityType == null) {
            return;
        }

        columnQFilter.computeIfAbsent(prop.getName(), k -> new ArrayList<>());

        List<Map<String, Object>> rowDataByGroupFilterList = getRowDataByFilterGroup(prop, rkValues, dataEntityType);

        for (Map<String, Object> rowDataByGroupFilter : rowDataByGroupFilterList) {
            List<QFilter> qFilters = (List<QFilter>) rowDataByGroupFilter.get("qFilters");
            List<RowDataObject> rkValuesTemp = (List<RowDataObject>) rowDataByGroupFilter.get("rkValues");
            List<QFilter> qFilterList = new ArrayList<>(columnQFilter.get(prop.getName()));
            qFilterList.addAll(qFilters);

            String searchKey = dataEntityType.getBillNo();
            DynamicObjectType dynamicObjectType = ((RefBillProp) prop).getDynamicComplexPropertyType();
            String name = dataEntityType.getNameProperty();
            IDataEntityProperty nameProp = dataEntityType.getProperties().get(name);
            // The display name falls back to the property name; it is passed to the table-field
            // check.
            String refBillDisplayName = prop.getDisplayName() == null ? prop.getName() : prop.getDisplayName().toString();

            RefBillDataSearchHelper.checkRefBillIsExistTableFields(dataEntityType, refBillDisplayName, searchKey);

            loadRowDataByName(prop, dynamicObjectType, nameProp, rkValuesTemp, searchKey, qFilterList);
            // 处理编码匹配
            loadRowDataByNumber(dynamicObjectType, rkValuesTemp, searchKey, qFilterList);
        }
    }

    /**
     * For basedata whose master id property is set and whose master id type is 2, returns the
     * complex type of the MasterBasedataProp it points to; in every other case returns the type
     * unchanged.
     */
    private DynamicObjectType getMasterType(DynamicObjectType dynamicObjectType) {
        if (dynamicObjectType instanceof BasedataEntityType) {
            BasedataEntityType dt = (BasedataEntityType) dynamicObjectType;
            if (StringUtils.isNotBlank(dt.getMasteridPropName()) && dt.getMasteridType() == 2) {
                IDataEntityProperty masterIdProp = dt.findProperty(dt.getMasteridPropName());
                if (masterIdProp instanceof MasterBasedataProp) {
                    return (RefEntityType) ((MasterBasedataProp) masterIdProp).getComplexType();
                }
            }
        }

        return dynamicObjectType;
    }

    /**
     * Matches pasted text against record names. It only runs when name support is on, the type's
     * name property is multilingual text and the list is not null. Distinct non-blank texts are
     * queried in one pass, and the matching ids are grouped by name. Unique matches, or the first
     * match when that is configured, get their record and number set.
     */
    private void loadRowDataByName(IDataEntityProperty prop, DynamicObjectType dynamicObjectType, IDataEntityProperty nameProp, List<RowDataObject> rowDataObjectList, String searchNumberKey, List<QFilter> qFilterList) {
        try (EntityTraceSpan span = EntityTracer.create(
                SPAN_TYPE_NAME,
                "loadRowDataByName"
        )) {
            span.addTag("entryKey", entryGrid.getEntryKey());
            span.addTag("propName", prop.getName());
            span.addTag("typeName", dynamicObjectType.getName());
            span.addTag("alias", dynamicObjectType.getAlias());
            span.addTag("nameProp", nameProp != null ? nameProp.getName() : "");
            span.addTag("searchKey", searchNumberKey);
            span.addTag("supportName", supportNameConfig() ? "true" : "false");
            try {
                span.addLocaleTag("qFilterList", qFilterList);
                span.addTag("rowData", rowDataObjectList != null ? JSONUtils.toString(rowDataObjectList) : "null");
            } catch (IOException e) {
                log.error("loadRowDataByName input rowDataObjectList format error:%s", e.getMessage());
            }
        }

        if (!supportNameConfig() || !(nameProp instanceof MuliLangTextProp) || rowDataObjectList == null) {
            return;
        }

        Set<Object> nameList = new HashSet<>(rowDataObjectList.size());

        for (RowDataObject rowDataObject : rowDataObjectList) {
            if (StringUtils.isNotBlank(rowDataObject.getRowData())) {
                nameList.add(rowDataObject.getRowData());
            }

        }

        if (nameList.isEmpty()) {
            return;
        }

        Map<String, List<Object>> result = new HashMap<>(16);
        // 查询数据
        DynamicObjectType masterType = getMasterType(dynamicObjectType);
        String nameField = null;

        if (dynamicObjectType instanceof BasedataEntityType) {
            // When the master type differs and is named bd_material, the name is read through the
            // master id property. For example, a master id property "m" and name property "name"
            // give the field "m.name".
            if (!masterType.getName().equals(dynamicObjectType.getName()) && "bd_material".equals(masterType.getName())) {
                nameField = ((BasedataEntityType) dynamicObjectType).getMasteridPropName() + "." + ((BasedataEntityType) masterType).getNameProperty();
            } else {
                nameField = ((BasedataEntityType) dynamicObjectType).getNameProperty();
            }
        } else if (dynamicObjectType instanceof RefEntityType) {
            nameField = ((RefEntityType) dynamicObjectType).getNameProperty();
        }

        if (StringUtils.isEmpty(nameField)) {
            return;
        }

        List<QFilter> filters = new ArrayList<>(4);
        filters.add(new QFilter(nameField, "in", nameList.toArray()));

        if (prop instanceof AssistantProp) {
            // Assistant data is also limited to the property's assistant type, read from the
            // "group" field after parsing the type id as a long.
            filters.add(new QFilter("group", "=", Long.parseLong (((AssistantProp) prop).getAsstTypeId())));
        }

        // 过滤查询条件。
        if (qFilterList != null && !qFilterList.isEmpty()) {
            filters.addAll(qFilterList);
        }

        ORM orm = ORM.create();
        // Each result row holds the id in column 0 and the name in column 1.
        try (DataSet ds = orm.queryDataSet("EntryGridSetRowData.queryByName", dynamicObjectType.getName(),
                "id," + nameField, filters.toArray(new QFilter[0]), null, -1, WithEntityEntryDistinctable.get())) {
            ds.forEach(row -> {
                Object id = row.get(0);
                String name = row.getString(1);

                if (result.containsKey(name)) {
                    result.get(name).add(id);
                } else {
                    List<Object> list = new ArrayList<>();
                    list.add(id);
                    result.put(name, list);
                }
            });
        }

        // With no name hits at all, every cell is left for the number lookup.
        if (result.isEmpty()) {
            return;
        }

        // Any cell whose text matched at least one record is marked loaded and has its number
        // blanked. Cells with several matches are therefore kept from the number lookup and end up
        // cleared unless the first match is taken below.
        for (RowDataObject rowDataObject : rowDataObjectList) {
            String name = rowDataObject.getRowData().toString();
            if (result.containsKey(name)) {
                rowDataObject.setLoaded(true);
                rowDataObject.setNumber("");
            }
        }

        // Names with exactly one id always resolve; names with several ids resolve to the first
        // only when that is configured.
        boolean selectFirst = isSelectFirstOnMultiMatch();
        // 过滤出只有一条的数据，多条时按配置取第一条
        Map<String, Object> nameIdMap = new HashMap<>(16);

        for (Map.Entry<String, List<Object>> entry : result.entrySet()) {
            if (entry.getValue().size() == 1) {
                nameIdMap.put(entry.getKey(), entry.getValue().get(0));
            } else if (selectFirst && !entry.getValue().isEmpty()) {
                nameIdMap.put(entry.getKey(), entry.getValue().get(0));
            }
        }

        if (nameIdMap.isEmpty()) {
            return;
        }

        // Records are loaded by id through BusinessDataReader's cache.
        Map<Object, DynamicObject> idObjectMap = BusinessDataReader.loadFromCache(nameIdMap.values().toArray(), dynamicObjectType);
        // A two-part search key reads the number from the referenced master object. Example:
        // "masterid.number" gives master key "masterid" and number key "number", while "number"
        // alone gives "number" for both.
        String[] keyArr = searchNumberKey.split("\\.");
        String masterKey = keyArr[0];
        String numberKey = keyArr.length == 2 ? keyArr[1] : keyArr[0];

        for (RowDataObject rowDataObject : rowDataObjectList) {
            String name = rowDataObject.getRowData().toString();
            if (nameIdMap.containsKey(name) && idObjectMap.containsKey(nameIdMap.get(name))) {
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

    /**
     * Resolves every cell not yet claimed by name matching. Its numbers go into one "in" filter
     * that is appended to the caller's filter list, and matching records are loaded in a batch
     * through the model. The records are then indexed by number text and matched back to the
     * cells.
     */
    private void loadRowDataByNumber(DynamicObjectType dataEntityType,
                                     List<RowDataObject> rowDataObjectList,
                                     String searchNumberKey,
                                     List<QFilter> qFilterList) {
        try (EntityTraceSpan span = EntityTracer.create(
                SPAN_TYPE_NAME,
                "loadRowDataByNumber"
        )) {
            span.addTag("entryKey", entryGrid.getEntryKey());
            span.addTag("typeName", dataEntityType.getName());
            span.addTag("alias", dataEntityType.getAlias());
            span.addTag("searchKey", searchNumberKey);
            try {
                span.addLocaleTag("qFilterList", qFilterList);
                span.addTag("rowData", rowDataObjectList != null ? JSONUtils.toString(rowDataObjectList) : "null");
            } catch (IOException e) {
                log.error("loadRowDataByNumber input rowDataObjectList format error:%s", e.getMessage());
            }
        }

        if (rowDataObjectList == null) {
            return;
        }

        Set<Object> numberList = new HashSet<>(rowDataObjectList.size());

        for (RowDataObject rowDataObject : rowDataObjectList) {
            // Cells already claimed by name are excluded, so they are not queried twice.
            if (!rowDataObject.getLoaded()) {
                numberList.add(rowDataObject.getNumber());
            }
        }

        if (numberList.isEmpty()) {
            return;
        }

        qFilterList.add(new QFilter(searchNumberKey, "in", numberList));
        Map<Object, DynamicObject> data = this.entryGrid.getModel().loadReferenceDataBatch(dataEntityType, qFilterList);
        Map<Object, List<DynamicObject>> numberDatas = new HashMap<>(data.size());

        if (data != null) {
            for (DynamicObject dynamicObject : data.values()) {
                String number = null;
                try {
                    // Reads the number through the full search key. When that gives a blank value,
                    // the finally block retries with the last segment of the key read directly on
                    // the record.
                    if (StringUtils.isNotBlank(dynamicObject.get(searchNumberKey))) {
                        number = dynamicObject.getString(searchNumberKey);
                    }
                } finally {
                    if (StringUtils.isBlank(number)) {
                        String[] keyArr = searchNumberKey.split("\\.");
                        String numberKey = keyArr.length == 2 ? keyArr[1] : keyArr[0];

                        if (dynamicObject.containsProperty(numberKey)
                                && StringUtils.isNotBlank(dynamicObject.get(numberKey))) {
                            number = dynamicObject.getString(numberKey);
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

        // A number with no record is blanked, so the field is cleared. One record resolves the
        // cell. Several records resolve to the first only when that is configured; otherwise the
        // number is blanked. Blank numbers are left alone with no record.
        for (RowDataObject rowDataObject : rowDataObjectList) {
            if (rowDataObject.getLoaded()) {
                continue;
            }

            Object number = rowDataObject.getNumber();

            if (StringUtils.isNotBlank(number)) {
                if (!numberDatas.containsKey(number)) {
                    rowDataObject.setNumber("");
                } else {
                    rowDataObject.setLoaded(true);
                    List<DynamicObject> dynamicObjects = numberDatas.get(number);

                    if (dynamicObjects != null && dynamicObjects.size() == 1) {
                        rowDataObject.setData(dynamicObjects.get(0));
                    } else if (dynamicObjects != null && !dynamicObjects.isEmpty() && isSelectFirstOnMultiMatch()) {
                        rowDataObject.setData(dynamicObjects.get(0));
                    } else {
                        rowDataObject.setNumber("");
                    }
                }
            }
        }
    }

    /**
     * Splits the cells of one property into groups that share the same filters. With per-row
     * filtering on, and the field either listed or the list empty, filters are built with the
     * current row moved to each cell's row. Rows whose filter lists have the same text are grouped
     * together: rows 0 and 2 with identical filters and row 1 different give groups [0,2] and [1].
     * Otherwise there is one group, with filters built once at the current row.
     */
    private List<Map<String, Object>> getRowDataByFilterGroup(IDataEntityProperty prop, List<RowDataObject> rkValues, BasedataEntityType dataEntityType) {
        List<Map<String, Object>> rowDataByGroupFilterList = new ArrayList<>(10);
        int currentIndex;
        if (setRowDataConfig != null && setRowDataConfig.isSupportByRowSetFilter()
                && (setRowDataConfig.getByRowSetFilterFields().isEmpty() || setRowDataConfig.getByRowSetFilterFields().contains(prop.getName()))) {
            Map<String, Map<String, Object>> map = new LinkedHashMap<>(10);
            currentIndex = entryGrid.getModel().getEntryCurrentRowIndex(entryGrid.getEntryKey());

            for (RowDataObject rowDataObject : rkValues) {
                entryGrid.getModel().setEntryCurrentRowIndex(entryGrid.getEntryKey(), rowDataObject.getRowIndex());
                List<QFilter> qFilters = buildRowDataFilter(dataEntityType, prop);
                String key = qFilters.toString();
                Map<String, Object> rowDataByGroupFilterMap = map.get(key);

                if (map.get(key) == null) {
                    rowDataByGroupFilterMap = new HashMap<>(4);
                    rowDataByGroupFilterMap.put("qFilters", qFilters);
                    rowDataByGroupFilterMap.put("rkValues", new ArrayList<RowDataObject>(16));
                    map.put(key, rowDataByGroupFilterMap);
                }

                ((ArrayList<RowDataObject>) rowDataByGroupFilterMap.get("rkValues")).add(rowDataObject);
            }

            // Restores the current row that was moved while the per-row filters were built.
            entryGrid.getModel().setEntryCurrentRowIndex(entryGrid.getEntryKey(), currentIndex);
            Collection<Map<String, Object>> values = map.values();

            for(Map<String,Object> entrie : values){
                rowDataByGroupFilterList.add(entrie);
            }
        } else {
            Map<String, Object> rowDataByGroupFilterMap = new LinkedHashMap<>(10);
            rowDataByGroupFilterMap.put("qFilters", buildRowDataFilter(dataEntityType, prop));
            rowDataByGroupFilterMap.put("rkValues", rkValues);
            rowDataByGroupFilterList.add(rowDataByGroupFilterMap);
        }
        return rowDataByGroupFilterList;
    }

    /**
     * One pasted cell, or one item of a multi-select cell, as it moves through resolution. rowData
     * keeps the pasted text used for name matching. number starts equal to it and is replaced by
     * the resolved number, or by "" when the field should be cleared. loaded marks that the name
     * or number stage has claimed the cell, data holds the resolved record, and seq is the item's
     * position within its cell.
     */
    static class RowDataObject {
        private Integer rowIndex;
        private Object rowData;
        private Boolean loaded;
        private Object number;
        private DynamicObject data;
        private Integer seq;

        /**
         * Starts unresolved, with the number equal to the pasted value and no record.
         */
        public RowDataObject(Integer rowIndex, Object rowData, Integer seq) {
            this.rowIndex = rowIndex;
            this.rowData = rowData;
            this.loaded = false;
            this.number = this.rowData;
            this.seq = seq;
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

        public Object getNumber() {
            return number;
        }

        public void setNumber(Object number) {
            this.number = number;
        }

        public Integer getSeq() {
            return seq;
        }

        public void setSeq(Integer seq) {
            this.seq = seq;
        }

        public DynamicObject getData() {
            return data;
        }

        public void setData(DynamicObject data) {
            this.data = data;
        }
    }
}
