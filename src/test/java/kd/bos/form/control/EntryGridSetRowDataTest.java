/*
 * Covers pasting text into an entry grid through setRowDataByNumber, where each pasted row is a
 * map of rk, the target row index, and data, mapping field key to pasted text. setUp builds a bill
 * entity with one entry whose fields cover text, decimal, date, combo, basedata, multi-basedata
 * and flex types. It saves three materials (M1 Steel, M2 Wood, M3 Wood), so one name is shared,
 * then opens the form and creates one entry row. The tests then check typed conversion, basedata
 * lookup by name or number, flex sub-fields, the config's row limits, filters added by a listener,
 * and the model's change tracking after a listener aborts a paste.
 */
package kd.bos.form.control;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.flex.FlexProperty;
import kd.bos.entity.flex.FlexType;
import kd.bos.exception.KDBizException;
import kd.bos.flex.FlexService;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.EntryGridSetRowDataEvent;
import kd.bos.form.control.events.EntryGridSetRowDataListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.FlexEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.mvc.form.ClientViewProxy.ClientAction;
import kd.bos.orm.query.QFilter;
import kd.bos.testing.TestHost;

/** Paste rows: text pasted into an entry grid becomes rows and typed values. */
public class EntryGridSetRowDataTest {

    /**
     * Entry key used both for the entity's entry property and for the grid control.
     */
    private static final String ENTRY = "rows";
    private IFormView view;
    private EntryGrid grid;

    @BeforeEach
    public void setUp() {
        TestHost.reset();
        BasedataEntityType mat = TestHost.basedata("demo_pmat");
        mat.setFlexProperty("flexprop");
        TestHost.putListForm("demo_pmat");
        // Ids 1 to 3 get numbers M1 to M3; the duplicate name Wood is what the ambiguous-lookup
        // test relies on.
        String[] names = { "Steel", "Wood", "Wood" };
        for (int i = 1; i <= 3; i++) {
            TestHost.save(mat, "id", (long) i, "number", "M" + i, "name", names[i - 1]);
        }

        // Flex type 45 with one text sub-field, color, id 71; the entry's FlexProp flex ties this
        // type to the row's material field.
        FlexProperty color = new FlexProperty();
        color.setId(71L);
        color.setFlexField("color");
        color.setName(new LocaleString("Color"));
        color.setValueType(FlexProperty.VALUETYPE_TEXT);
        FlexType flexType = new FlexType(45, "demo flex");
        flexType.getFlexProperties().add(color);
        FlexEntityMetaUtils.registerFlexType(flexType);
        BillEntityType bill = new BillEntityType("demo_paste");
        bill.registerSimpleProperty("id", Long.class).setPrimaryKey(true);
        EntryType row = new EntryType(ENTRY);
        row.registerSimpleProperty("id", Long.class).setPrimaryKey(true);
        row.registerProperty(new TextProp("name"));
        row.registerProperty(new DecimalProp("qty"));
        row.registerProperty(new DateProp("day"));
        // The combo has a single item, with value 1.
        ComboProp level = row.registerProperty(new ComboProp("level"));
        level.getComboItems().add(new ValueMapItem(null, "1", new LocaleString("Low")));
        row.registerProperty(new BasedataProp("material", "demo_pmat")).setFlexPropertyKey("flexprop");
        row.registerProperty(new FlexProp("flex", 45, "material"));
        DynamicObjectType matItem = new DynamicObjectType("mats");
        matItem.registerSimpleProperty("pkid", Long.class).setPrimaryKey(true);
        matItem.registerProperty(new BasedataProp(MulBasedataProp.REF_BASE_PROP, "demo_pmat"));
        row.registerProperty(new MulBasedataProp("mats", matItem, "demo_pmat"));
        bill.registerProperty(new EntryProp(ENTRY, row));
        EntityMetadataCache.putDataEntityType(bill);

        // The design grid holds one editor per entry field; the flex editor also needs the flex
        // type id.
        EntryGrid design = new EntryGrid();
        design.setKey(ENTRY);
        design.setEntryKey(ENTRY);
        design.getItems().add(edit(new TextEdit(), "name"));
        design.getItems().add(edit(new DecimalEdit(), "qty"));
        design.getItems().add(edit(new DateEdit(), "day"));
        design.getItems().add(edit(new ComboEdit(), "level"));
        design.getItems().add(edit(new BasedataEdit(), "material"));
        design.getItems().add(edit(new MulBasedataEdit(), "mats"));
        FlexEdit flex = (FlexEdit) edit(new FlexEdit(), "flex");
        flex.setFlexTypeId(45);
        design.getItems().add(flex);
        TestHost.putForm("demo_paste", "demo_paste", design);
        FormShowParameter p = new FormShowParameter();
        p.setFormId("demo_paste");
        view = TestHost.open(p);
        // One entry row exists before each test, so row counts start at 1.
        view.getModel().createNewEntryRow(ENTRY);
        grid = view.getControl(ENTRY);
    }

