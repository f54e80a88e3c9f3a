/*
 * Tests the F7 lookup of BasedataEdit and holds the basedata and picked helpers that the other
 * field tests share. basedata registers a basedata entity with number and name fields, stores the
 * F7 list config that a click needs, and replaces the stored records with the given ones. setUp
 * builds a unit basedata and an org basedata, then opens an order bill with an org-controlled unit
 * field and an entry of unit rows. pick stands in for the user: it opens the lookup a click
 * produced, returns the chosen keys to the parent and closes the lookup, after which the tests
 * read the model. The tests cover listeners, filters, lookup by typed number or name, fuzzy
 * search, cancelled clicks and the clear flag.
 */
package kd.bos.form.field;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.ControlTypes;
import kd.bos.form.FormConfig;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.events.BeforeF7PrepareUserOrgsEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.ClientViewProxy.ClientAction;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.testing.TestHost;

/** Basedata F7. */
public class BasedataEditTest {

    private IFormView view;

    /** A basedata (id, number, name) with its F7 list config and (only) these records, as deployed. */
    static BasedataEntityType basedata(String name, String... numberAndNames) {
        // The id property is the primary key, and number and name are declared as the entity's
        // number and name properties, which the lookups by typed number or name search on.
        BasedataEntityType t = new BasedataEntityType(name);
        t.registerSimpleProperty("id", Long.class).setPrimaryKey(true);
        t.registerProperty(new TextProp("number"));
        t.registerProperty(new TextProp("name"));
        t.setNumberProperty("number");
        t.setNameProperty("name");
        EntityMetadataCache.putDataEntityType(t);
        TestHost.putForm(name, name);
        // Puts the shared list form bos_listf7 with its billlistap control; the config below
        // points the entity's F7 list at it.
        TestHost.putForm("bos_listf7", null, TestHost.control("billlistap"));
        FormConfig list = new FormConfig();
        list.setListFormId("bos_listf7");
        list.setCaption(new LocaleString(name));
        // The JSON list config goes under the entity's List runtime metadata, with the entity name
        // as caption. The last test shows that a click on an entity with no such config throws.
        TestHost.metadata().putFormRuntimeMeta(name, RuntimeMetaType.List.getValue(), "Config",
                ControlTypes.toJsonString(list));
        // Removes every record already stored under this name, so after the call the entity holds
        // exactly the given records.
        for (DynamicObject old : ORM.create().find(name, null)) {
            ORM.create().remove(name, old.getPkValue());
        }
        // Arguments come in number/name pairs, and ids are assigned as i / 2 + 1. For example,
        // "KG","kilogram","G","gram" gives ids 1 and 2. An odd count fails on numberAndNames[i +
        // 1].
        for (int i = 0; i < numberAndNames.length; i += 2) {
            DynamicObject o = new DynamicObject(t);
            o.set("id", (long) (i / 2 + 1));
            o.set("number", numberAndNames[i]);
            o.set("name", numberAndNames[i + 1]);
            ORM.create().save(o);
        }
        return t;
    }

    @BeforeEach
    public void setUp() {
        TestHost.reset();
        // The units get ids KG 1, G 2, T 3 and G2 4. G and G2 share the name "gram" on purpose,
        // for the fuzzy search and the ambiguous-name checks.
        basedata("f7_unit", "KG", "kilogram", "G", "gram", "T", "tonne", "G2", "gram");
        basedata("f7_org", "HQ", "head office");
        BillEntityType bill = new BillEntityType("f7_order");
        bill.registerSimpleProperty("id", Long.class).setPrimaryKey(true);
        bill.registerProperty(new BasedataProp("org", "f7_org"));
        // setOrgProp("org") makes the unit lookup take its org from the org field; the first test
        // sees [1] in beforeF7PrepareUserOrgs.
        bill.registerProperty(new BasedataProp("unit", "f7_unit")).setOrgProp("org");
        EntryType row = new EntryType("items");
        row.registerSimpleProperty("id", Long.class).setPrimaryKey(true);
        row.registerSimpleProperty("seq", Integer.class);
        row.registerProperty(new BasedataProp("rowunit", "f7_unit"));
        bill.registerProperty(new EntryProp("items", row));
        EntityMetadataCache.putDataEntityType(bill);
        BasedataEdit unit = new BasedataEdit();
        unit.setKey("unit");
        EntryGrid grid = new EntryGrid();
        grid.setKey("items");
        grid.setEntryKey("items");
        BasedataEdit rowUnit = new BasedataEdit();
        rowUnit.setKey("rowunit");
        grid.getItems().add(rowUnit);
        TestHost.putForm("f7_order", "f7_order", unit, grid);
        FormShowParameter p = new FormShowParameter();
        p.setFormId("f7_order");
        view = TestHost.open(p);
    }

