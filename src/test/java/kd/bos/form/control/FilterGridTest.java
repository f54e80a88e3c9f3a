/*
 * Tests a filter grid control placed on a list of the order bill. Before each test, the host is
 * reset, order and customer metadata with three customers are registered, and the list is opened
 * holding a grid keyed "filtergridap". Tests post rows in the client's shape, then check the kept
 * filter condition, the lookup forms the grid shows, and the client calls the host recorded.
 * Several tests build a second FilterGrid with the same key on the same view, to check what the
 * grid keeps across requests through the page cache.
 */
package kd.bos.form.control;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.ClientViewProxy.ClientAction;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.PermissionServiceImpl;
import kd.bos.testing.TestHost;

/** Filter grid. */
@SuppressWarnings("unchecked")
public class FilterGridTest {

    /**
     * Order bill "fg_order" (billno text, priority combo, bizdate date, customer basedata) and the
     * basedata "fg_customer" (id, number, name, enable) with rows C001 Alpha, C002 Beta and
     * the disabled C003 Alpine.
     */
    public static MainEntityType orderEntity() {
        BasedataEntityType customer = new BasedataEntityType("fg_customer");
        DynamicSimpleProperty id = new DynamicSimpleProperty("id", Long.class);
        id.setPrimaryKey(true);
        customer.registerProperty(id);
        customer.registerProperty(new TextProp("number")).setDisplayName(new LocaleString("Number"));
        customer.registerProperty(new TextProp("name")).setDisplayName(new LocaleString("Name"));
        // "enable" is stored as "1" or "0" per customer, and C003 gets "0".
        customer.registerProperty(new BillStatusProp("enable"));
        customer.setNumberProperty("number");
        customer.setNameProperty("name");
        EntityMetadataCache.putDataEntityType(customer);
        // Ids 11, 12 and 13. Later tests pick customers by these ids, for example 12 for Beta.
        Object[][] rows = { { 11L, "C001", "Alpha", "1" }, { 12L, "C002", "Beta", "1" }, { 13L, "C003", "Alpine", "0" } };
        for (Object[] r : rows) {
            DynamicObject o = new DynamicObject(customer);
            o.set("id", r[0]);
            o.set("number", r[1]);
            o.set("name", r[2]);
            o.set("enable", r[3]);
            ORM.create().save(o);
        }

        MainEntityType order = new MainEntityType("fg_order");
        DynamicSimpleProperty pk = new DynamicSimpleProperty("id", Long.class);
        pk.setPrimaryKey(true);
        order.registerProperty(pk);
        order.registerProperty(new TextProp("billno")).setDisplayName(new LocaleString("Bill no"));
        ComboProp priority = order.registerProperty(new ComboProp("priority"));
        priority.setDisplayName(new LocaleString("Priority"));
        priority.getComboItems().add(new ValueMapItem(null, "H", new LocaleString("High")));
        priority.getComboItems().add(new ValueMapItem(null, "L", new LocaleString("Low")));
        order.registerProperty(new DateProp("bizdate")).setDisplayName(new LocaleString("Date"));
        order.registerProperty(new BasedataProp("customer", "fg_customer")).setDisplayName(new LocaleString("Customer"));
        EntityMetadataCache.putDataEntityType(order);
        // The order form is registered so the list below can name it as its bill form.
        TestHost.putForm("fg_order", "fg_order");
        return order;
    }

    /** Opens the bill's list (form bos_list) holding the controls. */
    public static IFormView openList(Control... controls) {
        TestHost.putForm("bos_list", null, controls);
        ListShowParameter p = new ListShowParameter();
        // The list is for fg_order, so the grid's columns come from that entity's fields.
        p.setBillFormId("fg_order");
        return TestHost.open(p);
    }

    private static Map<String, Object> row(String fieldName, String compareType, Object... values) {
        Map<String, Object> row = new HashMap<>();
        row.put("fieldName", fieldName);
        row.put("compareType", compareType);
        // The values are copied into a mutable list. "logic" is "0" on every row.
        row.put("value", new ArrayList<>(Arrays.asList(values)));
        row.put("logic", "0");
        return row;
    }

    private IFormView view;
    private FilterGrid grid;

    @BeforeEach
    public void setUp() {
        // Each test gets a fresh host, entity, list and grid, so the view and grid fields hold no
        // state between tests.
        TestHost.reset();
        orderEntity();
        FilterGrid design = new FilterGrid();
        design.setKey("filtergridap");
        view = openList(design);
        grid = view.getControl("filtergridap");
    }

    private static List<String> fieldNames(List<SimpleFilterRow> rows) {
        // Field names of the kept filter rows, in their kept order.
        return rows.stream().map(SimpleFilterRow::getFieldName).collect(Collectors.toList());
    }

