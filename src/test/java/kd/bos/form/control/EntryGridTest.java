/*
 * Tests an entry grid control against a test host. A static fixture registers bill and material
 * metadata, stores three materials, and opens the bill with a plugin that fills five entry rows,
 * each with two sub-rows. Helpers read back what the host recorded for the client: the last call
 * of a method, the last setEntryProperty payload, its rows as text, and the floating bottom row.
 * Each test drives the grid through paging, postBack, sorting, filtering, summaries or width
 * saving, then asserts on those recorded calls and on the model. The public static helpers can be
 * reused by other test classes.
 */
package kd.bos.form.control;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.SummaryToField;
import kd.bos.entity.list.SummaryType;
import kd.bos.entity.plugin.Plugin;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.FormConfig;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.SelectRowsEvent;
import kd.bos.form.control.events.SelectRowsEventListener;
import kd.bos.form.field.AmountEdit;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.inte.api.InteServiceImpl;
import kd.bos.mvc.form.ClientViewProxy.ClientAction;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.ORM;
import kd.bos.testing.TestHost;
import kd.bos.userconfig.UserConfigQuery;

/**
 * Entry grid bind and paging, totals, sort and filter. The fixture (a bill with an
 * entry of five rows, opened with its grid) is shared with the other grid tests.
 */
public class EntryGridTest {

    public static final String FORM = "t8_bill";
    /**
     * Used both as the entry property key and as the grid control key, so getControl(ENTRY)
     * returns the grid.
     */
    public static final String ENTRY = "entryentity";
    public static final String SUB = "subentryentity";

    @BeforeEach
    public void setUp() {
        // Every test starts from a reset host, because bill() and open() register metadata, stored
        // records and forms into it.
        TestHost.reset();
    }

    /**
     * Bill t8_bill: head decimal "total"; entry "entryentity" (text "name", decimal "amount" of
     * scale 2, basedata "material" of t8_material M1..M3 in the ORM store) and under each row the
     * sub-entry "subentryentity" (text "subname", decimal "subqty").
     */
    public static BillEntityType bill() {
        BasedataEntityType m = new BasedataEntityType("t8_material");
        m.registerSimpleProperty("id", Long.class).setPrimaryKey(true);
        m.registerProperty(new TextProp("number"));
        m.registerProperty(new TextProp("name"));
        m.setNumberProperty("number");
        m.setNameProperty("name");
        EntityMetadataCache.putDataEntityType(m);
        // Seeds materials with ids 1, 2 and 3 (numbers M1 to M3). The plugin refers to them by id,
        // so assertions on "M1" or "M2" depend on these exact ids.
        for (long i = 1; i <= 3; i++) {
            DynamicObject o = new DynamicObject(m);
            o.set("id", i);
            o.set("number", "M" + i);
            o.set("name", "mat" + i);
            ORM.create().save(o);
        }
        BillEntityType bill = new BillEntityType(FORM);
        bill.registerSimpleProperty("id", Long.class).setPrimaryKey(true);
        bill.registerProperty(new DecimalProp("total"));
        EntryType row = new EntryType(ENTRY);
        row.registerSimpleProperty("id", Long.class).setPrimaryKey(true);
        row.registerSimpleProperty("seq", Integer.class);
        row.registerProperty(new TextProp("name"));
        // Scale 2 is what the client format ("colfmt" scale 2) and totals such as "150.00" are
        // checked against.
        row.registerProperty(new DecimalProp("amount")).setScale(2);
        row.registerProperty(new BasedataProp("material", "t8_material"));
        SubEntryType sub = new SubEntryType(SUB);
        sub.registerSimpleProperty("id", Long.class).setPrimaryKey(true);
        sub.registerSimpleProperty("seq", Integer.class);
        sub.registerProperty(new TextProp("subname"));
        sub.registerProperty(new DecimalProp("subqty")).setScale(0);
        row.registerProperty(new SubEntryProp(SUB, sub));
        bill.registerProperty(new EntryProp(ENTRY, row));
        // The bill is cached only after its entry and sub-entry are attached, so the cached type
        // already carries the full tree.
        EntityMetadataCache.putDataEntityType(bill);
        return bill;
    }

