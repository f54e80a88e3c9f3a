/*
 * Provides the base grid control: per-grid client state lives in a GridState map fetched from the
 * client view proxy, client postbacks are merged into that map, and grid interactions are passed
 * on to registered listeners. postBack merges the posted map into the state and then raises
 * focus-row and selection-change notifications. The click, double-click, header, hyperlink,
 * toolbar and pager entry points each build an event and call every listener inside its own
 * tracing span. Page size is resolved by getPageRow together with GridState.getPageRows, which
 * caps stored values. Selection, focus and style calls are forwarded to the client proxy. Most
 * members need a bound view, because getEntryState reads the proxy from it.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.report.CellStyle;
import kd.bos.entity.report.RowStyle;
import kd.bos.form.ClientActions;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.control.events.HeaderCellClickEvent;
import kd.bos.form.control.events.HeaderCellClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.SelectRowsEvent;
import kd.bos.form.control.events.SelectRowsEventListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.PagerClickEvent;
import kd.bos.form.events.PagerClickListener;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * 此类为表格控件基类。
 */
@KSObject
@SdkPublic
public abstract class AbstractGrid extends Container {

    /**
     * Span type for every tracing span opened around a listener call, so all listener time is
     * recorded under one category.
     */
    private static final String SPAN_TYPE_PLUGIN = "plugin";

    /**
     * Default declared for the maxPageRow property through the DefaultValueAttribute on
     * getMaxPageRow; getPageRow parses the stored string as the upper bound for a user-saved page
     * size.
     */
    private static final String MAX_PAGE_ROW = "5000";

    /**
     * Stored only; exposed to property handling as SplitPage and read back through isSplitPage.
     */
    private boolean splitPage;

    /**
     * Configured page size: the fallback when the state's pageRows is 0, and the value
     * getEntryState seeds into an empty state.
     */
    protected int pageRow = GridState.DEFAULTPAGEROWS;

    /**
     * Kept as a string because getPageRow parses it with Integer.parseInt; a blank value means no
     * cap is applied to the user-saved page size there, so a non-blank value must be a decimal
     * integer.
     */
    private String maxPageRow;

    private String toolbarLocation = "-1";

    public static final String VIRTUAL_GRID = "VIRTUALVIEWGRID";

    /**
     * Created lazily by addPagerClickListener; firePagerClick treats null as no listeners.
     */
    private java.util.List<PagerClickListener> pagerClickListeners;

    /**
     * Same key as the literal "selRows" used throughout this file for the list of selected row
     * indexes.
     */
    private static final String SELROWS = "selRows";

    /**
     * Key of the flag written by GridState.resetPageRows; while that flag is true, getPageRow
     * ignores the user-saved page size.
     */
    private static final String RESET_PAGEROWS = "resetPageRows";

    /**
     * postBack never copies this key from the client, so the Base64-serialized empty-condition map
     * that GridState keeps under the same literal key is written only on the server side.
     */
    private static final String EMPTY_CONDITION = "emptyCondition";
    /**
     * The constant SELROW_MAP.
     */
    protected static final String SELROW_MAP = "selRowMap";


    private LocaleString displayName;

    /**
     * Created lazily by addHyperClickListener; hyperLinkClick skips dispatch while it is null.
     */
    protected java.util.List<HyperLinkClickListener> hyperLinkClickListeners;

    /**
     * Created lazily by addRowClickListener as a CopyOnWriteArrayList, so the row-click loops
     * iterate over a snapshot and a listener added during dispatch does not disturb them.
     */
    protected java.util.List<RowClickEventListener> rowClickEventListeners;

    protected java.util.List<CellClickListener> cellClickListeners;

    protected java.util.List<HeaderCellClickListener> headerCellClickListeners;

    /**
     * Created eagerly, unlike the other listener lists, because fireBeforeItemClick and
     * fireItemClick iterate it without a null check.
     */
    protected java.util.List<ItemClickListener> barItemClickListeners = new ArrayList<>();

    /**
     * Created lazily by addSelectRowsListener; selectRowsChanged does nothing while it is null.
     */
    protected java.util.List<SelectRowsEventListener> selectRowsListeners;

    private java.util.List<Map<String, String>> freezeList;

    // 是否显示表格设置按钮
    private boolean showGridConfig;

    private java.util.List<Map<String, String>> initField;

    private String columnWidthStyle;

    /**
     * Returns the stored list itself rather than a copy, so changes made by a caller are seen by
     * the control.
     */
    @SimplePropertyAttribute
    public java.util.List<Map<String, String>> getFreezeList() {
        return freezeList;
    }

    public void setFreezeList(java.util.List<Map<String, String>> freezeList) {
        this.freezeList = freezeList;
    }

    /**
     * <p>
     * 是否显示表格按钮
     * </p>
     */
    @SimplePropertyAttribute(name = "ShowGridConfig")
    public boolean isShowGridConfig() {
        return showGridConfig;
    }

    /**
     * <p>
     * 是否显示表格按钮
     * </p>
     */
    public void setShowGridConfig(boolean showGridConfig) {
        this.showGridConfig = showGridConfig;
    }

    /**
     * Stores the reference as given; getInitField returns the same list.
     */
    public void setInitField(java.util.List<Map<String, String>> initField) {
        this.initField = initField;
    }

    @SimplePropertyAttribute
    public java.util.List<Map<String, String>> getInitField() {
        return initField;
    }

    @SimplePropertyAttribute(name = "ColumnWidthStyle")
    public String getColumnWidthStyle() {
        return columnWidthStyle;
    }

    public void setColumnWidthStyle(String columnWidthStyle) {
        this.columnWidthStyle = columnWidthStyle;
    }

    /**
     * Merges one client postback into the grid state and then raises change notifications. The
     * value must be a Map keyed by state names. Row focus and selection are compared against the
     * values held before the merge.
     */
    @Override
    @SdkInternal
    public void postBack(Object value) {
        Map<String, Object> state = (Map<String, Object>) value;
        GridState gridState = getEntryState();
        boolean isFocusRowChanged = false;
        int oldFocusRow = 0;
        int newFocusRow = 0;
        // Both lists are read before the merge loop because the loop overwrites the state's
        // selRows; reading oldRows afterwards would compare the new list with itself.
        java.util.List<Integer> newRows = (java.util.List<Integer>) state.get("selRows");
        java.util.List<Integer> oldRows = (java.util.List<Integer>) gridState.get("selRows");
        for (Map.Entry<String, Object> entry : state.entrySet()) {
            if ("row".equals(entry.getKey())) {
                int oldRow = gridState.getFocusRow();
                // A null posted row counts as unchanged, so no null is stored for the focus row
                // and no focus change is raised.
                int newRow = entry.getValue() == null ? oldRow : (Integer) entry.getValue();
                if (oldRow != newRow) {
                    oldFocusRow = oldRow;
                    newFocusRow = newRow;
                    isFocusRowChanged = true;
                    // The row key is written only when it differs; an unchanged focus row leaves
                    // the state untouched.
                    gridState.put(entry.getKey(), entry.getValue());
                }
            } else if (!EMPTY_CONDITION.equals(entry.getKey())) {
                // emptyCondition 仅由服务端维护
                gridState.put(entry.getKey(), entry.getValue());
            }
        }
        // Runs only after every posted key is merged, so the subclass hook already sees the
        // complete new state.
        if (isFocusRowChanged) {
            focusedRowChanged(newFocusRow, oldFocusRow);
        }
        // The comparison treats null as empty and ignores order: for example [2,1] against [1,2]
        // raises no event, while [1] against null does.
        if (!isEqualsRow(newRows, oldRows)) {
            selectRowsChanged(newRows, oldRows);
        }
    }