    /**
     * Builds one selected row per key, in the order given.
     */
    static ListSelectedRowCollection picked(Object... pks) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (Object pk : pks) {
            rows.add(new ListSelectedRow(pk, false));
        }
        return rows;
    }

    /** What the host does when the user picks rows in the lookup list it opened. */
    static void pick(IFormView view, ListShowParameter lookup, Object... pks) {
        // Returns the rows and then closes the lookup, the order the host follows. The value
        // reaches the parent model through this step.
        IFormView list = TestHost.open(lookup);
        list.returnDataToParent(picked(pks));
        list.close();
    }

    @Test
    public void f7ClickOpensTheFilteredLookupAndWritesThePickedRows() {
        // The org is set before the click so that the user-org event sees [1L].
        view.getModel().setItemValueByID("org", 1L);
        BasedataEdit unit = view.getControl("unit");
        unit.addBeforeF7SelectListener(new BeforeF7SelectListener() {
            @Override
            public void beforeF7Select(BeforeF7SelectEvent e) {
                // This custom filter is the only QFilter the lookup carries, as the assertion at
                // 273 shows.
                e.addCustomQFilter(new QFilter("number", "!=", "T"));
            }

            @Override
            public void beforeF7PrepareUserOrgs(BeforeF7PrepareUserOrgsEvent e) {
                assertEquals(Collections.singletonList(1L), e.getUserOrgIds(), "the org field's org");
                // The replaced org ids are handed on to the lookup's use-org ids.
                e.setUserOrgIds(Arrays.asList(1L, 7L));
            }
        });
        unit.click();
        List<FormShowParameter> shown = ((FormView) view).getShownForms();
        ListShowParameter lookup = (ListShowParameter) shown.get(0);
        assertEquals("f7_unit", lookup.getBillFormId());
        assertTrue(lookup.isLookUp());
        assertEquals("[number != 'T']", lookup.getListFilterParameter().getQFilters().toString());
        assertEquals(Arrays.asList(1L, 7L), lookup.getUseOrgIds());
        assertEquals("unit", lookup.getCloseCallBack().getControlKey());
        // Key 2 is G, so the field now holds "gram".
        pick(view, lookup, 2L);
        assertEquals("gram", ((DynamicObject) view.getModel().getValue("unit")).get("name"));

        // One row is created before the multi-select pick. The pick of keys 1 and 3 fills row 0
        // with KG and adds row 1 for T.
        view.getModel().createNewEntryRow("items");
        BasedataEdit rowUnit = view.getControl("rowunit");
        rowUnit.setF7MultipleSelect(true);
        rowUnit.click();
        // The newest shown form is the lookup opened by the rowunit click.
        pick(view, (ListShowParameter) shown.get(shown.size() - 1), 1L, 3L);
        assertEquals(2, view.getModel().getEntryRowCount("items"), "a second pick adds a row");
        assertEquals("KG", ((DynamicObject) view.getModel().getValue("rowunit", 0)).get("number"));
        assertEquals("T", ((DynamicObject) view.getModel().getValue("rowunit", 1)).get("number"));
    }

    @Test
    public void eachSetQFilterNarrowsTheLookup() {
        BasedataEdit unit = view.getControl("unit");
        // Each setQFilter call adds to the lookup's filters, so both exclusions end up in the
        // list.
        unit.setQFilter(new QFilter("number", "!=", "T"));
        unit.setQFilter(new QFilter("number", "!=", "KG"));
        unit.click();
        ListShowParameter lookup = (ListShowParameter) ((FormView) view).getShownForms().get(0);
        String filters = lookup.getListFilterParameter().getQFilters().toString();
        assertTrue(filters.contains("number != 'T'"), filters);
        assertTrue(filters.contains("number != 'KG'"), "the second filter is kept too: " + filters);
    }

    @Test
    public void typedNumberAndFuzzySearchFindTheBasedata() {
        BasedataEdit unit = view.getControl("unit");
        List<List<String>> typed = new ArrayList<>();
        // Records the typed texts of each setItemByNumber call, including the one that finds
        // nothing.
        unit.addAfterF7SelectListener(e -> typed.add(e.getInputTexts()));
        unit.setItemByNumber("T");
        assertEquals("tonne", ((DynamicObject) view.getModel().getValue("unit")).get("name"));
        // A number with no match leaves the field null rather than keeping "tonne".
        unit.setItemByNumber("XX");
        assertNull(view.getModel().getValue("unit"));
        assertEquals(Arrays.asList(Collections.singletonList("T"), Collections.singletonList("XX")), typed);

        // Clears the actions so index 1 below is counted from the lookup request.
        TestHost.proxy(view).clear();
        // the lookup keeps the list's order
        unit.addBeforeF7SelectListener(
                e -> ((ListShowParameter) e.getFormShowParameter()).getListFilterParameter().setOrderBy("name"));
        // The search text "gra" matches by name: gram (2), gram (4) and kilogram (1), in name
        // order because the listener sets orderBy. Each row is [pk, number, name], and next is
        // false because no further page follows.
        unit.getLookUpList(Arrays.asList("unit", "gra"));
        ClientAction sent = TestHost.actions(view).get(1);
        assertEquals("setLookUpListValue", sent.getMethod());
        Map<?, ?> data = (Map<?, ?>) sent.getArgs().get(0);
        assertEquals("[[2, G, gram], [4, G2, gram], [1, KG, kilogram]]", data.get("data").toString(), "names holding \"gra\"");
        assertEquals(false, data.get("next"));
    }

    @Test
    public void cancelledOrImpossibleLookupsOpenNothingAndOnlyAClearingPickEmptiesTheField() {
        // No entry row exists yet, so the rowunit click opens no lookup.
        List<FormShowParameter> shown = ((FormView) view).getShownForms();
        ((BasedataEdit) view.getControl("rowunit")).click();
        assertTrue(shown.isEmpty(), "an entry without rows opens no lookup");

        BasedataEdit unit = view.getControl("unit");
        // The listener cancels a click only while unit already has a value: the first click opens
        // a lookup, and the second, after key 1 is picked, is cancelled.
        unit.addBeforeF7SelectListener(
                e -> e.setCancel("click".equals(e.getSourceMethod()) && view.getModel().getValue("unit") != null));
        unit.click();
        ListShowParameter lookup = (ListShowParameter) shown.get(0);
        pick(view, lookup, 1L);
        unit.click();
        assertEquals(1, shown.size(), "a listener cancelled the second lookup");

        FormView host = (FormView) view;
        // A close with an empty selection keeps the value; only a selection with the clear flag
        // set empties the field.
        host.fireClosedCallBack(lookup.getCloseCallBack(), new ListSelectedRowCollection());
        assertNotNull(view.getModel().getValue("unit"), "closing without a pick keeps the value");
        ListSelectedRowCollection cleared = new ListSelectedRowCollection();
        cleared.setClearFlag(true);
        host.fireClosedCallBack(lookup.getCloseCallBack(), cleared);
        assertNull(view.getModel().getValue("unit"));

        // a typed name finds the record; a name two records share finds none
        unit.setItemByNumber("tonne");
        assertEquals("T", ((DynamicObject) view.getModel().getValue("unit")).get("number"));
        // "gram" is the name of both G and G2, so the lookup finds no single record and the field
        // becomes null. The number "G2" is unique and gives id 4.
        unit.setItemByNumber("gram");
        assertNull(view.getModel().getValue("unit"));
        unit.setItemByNumber("G2");
        assertEquals(4L, ((DynamicObject) view.getModel().getValue("unit")).getPkValue(), "a number is unique");

        // a basedata without an F7 list is a design error
        TestHost.entity("f7_nolist");
        ((BasedataProp) view.getModel().getProperty("unit")).setBaseEntityId("f7_nolist");
        // The click throws KDBizException, and the message is compared exactly.
        KDBizException e = assertThrows(KDBizException.class, unit::click);
        assertEquals("当前基础资料未设计F7列表。", e.getMessage());
    }
}