    /**
     * Generic so callers keep the concrete edit type, for example AmountEdit for setSummary, after
     * the key is set.
     */
    public static <T extends FieldEdit> T edit(T e, String key) {
        e.setKey(key);
        return e;
    }

    /** The grid design keyed like the entry, with the field edits name, amount and material. */
    public static EntryGrid grid(EntryGrid grid) {
        // A design that already has columns is returned unchanged. summed() builds its columns
        // through this method and open() calls it again, so this guard stops the three columns
        // from being added twice.
        if (!grid.getItems().isEmpty()) {
            return grid;
        }
        grid.setKey(ENTRY);
        grid.setEntryKey(ENTRY);
        grid.getItems().add(edit(new TextEdit(), "name"));
        grid.getItems().add(edit(new DecimalEdit(), "amount"));
        grid.getItems().add(edit(new BasedataEdit(), "material"));
        return grid;
    }

    /**
     * Fills the entry when the form's data is created (row i: name ri, amount 10*i, material
     * M1..M3 in turn, sub-rows ria and rib with subqty 1 and 2) and notes what the grid reports.
     */
    public static class GridPlugin extends AbstractFormPlugin
            implements RowClickEventListener, CellClickListener, SelectRowsEventListener {
        /**
         * Listener calls are appended in the order they arrive, and the first test asserts that
         * order.
         */
        public final List<String> events = new ArrayList<>();

        @Override
        public void registerListener(EventObject e) {
            EntryGrid grid = getView().getControl(ENTRY);
            grid.addRowClickListener(this);
            grid.addCellClickListener(this);
            grid.addSelectRowsListener(this);
        }

        @Override
        public void afterCreateNewData(EventObject e) {
            // Row i gets amount 10*i (10, 20, 30, 40, 50; sum 150, max 50, min 10, average 30,
            // count 5) and material id (i-1)%3+1. For example, i=4 gives 3%3+1 = 1 (M1) and i=5
            // gives 2 (M2).
            for (int i = 1; i <= 5; i++) {
                int r = getModel().createNewEntryRow(ENTRY);
                getModel().setValue("name", "r" + i, r);
                getModel().setValue("amount", new BigDecimal(10 * i), r);
                getModel().setValue("material", (long) ((i - 1) % 3 + 1), r);
                // Rows are focused before sub-rows are created, so the sub-rows created by
                // createNewEntryRow(SUB) go under row r.
                getModel().setEntryCurrentRowIndex(ENTRY, r);
                for (int j = 1; j <= 2; j++) {
                    int s = getModel().createNewEntryRow(SUB);
                    // j=1 gives the suffix "a" and j=2 gives "b", so row 1 holds "r1a" (subqty 1)
                    // and "r1b" (subqty 2).
                    getModel().setValue("subname", "r" + i + (j == 1 ? "a" : "b"), s);
                    getModel().setValue("subqty", new BigDecimal(j), s);
                }
            }
            // Focus is put back on the first row, so the form opens on row 0.
            getModel().setEntryCurrentRowIndex(ENTRY, 0);
        }

        @Override
        public void entryRowClick(RowClickEvent evt) {
            events.add("row " + evt.getRow());
        }

        @Override
        public void cellClick(CellClickEvent evt) {
            events.add("cell " + evt.getRow() + " " + evt.getFieldKey());
        }

        @Override
        public void selectRowsChange(SelectRowsEvent evt) {
            // The old and new rows are written in their printed list form, for example "select []
            // -> [2, 3]".
            events.add("select " + evt.getOldRows() + " -> " + evt.getNewRows());
        }
    }

    /** Opens the bill as the host does: the grid (given the three columns) and further root controls. */
    public static IFormView open(EntryGrid design, Control... more) {
        return open(new FormShowParameter(), design, more);
    }