    @Test
    public void bindsColumnsKeepsFilledRowsOpensLookupAndSendsPickedCustomers() {
        // The column metadata is taken from the first "createFilterColumns" call recorded while
        // the list was opened.
        Map<String, Object> meta = (Map<String, Object>) TestHost.actions(view).stream()
                .filter(a -> "createFilterColumns".equals(a.getMethod())).findFirst().get().getArgs().get(0);
        List<Map<String, Object>> cols = (List<Map<String, Object>>) meta.get("filterColumns");
        // Columns follow the order the order entity's fields were registered in, and the "id" key
        // is not among them.
        assertEquals("[billno, priority, bizdate, customer]",
                cols.stream().map(c -> c.get("fieldName")).collect(Collectors.toList()).toString());
        assertEquals("basedata", cols.get(3).get("clientType"));
        assertEquals("[17, 18, 67, 83, 120, 36, 37]", ((List<Map<String, Object>>) cols.get(1).get("compareTypes")).stream()
                .map(c -> c.get("id")).collect(Collectors.toList()).toString(), "the combo's compare types");
        assertNotNull(cols.get(2).get("today"), "date columns carry today");
        TestHost.proxy(view).clear();

        // the client posts three rows; the combo row has no value though its "in" needs one
        grid.postBack(Arrays.asList(row("billno", "59", "SO-1"), row("priority", "17"), row("customer.name", "67", "Alpha")));
        assertEquals(Arrays.asList("billno", "customer.name"),
                fieldNames(grid.getFilterGridState().getFilterCondition().getFilterRow()));

        // The lookup for row index 2 uses compare "67", which opens a single-select lookup
        // preselected by the row's value "Alpha".
        grid.f7Click("fg_customer", "customer.name", "67", 1, 2);
        ListShowParameter lookup = (ListShowParameter) ((FormView) view).getShownForms().get(0);
        assertEquals("fg_customer", lookup.getBillFormId());
        assertTrue(lookup.isLookUp() && !lookup.isMultiSelect(), "'equal' picks one customer");
        assertEquals(Arrays.asList("Alpha"), lookup.getSelectedRowCondition().getValues());
        assertEquals(Boolean.TRUE, lookup.getCustomParam("isFromFilterGrid"));

        ListSelectedRowCollection picked = new ListSelectedRowCollection();
        picked.add(new ListSelectedRow(12L, false));
        ((FormView) view).fireClosedCallBack(lookup.getCloseCallBack(), picked);
        Map<String, Object> sent = (Map<String, Object>) TestHost.actions(view).get(1).getArgs().get(0);
        assertEquals("setF7Value", TestHost.actions(view).get(1).getMethod());
        assertEquals(Arrays.asList("Beta"), sent.get("value"));
        assertEquals(Arrays.asList("12"), ((List<?>) sent.get("baseDataIds")).stream().map(String::valueOf)
                .collect(Collectors.toList()));
        assertEquals(2, sent.get("rowIndex"));

        // typing "C00": C002 is outside the user's data rule, C003 is disabled
        PermissionServiceImpl.setFieldDataRule(1L, "fg_order", "customer.name", PermissionServiceImpl.VIEW_PERM_ITEM,
                new QFilter("number", "<>", "C002"));
        TestHost.proxy(view).clear();
        grid.getBaseDataItems("C00", "fg_customer", "customer.name", "67", 1, 2);
        ClientAction items = TestHost.actions(view).get(0);
        assertEquals("setLookUpListValue", items.getMethod());
        // Typing "C00" matches C001 to C003, but C002 is removed by the rule and C003 is disabled,
        // so only C001 Alpha is listed.
        assertEquals(Arrays.asList(Arrays.asList(null, "C001", "Alpha")), ((Map<String, Object>) items.getArgs().get(0)).get("data"));
    }