    /**
     * 比较两个行是否相同。
     *
     * @param newRows 新行
     * @param oldRows 旧行
     * @return 相同返回true,否则返回false
     */
    @KSMethod
    @SdkInternal
    public boolean isEqualsRow(java.util.List<Integer> newRows, java.util.List<Integer> oldRows) {
        // Null and an empty list are equivalent; null against a non-empty list ends in the final
        // else and returns false.
        if (newRows == null && oldRows == null) {
            return true;
        }
        if (newRows == null && oldRows != null && oldRows.size() == 0) {
            return true;
        }
        if (oldRows == null && newRows != null && newRows.size() == 0) {
            return true;
        }
        // Treats both lists as multisets. Each value is counted by its String form (a null entry
        // counts as "null"), incremented for newRows and decremented for oldRows. For new [1,1,2]
        // and old [1,2,2] the counts go {1:2,2:1} then {1:1,2:0}, so the final check finds 1 and
        // returns false.
        if (newRows != null && oldRows != null && newRows.size() == oldRows.size()) {
            // 统计各行号出现次数，按多重集合比较
            HashMap<String, Integer> map = new HashMap<String, Integer>();
            for (int i = 0; i < newRows.size(); i++) {
                String key = String.valueOf(newRows.get(i));
                if (map.containsKey(key)) {
                    Integer value = map.get(key);
                    map.put(key, ++value);
                } else {
                    map.put(key, 1);
                }
            }
            for (int i = 0; i < oldRows.size(); i++) {
                String key = String.valueOf(oldRows.get(i));
                if (map.containsKey(key)) {
                    Integer value = map.get(key);
                    map.put(key, --value);
                } else {
                    // A value present only in oldRows has no counter, so it fails at once.
                    return false;
                }
            }
            // With equal sizes, every counter reaching zero means the same multiset. Checking only
            // the keys taken from newRows is enough, because any key found only in oldRows already
            // returned false.
            for (int i = 0; i < newRows.size(); i++) {
                Integer value = map.get(String.valueOf(newRows.get(i)));
                if (value != 0) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 选中的行发生改变，触发该方法。
     *
     * @param newRows 新选中的行
     * @param oldRows 旧选中的行
     */
    @KSMethod
    public void selectRowsChanged(java.util.List<Integer> newRows, java.util.List<Integer> oldRows) {
        // One event object is shared by all listeners. An exception thrown by a listener leaves
        // the loop after its span is closed, so later listeners are not called.
        SelectRowsEvent evt = new SelectRowsEvent(this, newRows, oldRows);
        if (this.selectRowsListeners != null) {
            for (SelectRowsEventListener l : this.selectRowsListeners) {
                try (EntityTraceSpan ignored = EntityTracer.create(SPAN_TYPE_PLUGIN,
                        l.getClass().getName() + ".selectRowsChange")) {
                    l.selectRowsChange(evt);
                }
            }
        }
    }

    /**
     * 焦点行的变化处理，由子类实现
     *
     * @param newRow 新行
     * @param oldRow 旧行
     */
    protected void focusedRowChanged(int newRow, int oldRow) {
    }

    /**
     * 是否分页显示
     *
     * @return
     */
    @KSMethod
    @SimplePropertyAttribute(name = "SplitPage")
    public boolean isSplitPage() {
        return splitPage;
    }

    /**
     * 设置是否分页显示标识
     *
     * @param splitPage
     */
    @KSMethod
    public void setSplitPage(boolean splitPage) {
        this.splitPage = splitPage;
    }

    private String pageType = "";

    /**
     * 获取分页类型
     *
     * @return
     */
    @SimplePropertyAttribute(name = "PageType")
    public String getPageType() {
        return pageType;
    }

    /**
     * 设置分页类型
     *
     * @param type
     */
    public void setPageType(String type) {
        this.pageType = type;
    }

    /**
     * 每页显示行数
     *
     * @return
     */
    @KSMethod
    @SimplePropertyAttribute
    @DefaultValueAttribute(value = "20")
    public int getPageRow() {
        // Without a bound view, only the configured pageRow is available. With a view, the state
        // value (seeded and capped by getEntryState and GridState.getPageRows) is preferred.
        if (this.view != null) {
            GridState entryState = this.getEntryState();
            int statePageRows = entryState.getPageRows().intValue();
            // For an EntryGrid whose state has no reset flag, a user-saved page size can replace
            // the state value. Example: state 20, saved 8000, maxPageRow "5000" gives rows 5000,
            // which is stored and returned.
            if (this instanceof EntryGrid && !entryState.isResetPageRows()) {
                String userConfigProfileKey = this.getUserConfigProfileKey();
                // An empty profile key, for example when the view has no form id, skips the
                // user-saved size.
                if (StringUtils.isNotEmpty(userConfigProfileKey)) {
                    int rows = EntryGridRowConfig.readUserPageRows(userConfigProfileKey);
                    // Only a positive saved size that differs from the state is applied; on later
                    // calls the values match and nothing is written again.
                    if (statePageRows != rows && rows > 0) {
                        String mxPageRow = getMaxPageRow();
                        if (StringUtils.isNotBlank(mxPageRow)) {
                            if (rows > Integer.parseInt(mxPageRow)) {
                                rows = Integer.parseInt(mxPageRow);
                            }
                        }
                        entryState.setPageRows(rows);
                        statePageRows = rows;
                    }
                }
            }
            // A zero state value falls back to the configured pageRow.
            return statePageRows != 0 ? statePageRows : this.pageRow;
        }
        return this.pageRow;
    }

    /**
     * 设置每页显示行数。 <br>
     *
     * @param pageRow 每页显示行数。<br>
     */
    @KSMethod
    public void setPageRow(int pageRow) {
        // Changes only the fallback and the seed value; a state that already holds a non-zero
        // pageRows keeps it.
        this.pageRow = pageRow;
    }

    /**
     * 最大每页显示行数
     *
     * @return
     */
    @SimplePropertyAttribute
    @DefaultValueAttribute(value = MAX_PAGE_ROW)
    public String getMaxPageRow() {
        // The field starts null; the DefaultValueAttribute only declares the default used by
        // property handling.
        return maxPageRow;
    }

    /**
     * 设置最大每页显示行数
     *
     * @param maxPageRow 每页最大行数
     */
    public void setMaxPageRow(String maxPageRow) {
        this.maxPageRow = maxPageRow;
    }

    /**
     * 工具栏的位置。 <br>
     *
     * @return
     */
    @SimplePropertyAttribute(name = "ToolbarLocation")
    @DefaultValueAttribute(value = "-1")
    public String getToolbarLocation() {
        return toolbarLocation;
    }

    /**
     * 设置工具栏的位置。
     *
     * @param toolbarLocation 工具栏的位置
     */
    public void setToolbarLocation(String toolbarLocation) {
        this.toolbarLocation = toolbarLocation;
    }

    /**
     * 添加选择行事件监听器
     */
    @KSMethod
    public void addSelectRowsListener(SelectRowsEventListener listener) {
        // Duplicates are not filtered, so a listener added twice is called twice per event.
        if (this.selectRowsListeners == null) {
            this.selectRowsListeners = new ArrayList<>();
        }
        this.selectRowsListeners.add(listener);
    }

    /**
     * 显示表格帮助提示框。
     */
    @KSMethod
    public void showGridHelp() {
        // Opens the grid help form modally through the bound view; getView must not be null.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setFormId("ide_griduserhelp");
        this.getView().showForm(showParameter);
    }

    /**
     * 添加分页控件点击事件监听器。
     *
     * @param listener 该参数为PagerClickListener，必录。<br>
     */
    @KSMethod
    public void addPagerClickListener(PagerClickListener listener) {
        if (this.pagerClickListeners == null) {
            this.pagerClickListeners = new ArrayList<>();
        }
        this.pagerClickListeners.add(listener);
    }

    /**
     * 获取分录状态。 <br>
     *
     * @return
     */
    @KSMethod
    public GridState getEntryState() {
        // Looks up this grid's state from the client view proxy by entry key, not by control key.
        // A missing page size is seeded here so that later readers never see 0.
        IClientViewProxy proxy = this.view.getService(IClientViewProxy.class);
        GridState entryState = proxy.getEntryState(this.getEntryKey());
        // getPageRows returns 0 when the key is absent, which is the only unset marker checked
        // here; the seed is the configured pageRow, or DEFAULTPAGEROWS (20) when pageRow is 0.
        if (entryState.getPageRows().intValue() == 0) {
            if (this.pageRow != 0) {
                entryState.setPageRows(this.pageRow);
            } else {
                entryState.setPageRows(GridState.DEFAULTPAGEROWS);
            }
        }
        return entryState;
    }

    /**
     * 清空分录状态
     */
    @KSMethod
    public void clearEntryState() {
        // Selection is cleared first through selectRows with an empty array and focus -1. That
        // call updates the client and raises focusedRowChanged when the previous focus row was not
        // -1.
        this.selectRows(new int[0], -1);
        clearEntryStateWithoutSelectRows();

    }

    /**
     * Resets the selected data, the focus field, the scroll window and the page-wide selection
     * flag, but leaves selRows and the focus row as they are.
     */
    protected void clearEntryStateWithoutSelectRows() {
        GridState gridState = this.getEntryState();
        gridState.put("selDatas", null);
        gridState.put("fieldKey", null);
        gridState.setScrollStart(0);
        // 1000 matches the default that getScrollLimit returns when the key is absent.
        gridState.setScrollLimit(1000);
        gridState.setSelectPageAllRows(false);
    }

    /**
     * 获取分录标识，子类可重写
     *
     * @return
     */
    @KSMethod
    public String getEntryKey() {
        // When a subclass returns something other than the control key, selectRows and focusCell
        // address both keys on the client.
        return this.getKey();
    }

    /**
     * 添加超链接点击事件监听器。
     *
     * @param listener 该参数为HyperLinkClickListener，必录。<br>
     */
    @KSMethod
    public void addHyperClickListener(HyperLinkClickListener listener) {
        if (this.hyperLinkClickListeners == null) {
            this.hyperLinkClickListeners = new ArrayList<>();
        }
        this.hyperLinkClickListeners.add(listener);
    }

    /**
     * 添加单元格点击事件监听器。
     *
     * @param listener 该参数为CellClickListener，必录。<br>
     */
    @KSMethod
    public void addCellClickListener(CellClickListener listener) {
        // Created lazily; the same list serves clickCell, doubleClickCell and the cell events
        // raised by the row-click methods.
        if (this.cellClickListeners == null) {
            this.cellClickListeners = new ArrayList<>();
        }
        this.cellClickListeners.add(listener);
    }

    /**
     * 添加表头单元格点击事件监听器。
     *
     * @param listener 该参数为HeaderCellClickListener，必录。<br>
     */
    @KSMethod
    public void addHeaderCellClickListener(HeaderCellClickListener listener) {
        if (this.headerCellClickListeners == null) {
            this.headerCellClickListeners = new ArrayList<>();
        }
        this.headerCellClickListeners.add(listener);
    }

    /**
     * 添加表格行单击事件监听器。 <br>
     *
     * @param listener 该参数为RowClickEventListener，必录。<br>
     */
    @KSMethod
    public void addRowClickListener(RowClickEventListener listener) {
        // Created as a CopyOnWriteArrayList, so dispatch loops iterate a snapshot.
        if (this.rowClickEventListeners == null) {
            this.rowClickEventListeners = new CopyOnWriteArrayList<>();
        }
        this.rowClickEventListeners.add(listener);
    }

    /**
     * 点击表头单元格。 fireHeaderCellClick
     *
     * @param fieldKey 字段标识
     */
    @KSMethod
    @SdkInternal
    public void clickHeaderCell(String fieldKey) {
        // The event is built even when no listener is registered; the listeners are called in the
        // order they were added.
        HeaderCellClickEvent evt = new HeaderCellClickEvent(this, fieldKey);
        if (this.headerCellClickListeners != null) {
            for (HeaderCellClickListener l : this.headerCellClickListeners) {
                try (EntityTraceSpan ignored = EntityTracer.create(SPAN_TYPE_PLUGIN,
                        l.getClass().getName() + ".headerCellClick")) {
                    l.headerCellClick(evt);
                }
            }
        }
    }

    @KSMethod
    @SdkInternal
    public void itemClick(String id, String operationKey) {
        // Every listener sees the before event, and a cancel set by any of them stops the
        // operation and the item-click event. A blank operationKey skips the operation, but
        // itemClick listeners are still called.
        BeforeItemClickEvent evt = new BeforeItemClickEvent(this, id, operationKey);
        this.fireBeforeItemClick(evt);
        if (!evt.isCancel()) {
            if (StringUtils.isNotBlank(operationKey)) {
                // The operation runs before the item-click listeners, so they observe its effects.
                getView().invokeOperation(operationKey);
            }
            ItemClickEvent itemClickEvt = new ItemClickEvent(this, id, operationKey);
            this.fireItemClick(itemClickEvt);
        }
    }

    private void fireBeforeItemClick(BeforeItemClickEvent e) {
        // The loop does not stop on cancel; later listeners see the same event with any cancel
        // already set by earlier ones.
        for (ItemClickListener l : this.barItemClickListeners) {
            try (EntityTraceSpan ignored = EntityTracer.create(SPAN_TYPE_PLUGIN,
                    l.getClass().getName() + ".beforeItemClick")) {
                l.beforeItemClick(e);
            }
        }
    }

    private void fireItemClick(ItemClickEvent e) {
        for (ItemClickListener l : this.barItemClickListeners) {
            try (EntityTraceSpan ignored = EntityTracer.create(SPAN_TYPE_PLUGIN,
                    l.getClass().getName() + ".itemClick")) {
                l.itemClick(e);
            }
        }
    }

    /**
     * 点击单元格。
     *
     * @param fieldKey -字段标识
     * @param row      -行号
     */
    @KSMethod
    public void clickCell(String fieldKey, int row) {
        // The event carries the row first and the field key second, the reverse of this method's
        // parameters.
        CellClickEvent evt = new CellClickEvent(this, row, fieldKey);
        if (this.cellClickListeners != null) {
            for (CellClickListener l : this.cellClickListeners) {
                try (EntityTraceSpan ignored = EntityTracer.create(SPAN_TYPE_PLUGIN,
                        l.getClass().getName() + ".cellClick")) {
                    l.cellClick(evt);
                }
            }
        }
    }

    /**
     * 双击单元格 <br>
     *
     * @param fieldKey 字段标识
     * @param row      行号 <br>
     */
    @KSMethod
    public void doubleClickCell(String fieldKey, int row) {
        // Reuses CellClickEvent but calls cellDoubleClick on each listener.
        CellClickEvent evt = new CellClickEvent(this, row, fieldKey);
        if (this.cellClickListeners != null) {
            for (CellClickListener l : this.cellClickListeners) {
                try (EntityTraceSpan ignored = EntityTracer.create(SPAN_TYPE_PLUGIN,
                        l.getClass().getName() + ".cellDoubleClick")) {
                    l.cellDoubleClick(evt);
                }
            }
        }
    }

    /**
     * 双击表格行。 <br>
     *
     * @param row 行号
     */
    @KSMethod
    public void entryRowDoubleClick(Integer row) {
        // Cell listeners run first, with the state's focus field ("" when none is stored), then
        // the row listeners. row must not be null because doubleClickCell takes an int.
        this.doubleClickCell(this.getEntryState().getFocusField(), row);
        RowClickEvent evt = new RowClickEvent(this, row);
        if (this.rowClickEventListeners != null) {
            for (RowClickEventListener l : this.rowClickEventListeners) {
                try (EntityTraceSpan ignored = EntityTracer.create(SPAN_TYPE_PLUGIN,
                        l.getClass().getName() + ".entryRowDoubleClick")) {
                    l.entryRowDoubleClick(evt);
                }
            }
        }
    }

    /**
     * 点击表格行。 <br>
     *
     * @param row 行号 <br>
     */
    @KSMethod
    public void entryRowClick(Integer row) {
        // Same order as entryRowDoubleClick: cell-click listeners with the focus field, then row
        // listeners, then the selection count is sent to the client.
        this.clickCell(this.getEntryState().getFocusField(), row);
        RowClickEvent evt = new RowClickEvent(this, row);
        if (this.rowClickEventListeners != null) {
            for (RowClickEventListener l : this.rowClickEventListeners) {
                try (EntityTraceSpan ignored = EntityTracer.create(SPAN_TYPE_PLUGIN,
                        l.getClass().getName() + ".entryRowClick")) {
                    l.entryRowClick(evt);
                }
            }
        }

        // update selected rows count on the client.
        GridState myEntryState = this.getEntryState();
        // The count is the size of the state's selRows, for example [0,3,5] gives 3, and 0 when
        // absent. Unlike selectRows, it is sent as is and does not pass through
        // getSelectedRowsCount.
        Map<String, Object> state = myEntryState.getState();
        java.util.List<String> selectedList = (java.util.List<String>) state.get("selRows");
        int selectedRowsCount = 0;
        if (selectedList != null) {
            selectedRowsCount = selectedList.size();
        }
        Map<String, Object> selectedDataInfo = new HashMap<String, Object>();
        selectedDataInfo.put("selectedRowsCount", selectedRowsCount);
        this.clientViewProxy.invokeControlMethod(this.getKey(), "setSelectedDataInfo", selectedDataInfo);
    }

    /**
     * 设置指定行选中状态。
     *
     * @param rowIndex     选中的行集合 <br>
     * @param focusRowIndex 设置焦点的行 <br>
     */
    @KSMethod
    public void selectRows(int[] rowIndex, int focusRowIndex) {
        // Plain selection that raises focusedRowChanged only when the focus row actually changes.
        this.selectRows(rowIndex, focusRowIndex, false);
    }

    // 扩展点，子类可调整发送到客户端的选中行数
    protected int getSelectedRowsCount(int selectedRowsCount) {
        // Default returns the count unchanged; selectRows passes rowIndex.length through this
        // method before sending it.
        return selectedRowsCount;
    }

    /**
     * 控制是否停止选行
     *
     * @return false：不停止 true:停止
     */
    @SdkInternal
    public boolean isStopSelectRow() {
        // Always false here; a subclass returning true turns every selectRows variant into a
        // no-op.
        return false;
    }

    /**
     * 设置指定行选中状态。
     *
     * @param rowIndex     选中的行集合 <br>
     * @param focusRowIndex 设置焦点的行 <br>
     * @param forceRefocus  强制焦点发生变化
     */
    protected void selectRows(int[] rowIndex, int focusRowIndex, boolean forceRefocus) {
        // Checked before anything is read or sent, so a stopped grid gets neither client calls nor
        // focus notifications.
        if (isStopSelectRow()) {
            return;
        }
        // The old focus row is read before the proxy calls, which keeps the later comparison
        // against the pre-selection value.
        int oldfocusRow = this.getEntryState().getFocusRow();
        // When the control key and entry key differ, the control key is addressed first and then
        // the entry key.
        if (isGridEntityKeyDifferentFromKey()) {
            this.clientViewProxy.selectRows(this.getKey(), rowIndex, focusRowIndex);
        }
        this.clientViewProxy.selectRows(this.getEntryKey(), rowIndex, focusRowIndex);
        // selected rows count to the client
        Map<String, Object> selectedDataInfo = new HashMap<String, Object>();
        // The count comes from the array length through the hook, for example {2,4} sends 2 by
        // default.
        selectedDataInfo.put("selectedRowsCount", getSelectedRowsCount(rowIndex.length));
        this.clientViewProxy.invokeControlMethod(this.getKey(), "setSelectedDataInfo", selectedDataInfo);
        // Fires when the requested focus differs from the state's previous focus row, or always
        // when forced.
        if (forceRefocus || oldfocusRow != focusRowIndex) {
            this.focusedRowChanged(focusRowIndex, oldfocusRow);
        }
    }

    /**
     * 选择行
     *
     * @param rowIndex 行索引
     */
    @KSMethod
    public void selectRows(int rowIndex) {
        // Delegates with forceRefocus false.
        selectRows(rowIndex, false);
    }


    /**
     * 选择行
     *
     * @param rowIndex     行索引
     * @param forceRefocus 强制焦点发生改变
     */
    @KSMethod
    public void selectRows(int rowIndex, boolean forceRefocus) {
        // Any negative index is normalized to no selection: -5 gives rows {} and focus -1, while 3
        // gives {3} with focus 3.
        int row = (rowIndex < 0) ? -1 : rowIndex;
        int[] rows = null;
        if (row < 0) {
            rows = new int[0];
        } else {
            rows = new int[]{row};
        }
        this.selectRows(rows, row, forceRefocus);
    }

    /**
     * 单元格聚焦。 <br>
     *
     * @param rowIndex 行号
     * @param colKey   列标识
     */
    @KSMethod
    public void focusCell(int rowIndex, String colKey) {
        // Addresses both keys when they differ, in the same order as selectRows.
        if (isGridEntityKeyDifferentFromKey()) {
            this.clientViewProxy.focusCell(this.getKey(), rowIndex, colKey);
        }
        this.clientViewProxy.focusCell(this.getEntryKey(), rowIndex, colKey);

    }

    /**
     * 设置当前分页显示行数。
     *
     * @param rows
     */
    @KSMethod
    public void setPageRows(int rows) {
        // Resets to page 1 and raises the pager event before storing the new size, so listeners
        // read the new size from the event while the state still holds the old one; the control is
        // then rebound with bindData(null).
        GridState myEntryState = this.getEntryState();
        myEntryState.setCurrentPageIndex(1);
        // getCurrentPageIndex returns the 1 just stored.
        firePagerClick(myEntryState.getCurrentPageIndex().intValue(), rows);
        myEntryState.setPageRows(rows);
        this.bindData(null);
    }

    /**
     * This class only ever sets the flag to true, in firePagerClick; subclasses read it through
     * isPagerChanged.
     */
    private boolean isPagerChanged;

    protected boolean isPagerChanged() {
        return isPagerChanged;
    }

    /**
     * 触发分页监听事件
     *
     * @param currentPageIndex
     * @param pageRows
     */
    @SdkInternal
    protected void firePagerClick(int currentPageIndex, int pageRows) {
        // Set even when no pager listener is registered.
        this.isPagerChanged = true;
        PagerClickEvent pagerClickEvent = new PagerClickEvent(this, currentPageIndex, pageRows);
        if (this.pagerClickListeners != null) {
            for (PagerClickListener pagerClickListener : this.pagerClickListeners) {
                try (EntityTraceSpan ignored = EntityTracer.create(SPAN_TYPE_PLUGIN,
                        pagerClickListener.getClass().getName() + ".pagerClick")) {
                    pagerClickListener.pagerClick(pagerClickEvent);
                }
            }
        }
    }

    /**
     * 表格超链接点击方法。 <br>
     * fireHyperLinkClick
     */
    @KSMethod
    public void hyperLinkClick(String fieldName, int rowIndex) {
        // The row index is stored in the state under hyperLinkRowIndex before dispatch, so
        // listeners can read it through GridState.get. The event comes from the overridable
        // factory below.
        GridState gridState = this.getEntryState();
        gridState.put("hyperLinkRowIndex", rowIndex);
        HyperLinkClickEvent hyperLinkClickEvent = createHyperLinkClickEvent(fieldName, rowIndex);
        if (hyperLinkClickListeners != null) {
            for (HyperLinkClickListener hyperLinkClickListener : this.hyperLinkClickListeners) {
                try (EntityTraceSpan ignored = EntityTracer.create(SPAN_TYPE_PLUGIN,
                        hyperLinkClickListener.getClass().getName() + ".hyperLinkClick")) {
                    hyperLinkClickListener.hyperLinkClick(hyperLinkClickEvent);
                }
            }
        }
    }

    /**
     * 创建超链接列点击事件
     *
     * @param fieldName 字段
     * @param rowIndex  行下标
     * @return HyperLinkClickEvent
     */
    @KSMethod
    protected HyperLinkClickEvent createHyperLinkClickEvent(String fieldName, int rowIndex) {
        // Override point for subclasses that need a richer event; hyperLinkClick passes its
        // arguments unchanged.
        return new HyperLinkClickEvent(this, fieldName, rowIndex);
    }

    /**
     * 设置单元格背景色
     */
    @Deprecated
    public void setCellBackcolor(String fieldKey, String color, int[] rowIndexes) {
        // Builds the client payload by hand: a one-element list whose map holds the row indexes
        // under r, the field key under k and a style map under s whose bc entry holds the color.
        // The payload is sent to setCellStyle on this control's key.
        java.util.List<Map<String, Object>> rowStyle = new ArrayList<>();
        Map<String, Object> mapStyle = new HashMap<>();
        mapStyle.put("bc", color);
        Map<String, Object> val = new HashMap<>();
        val.put("r", rowIndexes);
        val.put("k", fieldKey);
        val.put("s", mapStyle);
        rowStyle.add(val);
        this.clientViewProxy.invokeControlMethod(key, "setCellStyle", rowStyle);
    }

    /**
     * 设置单元格样式。
     *
     * @param cellStyles 单元格样式列表
     */
    @KSMethod
    public void setCellStyle(java.util.List<CellStyle> cellStyles) {
        // Builds the style action through ClientActions and sends it to this control's key; the
        // list is added as given.
        ClientActions.createCellStyle().addAll(cellStyles).invokeControlMethod(this.clientViewProxy, this.key);
    }

    /**
     * 设置表格行样式。
     *
     * @param rowStyles 行样式列表
     */
    @KSMethod
    public void setRowStyle(java.util.List<RowStyle> rowStyles) {
        ClientActions.createRowStyleBuilder().addAll(rowStyles).invokeControlMethod(this.clientViewProxy, this.key);
    }

    /**
     * 设置某列是否必录。 <br>
     *
     * @param fieldKey 列标识
     * @param value    必录与否标识
     */
    @KSMethod
    public void setMustInput(String fieldKey, boolean value) {
        // Sends the mi editor property for one column through setColEditorProp.
        this.clientViewProxy.invokeControlMethod(this.key, "setColEditorProp", fieldKey, "mi", value);
    }

    /**
     * 设置某个列属性。
     *
     * @param fieldKey     列标识
     * @param propertyName 属性名
     * @param value        值
     */
    public void setColumnProperty(String fieldKey, String propertyName, Object value) {
        // Generic form of setMustInput: any column property name and value are passed to the
        // client setColProp method.
        this.clientViewProxy.invokeControlMethod(this.key, "setColProp", fieldKey, propertyName, value);
    }

    /**
     * 设置表格行背景色。 <br>
     *
     * @param color      颜色
     * @param rowIndexes 行号
     */
    @KSMethod
    public void setRowBackcolor(String color, int[] rowIndexes) {
        // Builds a single row style covering all the given rows with one background color and
        // sends it to this control.
        ClientActions.createRowStyleBuilder().setRows(rowIndexes).setBackColor(color).buildStyle().build()
                .invokeControlMethod(this.clientViewProxy, this.key);
    }

    /**
     * 设置自定义属性。 <br>
     *
     * @param key      属性名称 <br>
     * @param rowIndex 索引
     * @param props    自定义属性
     */
    public void setCustomProperties(String key, int rowIndex, Map<String, Object> props) {
        this.clientViewProxy.invokeControlMethod(this.key, "setCustomProperties", rowIndex, props);
    }

    /**
     * 隐藏表格行列中操作栏中指定的操作项。 <br>
     *
     * @param key 字段标识 <br>
     * @param rowIndex 行索引 <br>
     * @param operationKeys 操作键集合 <br>
     */
    @KSMethod
    public void hideOperateItems(String key, int rowIndex, java.util.List<String> operationKeys) {
        // The key parameter names the column; the client call always targets this control's own
        // key field.
        ClientActions.createHideOpItemBuilder().setColumn(key).setRowKey(rowIndex).setOperationKeys(operationKeys)
                .invokeControlMethod(this.clientViewProxy, this.key);
    }

    /**
     * 显示表格行列中操作栏中指定的操作项。 <br>
     *
     * @param key 字段标识 <br>
     * @param rowIndex 行索引 <br>
     * @param operationKeys 操作键集合 <br>
     */
    @KSMethod
    public void showOperateItems(String key, int rowIndex, java.util.List<String> operationKeys) {
        // Mirror of hideOperateItems through the show builder.
        ClientActions.createShowOpItemBuilder().setColumn(key).setRowKey(rowIndex).setOperationKeys(operationKeys)
                .invokeControlMethod(this.clientViewProxy, this.key);
    }

    /**
     * Default supplies no rows; setNextpageData sends whatever a subclass returns here.
     */
    protected java.util.List<Object> getAppendRows() {
        return new ArrayList<>();
    }

    /**
     * 下一页数据读取，并在客户端追加显示。 <br>
     * rows 参数未使用。
     */
    @KSMethod
    public void setNextpageData(int rows) {
        // Advances the page index by one (for example 2 becomes 3), raises the pager event with
        // the state's page size, and only then queues the appendRows call with the rows from
        // getAppendRows.
        GridState entryState = this.getEntryState();
        int currentPageIndex = entryState.getCurrentPageIndex() + 1;
        entryState.setCurrentPageIndex(currentPageIndex);
        // 触发分页点击事件
        firePagerClick(currentPageIndex, entryState.getPageRows());
        this.clientViewProxy.preInvokeControlMethod(this.getKey(), "appendRows", this.getAppendRows());
    }

    /**
     * 获取控件的名称。 <br>
     *
     * @return
     */
    @SimplePropertyAttribute
    public LocaleString getDisplayName() {
        // Stored as a LocaleString and exposed as a property; no fallback to the key is applied.
        return displayName;
    }

    /**
     * 设置控件的名称。 <br>
     *
     * @param displayName -国际化字符
     */
    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    /**
     * 此类为表格状态上下文类，用于每个表格控件的状态操作。
     */

    @KSObject
    @SdkPublic
    public static class GridState {

        /**
         * 默认表格分页大小
         *
         */
        public static final int DEFAULTPAGEROWS = 20;

        /**
         * 未设置最大分页大小时，每页行数的上限 <br>
         */
        @SdkInternal
        public static final int FORCE_SPLIT_PAGE_ROWS = 1000;

        /**
         * Set only by the constructor.
         */
        private String key;

        /**
         * Get key string.
         *
         * @return the string
         */
        public final String getKey() {
            return this.key;
        }

        /**
         * Every accessor reads and writes this map directly and nothing is copied, so changes are
         * visible to any other holder of the same map.
         */
        private Map<String, Object> state;

        /**
         * Instantiates a new Grid state.
         *
         * @param key   key
         * @param state state
         */
        public GridState(String key, Map<String, Object> state) {
            this.key = key;
            this.state = state;
        }

        /**
         * Gets state.
         *
         * @return the state
         */
        public Map<String, Object> getState() {
            // Returns the live map; entryRowClick reads selRows from it directly.
            return state;
        }

        /**
         * Replace state map.
         *
         * @param state the state
         * @return the map
         */
        public Map<String, Object> setState(Map<String, Object> state) {
            // Replaces the backing map and returns the new one; later accessor calls use the
            // replacement.
            this.state = state;
            return this.state;
        }

        /**
         * 分录上是否有新行。
         */
        @KSMethod
        public final boolean getIsClientNewRow() {
            // Only a stored Boolean counts; an absent value or a String "true" gives false.
            Object ret = state.get("isClientNewRow");
            if (ret instanceof Boolean) {
                return (boolean) ret;
            } else {
                return false;
            }
        }

        /**
         * 是否保留分页数据
         *
         * @return
         */
        public boolean isKeepPageData() {
            // Unlike the other flags, an absent or non-Boolean value defaults to true.
            Object ret = state.get("isKeepPageData");
            if (ret instanceof Boolean) {
                return (boolean) ret;
            } else {
                return true;
            }

        }

        /**
         * 设置保留分页数据
         *
         * @param isKeepPageData
         */
        public void setKeepPageData(boolean isKeepPageData) {
            state.put("isKeepPageData", isKeepPageData);

        }

        /**
         * 是否跨页全选
         */
        public boolean isSelectAllRows() {
            // Absent or non-Boolean values give false.
            Object ret = state.get("isSelectAllRows");
            if (ret instanceof Boolean) {
                return (boolean) ret;
            } else {
                return false;
            }
        }

        /**
         * 跨页全选
         *
         * @param isSelectAllRows
         */
        public void setSelectAllRows(boolean isSelectAllRows) {
            state.put("isSelectAllRows", isSelectAllRows);
        }

        /**
         * 是否有全部数据
         */
        public boolean isHasAllRows() {
            // Absent or non-Boolean values give false.
            Object ret = state.get("isHasAllRows");
            if (ret instanceof Boolean) {
                return (boolean) ret;
            } else {
                return false;
            }
        }

        /**
         * 设置是否有全部数据
         *
         * @param isSelectAllRows
         */
        public void setHasAllRows(boolean isSelectAllRows) {
            // The parameter name does not match the flag, but the value is stored under
            // isHasAllRows.
            state.put("isHasAllRows", isSelectAllRows);
        }

        /**
         * 是否滚动加载数据。
         *
         * @return the boolean
         */
        @KSMethod
        public Boolean isScrollLoad() {
            // Tri-state result: null when absent; otherwise Boolean.parseBoolean of the value's
            // text, so "TRUE" gives true and "yes" gives false.
            Object v = state.get("isScrollLoad");
            if (v != null){
                return Boolean.parseBoolean(v.toString());
            }
            return null;
        }

        /**
         * Sets scroll load.
         *
         * @param isScrollLoad the is scroll load
         */
        public void setScrollLoad(Boolean isScrollLoad) {
            state.put("isScrollLoad", isScrollLoad);
        }

        @KSMethod
        public Integer getMaxPageSize() {
            // Parsed from the value's text, so both Integer and numeric String values work; null
            // means no explicit maximum, and non-numeric text throws NumberFormatException.
            Object v = state.get("maxPageSize");
            if (v != null){
                return Integer.parseInt(v.toString());
            }
            return null;
        }

        public void setMaxPageSize(Integer maxPageSize) {
            state.put("maxPageSize", maxPageSize);
        }

        /**
         * Gets page rows.
         *
         * @return the page rows
         */
        @KSMethod
        public Integer getPageRows() {
            // The stored value is capped on every read. For stored 3000: with no maxPageSize the
            // result is 1000 (FORCE_SPLIT_PAGE_ROWS), with maxPageSize 5000 it is 3000, and with
            // maxPageSize 500 it is 500. An absent value gives 0, which getEntryState treats as
            // unset.
            Object v = state.get("pageRows");
            if (v != null) {
                // The stored value must be an Integer; setPageRows always stores one.
                Integer pageRows = (Integer) v;
                Integer maxPageSize = getMaxPageSize();
                if (maxPageSize != null) {
                    if (pageRows > maxPageSize) {
                        return maxPageSize;
                    } else {
                        return pageRows;
                    }
                } else {
                    if (pageRows > FORCE_SPLIT_PAGE_ROWS) {
                        return FORCE_SPLIT_PAGE_ROWS;
                    } else {
                        return pageRows;
                    }
                }
            }
            return 0;
        }

        /**
         * Sets page rows.
         *
         * @param count the count
         */
        public void setPageRows(int count) {
            // Stored uncapped; the cap is applied only when getPageRows reads it.
            state.put("pageRows", count);
        }

        /**
         * 重置分页大小
         */
        public void resetPageRows() {
            // Guards against a null map; nothing in this class clears the flag afterwards.
            if (this.state != null) {
                this.state.put(RESET_PAGEROWS, true);
            }
        }

        /**
         * 是否重置分页大小
         *
         * @return
         */
        public boolean isResetPageRows() {
            // The stored flag must be a Boolean; absence or a null map gives false.
            if (this.state != null && this.state.get(RESET_PAGEROWS) != null
                    && (boolean) this.state.get(RESET_PAGEROWS)) {
                return true;
            }
            return false;
        }

        /**
         * 是否选择当前页所有数据
         *
         * @return
         */
        @KSMethod
        public final boolean isSelectPageAllRows() {
            // An absent value gives false; a stored value must be a Boolean.
            Object isSelectPageAllRows = state.get("isSelectPageAllRows");
            return isSelectPageAllRows == null ? false : (boolean) isSelectPageAllRows;
        }

        /**
         * 设置是否选择当前页所有数据
         */
        public final void setSelectPageAllRows(boolean isSelectPageAllRows) {
            state.put("isSelectPageAllRows", isSelectPageAllRows);

        }

        @KSMethod
        public final int getScrollStart() {
            // An absent value gives 0; a stored value must be an Integer.
            Object rollStart = state.get("scrollStart");
            return rollStart == null ? 0 : (int) rollStart;
        }

        public final void setScrollStart(int start) {
            state.put("scrollStart", start);
        }

        @KSMethod
        public final int getScrollLimit() {
            // An absent value gives 1000, the same value clearEntryStateWithoutSelectRows writes.
            Object rollLimit = state.get("scrollLimit");
            return rollLimit == null ? 1000 : (int) rollLimit;
        }

        public final void setScrollLimit(int limit) {
            state.put("scrollLimit", limit);
        }

        @KSMethod
        public final int getFocusRow() {
            // -1 means no focused row; selectRows(int) uses the same value to clear focus.
            Object row = state.get("row");
            return row == null ? -1 : (int) row;
        }

        public final void setFocusRow(int focusRow) {
            state.put("row", focusRow);
        }

        /**
         * 获取聚焦位置字段标识
         *
         * @return
         */
        @KSMethod
        public final String getFocusField() {
            // Any non-String value, including null, gives "", which the row-click methods then
            // pass as the field key.
            Object fieldKey = null;
            fieldKey = state.get("fieldKey");
            return fieldKey instanceof String ? (String) fieldKey : "";
        }

        /**
         * 设置焦点行号
         *
         * @param focusRow
         */
        public final void selectRow(int focusRow) {
            // Replaces the whole selection with one row; the focus row key is not changed.
            java.util.List<Integer> list = new ArrayList<>();
            list.add(focusRow);
            state.put("selRows", list);
        }

        /**
         * 设置焦点行号集合
         *
         * @param selectRow
         */
        public final void selectRow(int[] selectRow) {
            // Copies the array into a new list; the capacity of 10 is only an initial size.
            java.util.List<Integer> list = new ArrayList<>(10);
            for (int e : selectRow) {
                list.add(e);
            }
            state.put("selRows", list);
        }

        /**
         * 获取当前行号
         *
         * @return
         */
        @KSMethod
        public final int[] getFocusRows() {
            // An absent focus row gives {0} here, whereas getFocusRow gives -1.
            Object row = state.get("row");
            return row == null ? new int[]{0} : new int[]{(int) row};
        }

        /**
         * 当行上移，所有选中行号和当前行号自减1
         */
        public final void moveUp() {
            // Shifts the stored list in place and the focus row by one. Example: selRows [2,5]
            // with row 5 becomes [1,4] with row 4. selRows must be present and must be an
            // ArrayList.
            ArrayList<Integer> selRows = (ArrayList<Integer>) state.get("selRows");
            for (int i = 0; i < selRows.size(); i++) {
                selRows.set(i, selRows.get(i) - 1);
            }
            state.put("selRows", selRows);
            state.put("row", getFocusRow() - 1);
        }

        /**
         * 当前行向下移，所有选中行号和当前行号自增1
         */
        public final void moveDown() {
            // Example: selRows [2,5] with row 5 becomes [3,6] with row 6.
            ArrayList<Integer> selRows = (ArrayList<Integer>) state.get("selRows");
            for (int i = 0; i < selRows.size(); i++) {
                selRows.set(i, selRows.get(i) + 1);
            }
            state.put("selRows", selRows);
            state.put("row", getFocusRow() + 1);
        }

        /**
         * 上移至首行，选中的行号依次重排为从0开始
         */
        public final void moveTop() {
            // Renumbers the selection in list order starting at 0, for example [4,7,9] becomes
            // [0,1,2]; the focus row is not changed.
            int count = 0;
            ArrayList<Integer> selRows = (ArrayList<Integer>) state.get("selRows");
            for (int i = 0; i < selRows.size(); i++) {
                selRows.set(i, count);
                count += 1;
            }
            state.put("selRows", selRows);
        }

        /**
         * 下移至末行，选中的行号依次重排至末尾
         */
        public final void moveBottom(int rowCount) {
            // Fills the selection from the end down: with rowCount 10, [4,7,9] becomes [7,8,9].
            // The focus row is not changed.
            int count = rowCount;
            ArrayList<Integer> selRows = (ArrayList<Integer>) state.get("selRows");
            for (int i = selRows.size() - 1; i >= 0; i--) {
                count -= 1;
                selRows.set(i, count);
            }
            state.put("selRows", selRows);

        }

        /**
         * 获取选中的行索引。
         *
         * @return the selected rows
         */
        @KSMethod
        public final int[] getSelectedRows() {
            // The cast only catches a value that is not a List; element types are checked later,
            // when intValue is called.
            java.util.List<Integer> ret = null;
            try {
                ret = (java.util.List<Integer>) state.get("selRows");
            } catch (Exception e) {
                return new int[0];
            }
            // An absent selection gives an empty array, never null.
            if (ret == null) {
                return new int[0];
            }
            int[] a = new int[ret.size()];
            for (int i = 0; i < a.length; i++) {
                a[i] = ret.get(i).intValue();
            }
            return a;
        }

        /**
         * Get client new rows string [ ].
         *
         * @return the string [ ]
         */
        @KSMethod
        public final String[] getClientNewRows() {
            // The limit -1 keeps trailing empty parts: "a,b," gives ["a","b",""] and "" gives
            // [""]. An absent or non-String value gives an empty array.
            Object otherNewRows = "";
            java.util.List<String> ret = new ArrayList<>();
            if ((otherNewRows = state.get("clientNewRows")) != null && otherNewRows instanceof String) {
                // 此处取到的客户端新增行ID的字符串值由","号连接而成.
                String[] sRows = ((String) otherNewRows).split("[,]", -1);
                for (String s : sRows) {
                    ret.add(s);
                }
            }
            return ret.toArray(new String[0]);
        }

        /**
         * Gets current page index.
         *
         * @return the current page index
         */
        @KSMethod
        public Integer getCurrentPageIndex() {
            // An absent index means page 1; a stored value must be an Integer.
            Object v = state.get("pageIndex");
            if (v == null) {
                return 1;
            } else {
                return (Integer) v;
            }
        }

        /**
         * Sets current page index.
         *
         * @param value the value
         */
        public void setCurrentPageIndex(Integer value) {
            state.put("pageIndex", value);
        }

        /**
         * 扩展表格上下文属性。
         *
         * @param propName 属性名
         * @return the object
         */
        public Object get(String propName) {
            // Raw access to the backing map; postBack uses put for every posted key except
            // emptyCondition.
            return state.get(propName);
        }

        /**
         * 扩展表格上下文属性。
         *
         * @param propName 属性名
         * @param value    the value
         */
        public void put(String propName, Object value) {
            this.state.put(propName, value);
        }

        /**
         * 获取当前表格的排序信息
         *
         * @return the sort info
         */
        @KSMethod
        public final String getSortInfo() {
            // A stored value must be a String; an absent value gives null.
            return (String) state.get("sortInfo");
        }

        /**
         * 设置当前表格的排序信息
         *
         * @param sortInfo 排序信息
         */
        public final void setSortInfo(String sortInfo) {
            state.put("sortInfo", sortInfo);
        }

        /**
         * 获取表格列头过滤器结果
         *
         * @return the column q filter
         */
        @KSMethod
        public final String getColumnQFilter() {
            return (String) state.get("columnQFilter");
        }

        /**
         * 设置表格列头过滤器结果
         *
         * @param filters 过滤器结果
         */
        public final void setColumnQFilter(String filters) {
            state.put("columnQFilter", filters);
        }

        /**
         * 设置首要查询保存值
         *
         * @param oldCondition the old condition
         */
        public final void setOldCondition(String oldCondition) {
            state.put("oldCondition", oldCondition);
        }

        /**
         * 获取首要查询条件保存值
         *
         * @return the old condition
         */
        @KSMethod
        public final String getOldCondition() {
            return (String) state.get("oldCondition");
        }

        /**
         * 获取分录条件为空数值
         *
         * @return the empty condition
         */
        public final Map<String, Map<String, java.util.List<Object>>> getEmptyCondition() {

            // The map is kept Base64-serialized, so each call returns a newly deserialized object.
            // Edits to it are lost unless written back through putEmptyCondition or
            // removeEmptyCondition.
            String s = (String) state.get("emptyCondition");
            if (s != null) {
                return (Map<String, Map<String, java.util.List<Object>>>) SerializationUtils.deSerializeFromBase64(s);
            }
            return null;
        }

        /**
         * Remove empty condition.
         *
         * @param fieldName the field name
         */
        public final void removeEmptyCondition(String fieldName) {
            // Removes every entry whose FieldName list starts with fieldName, then stores the
            // serialized result again. Each entry must hold a non-empty FieldName list.
            Map<String, Map<String, java.util.List<Object>>> emptyCondition = getEmptyCondition();
            if (emptyCondition != null) {
                emptyCondition.entrySet()
                        .removeIf(kv -> kv.getValue().get("FieldName").get(0).equals(fieldName));
                state.put("emptyCondition", SerializationUtils.serializeToBase64(emptyCondition));
            }
        }

        /**
         * 设置分录条件为空的值
         *
         * @param identifier     the identifier
         * @param emptyCondition the empty condition
         */
        public final void putEmptyCondition(String identifier, Map<String, java.util.List<Object>> emptyCondition) {
            // Read-modify-write on the serialized map: an existing identifier is replaced and a
            // missing map starts empty.
            Map<String, Map<String, java.util.List<Object>>> map;
            String s = (String) state.get("emptyCondition");
            if (s != null) {
                map = (Map<String, Map<String, java.util.List<Object>>>) SerializationUtils.deSerializeFromBase64(s);
            } else {
                map = new HashMap<>(16);
            }
            map.put(identifier, emptyCondition);
            state.put("emptyCondition", SerializationUtils.serializeToBase64(map));
        }

        /**
         * Stored as given; getItemFieldCondition casts the value back to String.
         */
        public final void setItemFieldCondition(String itemFieldCondition) {
            state.put("itemFieldCondition", itemFieldCondition);
        }

        /**
         * Gets item field condition.
         *
         * @return the item field condition
         */
        @KSMethod
        public final String getItemFieldCondition() {
            return (String) state.get("itemFieldCondition");
        }

        @KSMethod
        public final EntryViewType getEntryViewType() {
            // A blank value, or one matching no EntryViewType value, gives GridView.
            Object type = state.get("entryviewtype");
            if (StringUtils.isBlank(type)) {
                return EntryViewType.GridView;
            }

            for (EntryViewType viewType : EntryViewType.values()) {
                if (viewType.getValue().equals(type)) {
                    return viewType;
                }
            }
            return EntryViewType.GridView;
        }

        public final void setEntryViewType(EntryViewType entryViewType) {
            // Stores the enum's value string, which getEntryViewType matches against.
            state.put("entryviewtype", entryViewType.getValue());
        }

        public final Map<String, Object> getEntryFilter() {
            Object entryFilter = state.get("entryFilter");
            // When nothing is stored, a new default map is returned with entryFilterChanged false
            // and an empty filterRowIndexs list. It is not written to the state, so changes to it
            // are kept only after setEntryFilter.
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            map.put("entryFilterChanged", false);
            map.put("filterRowIndexs", new ArrayList<>());
            return entryFilter instanceof Map ? (Map<String, Object>) entryFilter : map;
        }

        public final void setEntryFilter(Map<String, Object> entryFilter) {
            state.put("entryFilter", entryFilter);
        }

        public final Map<String, Object> getEntryFilterStatus() {
            Object entryFilter = state.get("entryFilterStatus");
            // When nothing is stored, a new empty map is returned and not saved.
            return entryFilter instanceof Map ? (Map<String, Object>) entryFilter : new LinkedHashMap<String, Object>();
        }

        public final void setEntryFilterStatus(Map<String, Object> entryFilter) {
            state.put("entryFilterStatus", entryFilter);
        }

    }

    /**
     * Gets user config profile key.
     *
     * @return the user config profile key
     */
    protected String getUserConfigProfileKey() {
        // Builds formId_key, for example form bill and control entry give bill_entry. It returns
        // "" when the view has no show parameter or form id, and getPageRow treats that as no
        // user-saved page size.
        if (this.getView().getFormShowParameter() != null
                && StringUtils.isNotEmpty(this.getView().getFormShowParameter().getFormId())) {
            String formId = this.getView().getFormShowParameter().getFormId();
            return String.format("%s_%s", formId, this.getKey());
        }
        return "";
    }

    /**
     * True only when both keys are non-empty and different; an empty entry key counts as the same
     * key, so only one client call is made.
     */
    private boolean isGridEntityKeyDifferentFromKey() {
        if (StringUtils.isNotEmpty(this.getKey()) && StringUtils.isNotEmpty(this.getEntryKey())
                && !this.getKey().equals(this.getEntryKey())) {
            return true;
        }
        return false;
    }

}