    /** Opens the bill with the given show parameter, as {@link #open(EntryGrid, Control...)} does. */
    public static IFormView open(FormShowParameter p, EntryGrid design, Control... more) {
        // Metadata is registered and the materials are saved again on every open, so each
        // reset-then-open sequence finds them.
        bill();
        FormConfig config = TestHost.config(FORM);
        Plugin plugin = new Plugin();
        // The plugin is registered by class name. The test later fetches the same instance as
        // plugin 0 of the FormView to read its events.
        plugin.setClassName(GridPlugin.class.getName());
        config.getPlugins().add(plugin);
        FormRoot root = TestHost.root(FORM, grid(design));
        // Extra controls are placed on the root after the grid.
        root.getItems().addAll(Arrays.asList(more));
        TestHost.putForm(FORM, config, root);
        p.setFormId(FORM);
        return TestHost.open(p);
    }

    /** The last recorded call of the method, with the first argument when one is given. */
    public static ClientAction last(IFormView view, String method, String firstArg) {
        // Every recorded action is scanned and each match overwrites found, so the last match
        // wins. The result is null when nothing matches. With firstArg null, any call of the
        // method matches, and getArgs() is not read because of short-circuiting.
        ClientAction found = null;
        for (ClientAction a : TestHost.actions(view)) {
            if (a.getMethod().equals(method) && (firstArg == null || firstArg.equals(a.getArgs().get(0)))) {
                found = a;
            }
        }
        return found;
    }

    /** The value of the last setEntryProperty of the property. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> sent(IFormView view, String property) {
        // Expects at least one matching call. Otherwise last() returns null and this line throws.
        return (Map<String, Object>) last(view, "setEntryProperty", property).getArgs().get(1);
    }

    /** The rows of a "data" payload as "name amount|" (the columns found through its dataindex). */
    @SuppressWarnings("unchecked")
    public static String rows(Map<String, Object> data, String... columns) {
        // "dataindex" maps a column key to its position inside each row list.
        Map<String, Integer> index = (Map<String, Integer>) data.get("dataindex");
        StringBuilder sb = new StringBuilder();
        for (Object r : (List<Object>) data.get("rows")) {
            for (String c : columns) {
                // Writes a space between columns and "|" after the last column. Columns "name" and
                // "amount" over the row [r1, 10] give "r1 10|".
                sb.append(((List<Object>) r).get(index.get(c))).append(c.equals(columns[columns.length - 1]) ? "|" : " ");
            }
        }
        return sb.toString();
    }

    static String rows(IFormView view) {
        return rows(sent(view, "data"), "name", "amount");
    }

    static Object floatBottom(IFormView view) {
        // Returns null when no bottom row has been sent since the last clear of the recorded
        // actions.
        ClientAction a = last(view, "setFloatButtomData", null);
        return a == null ? null : a.getArgs().get(0);
    }

    @Test
    public void bindSendsPagesOfRowsWithFormatsAndClicksReachThePlugin() {
        EntryGrid design = new EntryGrid();
        // With 2 rows per page, 5 rows make 3 pages: r1 and r2, then r3 and r4, then r5.
        design.setPageRow(2);
        design.setSplitPage(true);
        IFormView view = open(design);
        Map<String, Object> data = sent(view, "data");
        assertEquals("r1 10|r2 20|", rows(view));
        // The page index is 1-based: the first page reports 1.
        assertEquals(Arrays.asList(5, 3, 1), Arrays.asList(data.get("rowcount"), data.get("pagecount"), data.get("pageindex")));
        // Takes the material cell of the first row through its dataindex position. That cell is an
        // array that includes the number M1.
        Object material = ((List<?>) ((List<?>) data.get("rows")).get(0)).get((Integer) ((Map<?, ?>) data.get("dataindex")).get("material"));
        assertTrue(Arrays.asList((Object[]) material).contains("M1"), "the basedata cell shows the record");
        assertEquals(Collections.singletonMap("scale", 2), ((Map<?, ?>) sent(view, "fmtinfo").get("colfmt")).get("amount"));

        EntryGrid grid = view.getControl(ENTRY);
        // Moving to the next page sends a new "data" payload with page index 2.
        grid.next();
        assertEquals("r3 30|r4 40|", rows(view));
        assertEquals(2, sent(view, "data").get("pageindex"));

        // the client posts the grid state (focus row 3 on the amount cell, rows 2 and 3 selected), then the row click
        Map<String, Object> state = new HashMap<>();
        state.put("row", 3);
        state.put("fieldKey", "amount");
        state.put("selRows", Arrays.asList(2, 3));
        // The posted state is applied before the click, which is why the selection change and the
        // cell click are recorded before the row click.
        grid.postBack(state);
        grid.entryRowClick(3);
        GridPlugin plugin = (GridPlugin) ((FormView) view).getPlugins().get(0);
        assertEquals(Arrays.asList("select [] -> [2, 3]", "cell 3 amount", "row 3"), plugin.events);
        assertEquals(3, view.getModel().getEntryCurrentRowIndex(ENTRY), "the model follows the focused row");

        // Selecting rows 0 and 1 with focus on row 1 updates the grid's own selection and also
        // sends "selectRows" to the client.
        grid.selectRows(new int[] { 0, 1 }, 1);
        assertArrayEquals(new int[] { 0, 1 }, grid.getSelectRows());
        assertArrayEquals(new int[] { 0, 1 }, (int[]) last(view, "selectRows", null).getArgs().get(0));
    }