    @Test
    public void postedRowsRulesSurviveTheRequestAndFailOnUnknownFields() {
        Map<String, Object> empty = row("billno", "36");
        Map<String, Object> named = row("customer.name", "17", "Alpha", "Beta");
        named.put("baseDataIds", new ArrayList<>(Arrays.asList(11L, 12L)));
        // Three rows are posted: billno with compare "36" and no value, bizdate with a blank
        // value, and customer.name with two values and their ids 11 and 12.
        grid.postBack(new ArrayList<>(Arrays.asList(empty, row("bizdate", "67", ""), named)));
        assertEquals(Arrays.asList("billno", "customer.name"),
                fieldNames(grid.getFilterGridState().getFilterCondition().getFilterRow()),
                "'is null' needs no value; a blank value counts as none");

        // the next request rebuilds the control: rows and condition come from the page cache
        FilterGrid next = new FilterGrid();
        next.setKey("filtergridap");
        // Attaching the new control to the same view is enough for it to read the rows and
        // condition cached by the first one.
        next.setView(view);
        assertEquals(2, next.getFilterGridState().getFilterCondition().getFilterRow().size());
        // Index 2 is the row's position in the posted list, which still includes the dropped
        // bizdate row at index 1. That is why index 1 returns nothing.
        assertEquals("[Alpha, Beta]", next.getItemValue("customer.name", 2).stream().map(v -> v.getValue())
                .collect(Collectors.toList()).toString(), "rows are counted as the client shows them");
        assertTrue(next.getItemValue("customer.name", 1).isEmpty());
        // Index -1 returns the ids of the customer.name row: 11 and 12.
        assertEquals("[11, 12]", next.getItemId("customer.name", -1).stream().map(v -> v.getValue())
                .collect(Collectors.toList()).toString());

        // a field the entity lacks fails the whole post
        KDBizException unknown = assertThrows(KDBizException.class, () -> grid.postBack(Arrays.asList(row("nosuchfield", "67", "x"))));
        // The message names the entity and the missing field.
        assertEquals("fg_order has no field nosuchfield，错误代码: FIELDNOTEXISTS000013", unknown.getMessage());
        // switching the entity drops what was cached for the old one
        next.setEntityNumber("fg_customer");
        FilterGrid after = new FilterGrid();
        after.setKey("filtergridap");
        after.setView(view);
        assertTrue(after.getFilterGridState().getFilterCondition().getFilterRow().isEmpty());
        assertTrue(after.getPostData().isEmpty());
    }

    @Test
    public void lookupListenersPreselectionAndCallbacks() {
        Map<String, Object> named = row("customer.name", "17", "Alpha");
        named.put("baseDataIds", new ArrayList<>(Arrays.asList(11L)));
        // The customer row carries id 11, and a billno row with "a,b" is added so the text form
        // can be opened on it.
        grid.postBack(Arrays.asList(named, row("billno", "59", "a,b")));
        List<FormShowParameter> shown = ((FormView) view).getShownForms();

        // "in" picks several; the ids of the row are preselected
        grid.f7Click("fg_customer", "customer.name", "17", 1, 0);
        ListShowParameter multi = (ListShowParameter) shown.get(0);
        assertTrue(multi.isMultiSelect());
        assertEquals(11L, multi.getListSelectedRowCollection().get(0).getPrimaryKeyValue());
        assertNull(multi.getSelectedRowCondition());

        // listeners may cancel the click or the selection: nothing opens
        grid.addFilterGridF7ClickEvents(e -> e.setCancel("billno".equals(e.getFieldName())));
        grid.addBeforeF7SelectListener(e -> e.setCancel(e.getRowIndex() == 5));
        grid.f7Click("fg_customer", "customer.name", "67", 1, 5);
        grid.fieldValueClick("any", "billno", "59", 1, 1);
        // Besides the earlier multi-select lookup, only the bos_multitext form for billno opened.
        // The customer lookup on row 5 did not.
        assertEquals(2, shown.size(), "only the text form opened");
        FormShowParameter textForm = shown.get(1);
        assertEquals("bos_multitext", textForm.getFormId());

        // the text form returns lines and commas: the client gets one value each
        TestHost.proxy(view).clear();
        ((FormView) view).fireClosedCallBack(textForm.getCloseCallBack(), "x,y\nz");
        Map<String, Object> text = (Map<String, Object>) TestHost.actions(view).get(0).getArgs().get(0);
        assertArrayEquals(new Object[] { "x", "y", "z" }, (Object[]) text.get("value"));

        // a close listener may answer instead of the picked records
        grid.addFilterGridF7CloseCallBackListeners(e -> {
            e.setCancel(true);
            e.setValues(new ArrayList<>(Arrays.asList("mine")));
        });
        ListSelectedRowCollection picked = new ListSelectedRowCollection();
        picked.add(new ListSelectedRow(12L, false));
        ((FormView) view).fireClosedCallBack(multi.getCloseCallBack(), picked);
        Map<String, Object> sent = (Map<String, Object>) TestHost.actions(view).get(1).getArgs().get(0);
        assertEquals(Arrays.asList("mine"), sent.get("value"));
        assertNull(sent.get("baseDataIds"));
    }