    private static FieldEdit edit(FieldEdit e, String key) {
        e.setKey(key);
        e.setEntryKey(ENTRY);
        return e;
    }

    /**
     * Builds one pasted row from key/value pairs taken in order; cells must come in pairs, and the
     * LinkedHashMap keeps the column order that the before event reports.
     */
    private static Map<String, Object> row(int rk, Object... cells) {
        Map<String, Object> data = new LinkedHashMap<>();
        for (int i = 0; i < cells.length; i += 2) {
            data.put((String) cells[i], cells[i + 1]);
        }
        Map<String, Object> r = new HashMap<>();
        r.put("rk", rk);
        r.put("data", data);
        return r;
    }

    /**
     * Reads a cell and reduces a basedata object to its primary key, so tests can compare ids.
     */
    private Object value(String field, int row) {
        Object v = view.getModel().getValue(field, row);
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
    }

    @Test
    public void pastedTextBecomesRowsOfTypedValuesAndResolvedBasedata() {
        List<String> events = new ArrayList<>();
        grid.addSetRowDataListener(new EntryGridSetRowDataListener() {
            @Override
            public void entryGridSetRowData(EntryGridSetRowDataEvent e) {
                events.add("before " + e.getColumnMap().keySet());
            }

            @Override
            public void entryGridAfterSetRowData(EntryGridSetRowDataEvent e) {
                events.add("after " + e.getColumnMap().get("material"));
            }
        });

        // Rows 0 and 2 are pasted and row 1 is skipped; the grid has one row, so rows are created
        // up to index 2.
        grid.setRowDataByNumber(Arrays.asList(
                row(0, "name", "A", "qty", "12.50", "day", "2024-03-01", "level", "1", "material", "Steel"),
                row(2, "name", "C", "material", "M2")));

        assertEquals(3, view.getModel().getEntryRowCount(ENTRY), "rows are added up to the last pasted one");
        assertEquals("A", value("name", 0));
        // 12.50 becomes a BigDecimal equal in value to 12.5; compareTo ignores the scale.
        assertEquals(0, new BigDecimal("12.5").compareTo((BigDecimal) value("qty", 0)));
        assertTrue(value("day", 0) instanceof Date);
        assertEquals("1", value("level", 0));
        assertEquals(1L, value("material", 0), "found by name");
        assertEquals(2L, value("material", 2), "found by number");
        // Row 1 was not pasted and stays empty.
        assertNull(value("name", 1));
        // The before event lists the pasted columns in order; in the after event, the material
        // entry pairs each row index with the number that was resolved.
        assertEquals(Arrays.asList("before [name, qty, day, level, material]", "after [(0, M1), (2, M2)]"), events);
    }

    @Test
    public void flexSubFieldsArePastedIntoTheRowsFlexValue() {
        // Material 1 is given flex property 71, the color sub-field; both rows below are set to
        // material 1.
        FlexService.setBaseUseFlexProperties("demo_pmat", "flexprop", 1L, Arrays.asList(71L));
        view.getModel().createNewEntryRow(ENTRY);
        view.getModel().setValue("material", 1L, 0);
        view.getModel().setValue("material", 1L, 1);
        EntryGridSetRowDataConfig config = new EntryGridSetRowDataConfig();
        // With updateView on, the pasted rows are sent to the client and are read back through
        // EntryGridTest's helpers.
        config.setUpdateView(true);
        grid.setSetRowDataConfig(config);
        TestHost.proxy(view).clear();

        // Row 0 pastes the sub-field column directly; row 1 pastes the whole flex text as
        // name:value pairs, and only color comes through, as Red.
        grid.setRowDataByNumber(Arrays.asList(row(0, "$$flex__color", "Blue"), row(1, "flex", "Color:Red;Size:L")));
        Map<String, Object> data = EntryGridTest.sent(view, "data");
        assertEquals("{$$flex__color=Blue}|{$$flex__color=Red}|", EntryGridTest.rows(data, "flex"), "the grid shows the pasted flex values");

        DynamicObject flex0 = (DynamicObject) view.getModel().getValue("flex", 0);
        assertEquals("{\"color\":\"Blue\"}", flex0.getString("value").replace(" ", ""));
        // The pasted flex value is saved as a record of its own with a nonzero id.
        assertNotEquals(0L, flex0.getPkValue());
        assertEquals("{\"color\":\"Red\"}", ((DynamicObject) view.getModel().getValue("flex", 1)).getString("value").replace(" ", ""));
    }

    private String lastTip() {
        List<ClientAction> actions = TestHost.actions(view);
        return String.valueOf(((Map<?, ?>) actions.get(actions.size() - 1).getArgs().get(0)).get("content"));
    }