    @Test
    public void entryLoadedInBatchesFetchesThePageOutsideTheBatchAndAsksFirstWhenDataChanged() {
        EntryGrid design = new EntryGrid();
        design.setPageRow(2);
        design.setSplitPage(true);
        IFormView view = open(design);
        // the host loads the saved bill with its entry in batches of four rows
        FormDataModel model = (FormDataModel) view.getModel();
        DynamicObject bill = model.getDataEntity();
        DynamicObjectCollection rows = bill.getDynamicObjectCollection(ENTRY);
        // The five rows are copied in as the row source, and then only rows 0 to 3 are fetched: a
        // batch of four held in memory.
        rows.setRowSource(new ArrayList<>(rows));
        rows.fetchEntryRows(0, 4);
        bill.getDataEntityState().setSplitPage(true);
        model.setEntryPageSize(4);
        model.createNewData(bill);
        view.updateView(ENTRY);
        // The row and page counts still cover all 5 rows, not just the 4 fetched.
        assertEquals(Arrays.asList(5, 3), Arrays.asList(sent(view, "data").get("rowcount"), sent(view, "data").get("pagecount")));

        EntryGrid grid = view.getControl(ENTRY);
        grid.next();
        assertEquals("r3 30|r4 40|", rows(view));
        // Page 2 (indices 2 and 3) is inside the batch starting at 0, so nothing is refetched.
        assertEquals(0, rows.getStartRowIndex(), "page 2 lies in the batch held");
        grid.next();
        assertEquals("r5 50|", rows(view));
        // Page 3 (index 4) is outside rows 0 to 3, so the batch is refetched starting at index 4.
        assertEquals(4, rows.getStartRowIndex(), "page 3 fetched the batch from row 5");

        // Editing row index 4 marks the held batch as changed before the grid moves away from it.
        model.setValue("name", "x5", 4);
        TestHost.proxy(view).clear();
        grid.previous();
        assertNull(last(view, "setEntryProperty", "data"), "an edited batch is not left unasked");
        assertEquals(3, grid.getEntryState().getCurrentPageIndex());
        ((FormView) view).answerConfirm("cp2", MessageBoxResult.Cancel);
        assertEquals(3, ((Map<?, ?>) last(view, "updatePaginationInfo", null).getArgs().get(0)).get("pageindex"));
        grid.previous();
        ((FormView) view).answerConfirm("cp2", MessageBoxResult.Yes);
        assertEquals("r3 30|r4 40|", rows(view));
        assertEquals(2, rows.getStartRowIndex());
        assertEquals(2, grid.getEntryState().getCurrentPageIndex());
    }

    /** A grid whose amount column has the summary type. */
    static EntryGrid summed(SummaryType type) {
        EntryGrid design = grid(new EntryGrid());
        ((DecimalEdit) design.getItems().get(1)).setSummary(type.getValue());
        return design;
    }