    @Test
    public void pickedReferencedBillsWithoutANumberKeepTheirPlaceBesideTheIds() {
        // Referenced bill 21 has no bill number and 22 has R-2.
        BillEntityType refBill = new BillEntityType("fg_refbill");
        refBill.registerSimpleProperty("id", Long.class).setPrimaryKey(true);
        refBill.registerProperty(new TextProp("billno"));
        refBill.setBillNo("billno");
        EntityMetadataCache.putDataEntityType(refBill);
        TestHost.save(refBill, "id", 21L);
        TestHost.save(refBill, "id", 22L, "billno", "R-2");
        ListSelectedRowCollection picked = new ListSelectedRowCollection();
        picked.add(new ListSelectedRow(21L, false));
        picked.add(new ListSelectedRow(22L, false));
        // the referenced-bill list's callback id, as showRefBillF7Form builds it
        for (String method : Arrays.asList("setF7Value", "setCommonF7Value")) {
            TestHost.proxy(view).clear();
            // The callback id is passed in directly, for each of the two client methods.
            grid.closedCallBack(new ClosedCallBackEvent(view, "fg_refbill$1$0$billno$refbill.billno$" + method + "$$RefBill", picked));
            Map<String, Object> sent = (Map<String, Object>) TestHost.actions(view).get(0).getArgs().get(0);
            assertEquals(Arrays.asList("21", "22"), sent.get("baseDataIds"), method);
            // The missing number stays as "" at its position, so the values line up with the ids
            // 21 and 22.
            assertEquals(Arrays.asList("", "R-2"), sent.get("value"), method);
        }
    }

    @Test
    public void lookupOnAFieldOutsideTheDropDownKeepsTheNameColumn() {
        ((BasedataEntityType) EntityMetadataCache.getDataEntityType("fg_customer"))
                .registerProperty(new TextProp("model")).setDisplayName(new LocaleString("Model"));
        grid.getBaseDataItems("C001", "fg_customer", "customer.model", "67", 1, 0);
        Map<String, Object> items = (Map<String, Object>) TestHost.actions(view).stream()
                .filter(a -> "setLookUpListValue".equals(a.getMethod())).findFirst().get().getArgs().get(0);
        // The row keeps number and name, with the model value added at index 3 (null for C001).
        // "aliasindex" points at that column.
        assertEquals(Arrays.asList(Arrays.asList(null, "C001", "Alpha", null)), items.get("data"));
        assertEquals(3, items.get("aliasindex"));
    }

    @Test
    public void customCompareTypesAddedTwiceForAFieldAreAllKept() {
        // Two calls for the same field add to its list rather than replace it. A new control reads
        // both, in call order, from the cache.
        grid.addCustomCompareTypes("billno", new CompareType("901", new LocaleString("Starts"), "901"));
        grid.addCustomCompareTypes("billno", new CompareType("902", new LocaleString("Ends"), "902"));
        FilterGrid next = new FilterGrid();
        next.setKey("filtergridap");
        next.setView(view);
        assertEquals(Arrays.asList("901", "902"), next.getFieldCompareTypeMap().get("billno").stream()
                .map(CompareType::getId).collect(Collectors.toList()));
    }

    @Test
    public void pickedRecordsAreLoadedFromTheEntityABeforeSelectListenerChose() {
        TestHost.basedata("fg_vendor");
        // Vendor 12 shares its id with customer Beta, so the value sent shows which entity the
        // record was loaded from.
        TestHost.save(EntityMetadataCache.getDataEntityType("fg_vendor"), "id", 12L, "number", "V002", "name", new LocaleString("Vendor B"));
        TestHost.putListForm("fg_vendor");
        // The listener switches the lookup to fg_vendor, so both the shown list and the loaded
        // record come from the vendor entity.
        grid.addBeforeF7SelectListener(e -> e.setRefEntityId("fg_vendor"));
        grid.f7Click("fg_customer", "customer.name", "67", 1, 0);
        ListShowParameter lookup = (ListShowParameter) ((FormView) view).getShownForms().get(0);
        assertEquals("fg_vendor", lookup.getBillFormId());
        ListSelectedRowCollection picked = new ListSelectedRowCollection();
        picked.add(new ListSelectedRow(12L, false));
        TestHost.proxy(view).clear();
        ((FormView) view).fireClosedCallBack(lookup.getCloseCallBack(), picked);
        Map<String, Object> sent = (Map<String, Object>) TestHost.actions(view).get(0).getArgs().get(0);
        // "Vendor B" rather than Beta shows the record was loaded from fg_vendor.
        assertEquals(Arrays.asList("Vendor B"), sent.get("value"));
    }

    @Test
    public void aListenerSettingBackTheFilterListItReadKeepsItsFilters() {
        // The listener adds to the list it read and then sets the same list back. The added filter
        // must still reach the lookup's list filter.
        grid.addBeforeF7SelectListener(e -> {
            List<QFilter> filters = e.getCustomQFilters();
            filters.add(new QFilter("number", "=", "C002"));
            e.setCustomQFilters(filters);
        });
        grid.f7Click("fg_customer", "customer.name", "17", 1, 0);
        ListShowParameter lookup = (ListShowParameter) ((FormView) view).getShownForms().get(0);
        assertTrue(lookup.getListFilterParameter().getQFilters().toString().contains("number = 'C002'"));
    }
}