    @Test
    public void rowLimitsAndAddingRowsFollowTheConfig() {
        EntryGridSetRowDataConfig config = new EntryGridSetRowDataConfig();
        config.setMaxRowSize(2);
        grid.setSetRowDataConfig(config);

        // Three rows exceed the limit of 2, so the whole paste is refused with a tip naming the
        // limit.
        grid.setRowDataByNumber(Arrays.asList(row(0, "name", "a"), row(1, "name", "b"), row(2, "name", "c")));
        assertEquals("单次操作不允许超过2行，请减少行数再试。", lastTip());
        grid.setRowDataByNumber(Arrays.asList(row(3, "name", "far")));
        assertEquals("单次操作不允许超过2行，请减少行数再试。", lastTip(), "two rows to add before row 3: too many");
        assertEquals(1, view.getModel().getEntryRowCount(ENTRY));
        assertNull(value("name", 0), "a refused paste changes nothing");

        // With adding rows disabled, row 0 is written into the existing row while row 1 has no row
        // to go to.
        config.setAddRowDisabled(true);
        grid.setRowDataByNumber(Arrays.asList(row(0, "name", "a"), row(1, "name", "b")));
        assertEquals(1, view.getModel().getEntryRowCount(ENTRY), "rows past the end are skipped");
        assertEquals("a", value("name", 0));
    }

    @Test
    public void basedataCellsResolveByUniqueNameOrNumberWithinTheListenersFilters() {
        EntryGridSetRowDataConfig config = new EntryGridSetRowDataConfig();
        grid.setSetRowDataConfig(config);
        // Row 0 starts with material 1, so an unresolved paste shows up as the value being
        // cleared.
        view.getModel().setValue("material", 1L, 0);

        // The mats cell is split on a comma and on the full-width semicolon; M2 and Steel resolve
        // in pasted order, and M9 matches nothing and is left out.
        grid.setRowDataByNumber(Arrays.asList(row(0, "material", "Wood", "mats", "M2,Steel；M9")));
        assertNull(value("material", 0), "two records are named Wood: none is taken");
        DynamicObjectCollection mats = (DynamicObjectCollection) view.getModel().getValue("mats", 0);
        assertEquals(2, mats.size(), "M9 is unknown");
        assertEquals(2L, mats.get(0).get(MulBasedataProp.REF_BASE_PROP + "_id"));
        assertEquals(1L, mats.get(1).get(MulBasedataProp.REF_BASE_PROP + "_id"));

        // With selectFirstOnMultiMatch on, the shared name Wood takes its first match, id 2.
        config.setSelectFirstOnMultiMatch(true);
        grid.setRowDataByNumber(Arrays.asList(row(0, "material", "Wood")));
        assertEquals(2L, value("material", 0));
        // With names off, Steel is not looked up as a name and matches no number, so the cell ends
        // up empty.
        config.setSupportName(false);
        grid.setRowDataByNumber(Arrays.asList(row(0, "material", "Steel")));
        assertNull(value("material", 0), "names are not looked up");

        config.setSupportName(true);
        grid.addSetRowDataListener(new EntryGridSetRowDataListener() {
            @Override
            public void entryGridSetRowData(EntryGridSetRowDataEvent e) {
                // The listener adds a filter keyed by field; it leaves out M1, so Steel, which is
                // M1, finds nothing while M3 still resolves.
                e.getQFilters().put("material", new ArrayList<>(Arrays.asList(new QFilter("number", "!=", "M1"))));
            }
        });
        grid.setRowDataByNumber(Arrays.asList(row(0, "material", "Steel"), row(1, "material", "M3")));
        assertNull(value("material", 0), "the listener's filter leaves Steel out");
        assertEquals(3L, value("material", 1));
    }

    @Test
    public void aListenerStoppingThePasteLeavesLaterChangesNoticed() {
        EntryGridSetRowDataConfig config = new EntryGridSetRowDataConfig();
        // forcePropertyChange is off, and the listener throws on the before event, which aborts
        // the paste.
        config.setForcePropertyChange(false);
        grid.setSetRowDataConfig(config);
        grid.addSetRowDataListener(new EntryGridSetRowDataListener() {
            @Override
            public void entryGridSetRowData(EntryGridSetRowDataEvent e) {
                throw new KDBizException("no paste here");
            }
        });
        assertThrows(KDBizException.class, () -> grid.setRowDataByNumber(Arrays.asList(row(0, "name", "A"))));
        // The test expects this later plain setValue to be recorded, with the model's change
        // description ending in the new value B.
        view.getModel().setValue("name", "B", 0);
        assertTrue(view.getModel().getChangeDesc().endsWith("-> B"), "the change after the failed paste is noticed");
    }
}