    @Test
    public void summedColumnGetsItsTotalLazilyAndAmountChangesMoveIt() {
        IFormView view = open(summed(SummaryType.SUM));
        // Binding does not send a total. It only registers the grid for a summary that is posted
        // later.
        assertTrue(TestHost.proxy(view).getLazySummaryGrids().contains(ENTRY), "the bind asks for a total at the end of the request");
        assertNull(floatBottom(view));
        EntryGrid grid = view.getControl(ENTRY);
        grid.postLazySummaryAction();
        Map<String, Object> total = new HashMap<>();
        // 10+20+30+40+50 = 150, formatted with the column's scale 2.
        total.put("amount", "150.00");
        total.put("__cilentFormat", true);
        assertEquals(total, floatBottom(view));

        // the host passes a changed amount on; a batch of old/new pairs moves the total by their differences
        view.getModel().setValue("amount", new BigDecimal(25), 0);
        assertEquals("165.00", ((Map<?, ?>) floatBottom(view)).get("amount"));
        // The pairs move the total by 30-20 = +10, 30-30 = 0 and null-40 = -40. The missing new
        // value counts as zero, so 165+10+0-40 = 135.
        grid.onBatchAmountChange("amount", Arrays.asList(new Tuple<>(new BigDecimal(20), new BigDecimal(30)),
                new Tuple<>(new BigDecimal(30), new BigDecimal(30)), new Tuple<>(new BigDecimal(40), null)));
        total.put("amount", "135.00");
        assertEquals(total, floatBottom(view));
        // The moved total is also stored in the page cache under "entryentity.gridsummary".
        assertTrue(view.getPageCache().get(ENTRY + ".gridsummary").contains("135"));
        TestHost.proxy(view).clear();
        grid.postLazySummaryAction();
        assertNull(floatBottom(view), "the moved total is not counted again");
    }

    @Test
    public void totalsFollowTheSummaryTypeAndGiveWayToValuesSetByAPlugin() {
        // Expected values from amounts 10 to 50: MAX 50.00, MIN 10.00, AVG 150/5 = 30.00, and
        // COUNT 5 without scale.
        String[] expected = { "50.00", "10.00", "30.00", "5" };
        SummaryType[] types = { SummaryType.MAX, SummaryType.MIN, SummaryType.AVG, SummaryType.COUNT };
        for (int i = 0; i < types.length; i++) {
            // Each summary type gets its own fresh host and form.
            TestHost.reset();
            IFormView view = open(summed(types[i]));
            ((EntryGrid) view.getControl(ENTRY)).postLazySummaryAction();
            Map<?, ?> sent = (Map<?, ?>) floatBottom(view);
            assertEquals(expected[i], sent.get("amount"), types[i].name());
            assertEquals(types[i] != SummaryType.COUNT, sent.containsKey("__cilentFormat"), "a count is formatted here");
        }
        // MAX: a new larger value moves the maximum; lowering the maximum is counted again from the rows
        TestHost.reset();
        IFormView view = open(summed(SummaryType.MAX));
        EntryGrid grid = view.getControl(ENTRY);
        grid.postLazySummaryAction();
        view.getModel().setValue("amount", new BigDecimal(70), 0);
        // 70 is above the current maximum of 50, so the maximum becomes 70.00 without a recount.
        assertEquals("70.00", ((Map<?, ?>) floatBottom(view)).get("amount"));
        TestHost.proxy(view).clear();
        // Row 0 was the maximum (70), so lowering it sends nothing until the next lazy summary
        // recounts the rows: 50, 40, 30, 20, 10 gives 50.00.
        view.getModel().setValue("amount", new BigDecimal(10), 0);
        assertNull(floatBottom(view));
        grid.postLazySummaryAction();
        assertEquals("50.00", ((Map<?, ?>) floatBottom(view)).get("amount"));

        // values a plugin sends end the wait for that total; a summed-to head field gets the sum
        TestHost.reset();
        view = open(summed(SummaryType.SUM));
        grid = view.getControl(ENTRY);
        // A value sent by a plugin takes the place of the computed total, so the lazy summary that
        // follows sends nothing.
        grid.setFloatButtomData(Collections.singletonMap("amount", "n/a"));
        TestHost.proxy(view).clear();
        grid.postLazySummaryAction();
        assertNull(floatBottom(view));
        ((DecimalProp) view.getModel().getProperty("amount")).setSummaryToField(new SummaryToField("total", 1));
        grid.summary();
        grid.postLazySummaryAction();
        // compareTo ignores scale, so 150 matches a stored value such as 150.00.
        assertEquals(0, new BigDecimal(150).compareTo((BigDecimal) view.getModel().getValue("total")));
        // an intervened total is left to the model
        grid.setInterveneTotal(true);
        grid.summary();
        grid.postLazySummaryAction();
        // With intervene set, the sum is placed in the model context variable "entryTotal.amount"
        // instead.
        assertEquals(0, new BigDecimal(150).compareTo((BigDecimal) view.getModel().getContextVariable("entryTotal.amount")));
    }

    /**
     * Builds one filter entry in the client's shape: FieldName, Compare and Value, each held as a
     * list.
     */
    static Map<String, List<Object>> filter(String field, String compare, Object... values) {
        Map<String, List<Object>> m = new HashMap<>();
        m.put("FieldName", Arrays.<Object>asList(field));
        m.put("Compare", Arrays.<Object>asList(compare));
        m.put("Value", Arrays.asList(values));
        return m;
    }

    @Test
    public void sortAndFilterReorderAndNarrowTheRowsAndTheEnumDropdownListsWhatIsLeft() {
        IFormView view = open(new EntryGrid());
        EntryGrid grid = view.getControl(ENTRY);
        // Sort style 2 is what puts the amounts in the order 50, 40, 30, 20, 10 seen below.
        grid.setRowSort("amount", 2);
        assertEquals("r5 50|r4 40|r3 30|r2 20|r1 10|", rows(view));
        // The filter is applied to the sorted rows, so the rows kept (r5, r4) stay in descending
        // order.
        grid.getGridDataByFilter(Collections.singletonList(filter("amount", "22", "30")));
        assertEquals("r5 50|r4 40|", rows(view));
        assertEquals(2, view.getModel().getFilterEntryRowCount(ENTRY));
        Map<String, Object> item = new HashMap<>();
        item.put("k", "amount");
        item.put("v", Collections.singletonList("30"));
        item.put("cp", Collections.singletonList("22"));
        // The client receives the active filter with the short keys k (field), v (values) and cp
        // (compare codes).
        assertEquals(Collections.singletonList(item), last(view, "resetFilter", null).getArgs().get(0));
        assertEquals(Collections.singletonMap("amount", 2), last(view, "setGridSorting", null).getArgs().get(0));

        // The dropdown lists only materials of the rows left: r5 has id 2 (M2) and r4 has id 1
        // (M1). "next" is false because no more items follow.
        grid.getEnumFilterItems("material", "", 0);
        Map<?, ?> items = (Map<?, ?>) last(view, "setEnumFilterItems", null).getArgs().get(0);
        assertEquals(Arrays.asList("M1", "M2"), items.get("data"));
        assertEquals(false, items.get("next"));

        // a plugin drops the entry filter: the next bind clears the client's filter and sort and the page cache
        view.getModel().filterEntry(ENTRY, null);
        TestHost.proxy(view).clear();
        view.updateView(ENTRY);
        assertEquals("r1 10|r2 20|r3 30|r4 40|r5 50|", rows(view));
        assertEquals(0, ((Object[]) last(view, "resetFilter", null).getArgs().get(0)).length);
        assertEquals(0, ((Object[]) last(view, "setGridSorting", null).getArgs().get(0)).length);
        // The cached query parameter for the entry is removed, so an earlier filter or sort cannot
        // come back.
        assertNull(view.getPageCache().get("entryQueryParam." + ENTRY));
    }

    @Test
    public void cancelledFilterPutsTheClientBackAndEmptyValuesOrSortStyleZeroUndoAField() {
        IFormView view = open(new EntryGrid());
        EntryGrid grid = view.getControl(ENTRY);
        // Filtering name with "r" keeps all five rows, which is the count checked after the
        // cancel.
        grid.getGridDataByFilter(Collections.singletonList(filter("name", "59", "r")));
        // A one-element list serves as a mutable flag the lambda can read, because the lambda can
        // only capture an effectively final variable.
        List<Boolean> cancel = new ArrayList<>(Collections.singletonList(true));
        grid.addFilterEntryListener(e -> e.setCancel(cancel.get(0)));
        TestHost.proxy(view).clear();
        grid.setRowSort("amount", 2);
        assertNull(last(view, "setEntryProperty", "data"), "a cancelled sort binds nothing");
        assertEquals(0, ((Object[]) last(view, "setGridSorting", null).getArgs().get(0)).length);
        // The cancelled sort sends empty sorting and re-sends the cached name filter, so the
        // client returns to its previous state.
        assertEquals("name", ((Map<?, ?>) ((List<?>) last(view, "resetFilter", null).getArgs().get(0)).get(0)).get("k"),
                "the cached filter is shown again");
        assertEquals(5, view.getModel().getFilterEntryRowCount(ENTRY));

        cancel.set(0, false);
        // Two conditions combine: name "r1" and amount with compare 25 against 30 leave only r1
        // 10.
        grid.getGridDataByFilter(Arrays.asList(filter("name", "59", "r1"), filter("amount", "25", "30")));
        assertEquals("r1 10|", rows(view));
        grid.getGridDataByFilter(Collections.singletonList(filter("name", "59")));
        // A name filter without a value removes only that field's filter. The amount filter still
        // keeps r1, r2 and r3.
        assertEquals("r1 10|r2 20|r3 30|", rows(view), "an empty value drops the name filter only");
        grid.setRowSort("amount", 2);
        assertEquals("r3 30|r2 20|r1 10|", rows(view));
        // Sort style 0 clears the amount sort and restores the original row order.
        grid.setRowSort("amount", 0);
        assertEquals("r1 10|r2 20|r3 30|", rows(view));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aColumnTurningRowSelectionOffDisablesTheRowAndADisabledCellIsLocked() {
        IFormView view = open(new EntryGrid());
        EntryGrid grid = view.getControl(ENTRY);
        // Row selection is turned off only for the name column's cell whose formatted value is
        // "r1", so only the first row is affected.
        grid.addPackageDataListener(e -> e.setCanSelectRow(!"name".equals(((Control) e.getSource()).getKey())
                || !"r1".equals(e.getFormatValue())));
        view.updateView(ENTRY);
        List<List<Object>> rows = (List<List<Object>>) sent(view, "data").get("rows");
        // The last element of each row list is a map of row state. Only row 0 has "disabled" set.
        assertEquals(true, ((Map<?, ?>) rows.get(0).get(rows.get(0).size() - 1)).get("disabled"), "set on the first column");
        assertNull(((Map<?, ?>) rows.get(1).get(rows.get(1).size() - 1)).get("disabled"));

        FieldEdit amount = view.getControl("amount");
        // Disabling the amount cell of row 2 sends a lock state with "l" true. Enabling it again
        // sends false.
        amount.setEnable("", false, 2);
        assertEquals(true, ((Map<?, ?>) last(view, "setLockState", null).getArgs().get(0)).get("l"));
        amount.setEnable("", true, 2);
        assertEquals(false, ((Map<?, ?>) last(view, "setLockState", null).getArgs().get(0)).get("l"));
    }

    @Test
    public void aSavedColumnWidthIsAddedToTheWidthsTheUserKeeps() {
        IFormView view = open(new EntryGrid());
        EntryGrid grid = view.getControl(ENTRY);
        // Each save merges into the user's stored widths: amount 120, then name 80 are added, then
        // amount 150 replaces 120, giving {amount=150, name=80}.
        grid.saveGridViewWidth(Collections.singletonMap("amount", 120));
        grid.saveGridViewWidth(Collections.singletonMap("name", 80));
        grid.saveGridViewWidth(Collections.singletonMap("amount", 150));
        // The setting is read back per form setting key and per current user.
        String setting = new UserConfigQuery().getUserConfig(view.getFormShowParameter().getSettingKey(),
                RequestContext.get().getCurrUserId()).getSetting();
        Map<String, Object> widths = new HashMap<>();
        widths.put("amount", 150);
        widths.put("name", 80);
        assertEquals(widths, SerializationUtils.fromJsonString(setting, Map.class));
    }

    /** Opens t8_amounts (head currency, entry amounts 1000 and 500) with the total of its amount column. */
    private static Object amountTotal(boolean voucherEditor) {
        BasedataEntityType currency = TestHost.basedata("t8_currency", "sign");
        currency.registerSimpleProperty("amtprecision", Integer.class);
        currency.registerSimpleProperty("priceprecision", Integer.class);
        // Currency id 7 has the sign "Y" and amount precision 2. These give the "Y" prefix and two
        // decimals of the total.
        TestHost.save(currency, "id", 7L, "number", "CNY", "sign", "Y", "amtprecision", 2, "priceprecision", 4);
        BillEntityType bill = new BillEntityType("t8_amounts");
        bill.registerSimpleProperty("id", Long.class).setPrimaryKey(true);
        bill.registerProperty(new BasedataProp("currency", "t8_currency"));
        EntryType row = new EntryType(ENTRY);
        row.registerSimpleProperty("id", Long.class).setPrimaryKey(true);
        row.registerSimpleProperty("seq", Integer.class);
        row.registerProperty(new DecimalProp("amount")).setScale(2);
        bill.registerProperty(new EntryProp(ENTRY, row));
        EntityMetadataCache.putDataEntityType(bill);
        AmountEdit amount = edit(new AmountEdit(), "amount");
        amount.setSummary(SummaryType.SUM.getValue());
        // The amount column takes its currency from the head field "currency", which is set to id
        // 7 before any rows are added.
        amount.setControlPropName("currency");
        amount.setVoucherEditor(voucherEditor);
        EntryGrid design = new EntryGrid();
        design.setKey(ENTRY);
        design.setEntryKey(ENTRY);
        design.getItems().add(amount);
        TestHost.putForm("t8_amounts", TestHost.config("t8_amounts"), TestHost.root("t8_amounts", design));
        FormShowParameter p = new FormShowParameter();
        p.setFormId("t8_amounts");
        IFormView view = TestHost.open(p);
        view.getModel().setValue("currency", 7L);
        for (int value : new int[] { 1000, 500 }) {
            // createNewEntryRow returns the new row's index, which receives the amount. The rows
            // 1000 and 500 sum to 1500.
            view.getModel().setValue("amount", new BigDecimal(value), view.getModel().createNewEntryRow(ENTRY));
        }
        ((EntryGrid) view.getControl(ENTRY)).postLazySummaryAction();
        return ((Map<?, ?>) floatBottom(view)).get("amount");
    }

    /**
     * Only the currency grouping symbol varies between users. The other format parts are empty or
     * fixed.
     */
    private static Map<String, Object> userFormat(String groupingSymbol) {
        Map<String, Object> format = new HashMap<>();
        format.put("numberFormat", Collections.emptyMap());
        format.put("timeFormat", Collections.emptyMap());
        format.put("currencyFormat", Collections.singletonMap("groupingSymbol", groupingSymbol));
        format.put("dateFormat", "yyyy-MM-dd");
        return format;
    }

    @Test
    public void amountTotalsTakeTheFormatOfTheUserAskingAndOnlyAVoucherColumnDropsGrouping() {
        InteServiceImpl.putUserFormat(801L, userFormat(","));
        InteServiceImpl.putUserFormat(802L, userFormat("'"));
        try {
            // The host is reset per case and the user id is set, so the total is formatted for
            // that user.
            TestHost.reset().setUserId("801");
            // A voucher column drops grouping: 1500 with sign Y and scale 2 becomes "Y1500.00".
            assertEquals("Y1500.00", amountTotal(true));
            TestHost.reset().setUserId("801");
            assertEquals("Y1,500.00", amountTotal(false), "a later column on the thread groups again");
            TestHost.reset().setUserId("802");
            assertEquals("Y1'500.00", amountTotal(false), "the next user on the thread gets their own format");
        } finally {
            // Both user formats are emptied even when an assertion fails, so other tests do not
            // pick them up.
            InteServiceImpl.putUserFormat(801L, Collections.<String, Object>emptyMap());
            InteServiceImpl.putUserFormat(802L, Collections.<String, Object>emptyMap());
        }
    }
}
