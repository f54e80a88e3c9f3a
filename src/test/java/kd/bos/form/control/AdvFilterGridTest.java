/*
 * Checks an AdvFilterGrid on a list over the order test entity. It covers the columns it binds and
 * how posted grid rows, in row or column mode, become a filter condition. It also covers how
 * pasted numbers are resolved to base data, the more-items list and lookup items it opens, and how
 * an F7 click listener redirects or cancels a paste. Actions are read back with lastArg.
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

import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.ClientViewProxy.ClientAction;
import kd.bos.mvc.form.FormView;
import kd.bos.testing.TestHost;

/** Advanced filter grid. */
@SuppressWarnings("unchecked")
public class AdvFilterGridTest {

    private IFormView view;
    private AdvFilterGrid grid;

    @BeforeEach
    public void setUp() {
        TestHost.reset();
        FilterGridTest.orderEntity();
        AdvFilterGrid design = new AdvFilterGrid();
        design.setKey("advfiltergridap");
        view = FilterGridTest.openList(design);
        grid = view.getControl("advfiltergridap");
    }

    /**
     * Builds a client post: one filter per field, each with logic "0", a dataIndex giving each
     * field's position, and rows whose cells follow that field order.
     */
    private static Map<String, Object> post(String filterType, List<String> fields, List<Object>... rows) {
        Map<String, Object> post = new HashMap<>();
        post.put("filterType", filterType);
        List<Map<String, Object>> filters = new ArrayList<>();
        Map<String, Object> dataIndex = new HashMap<>();
        for (int i = 0; i < fields.size(); i++) {
            Map<String, Object> f = new HashMap<>();
            f.put("fieldName", fields.get(i));
            f.put("logic", "0");
            filters.add(f);
            dataIndex.put(fields.get(i), i);
        }
        post.put("filters", filters);
        post.put("dataIndex", dataIndex);
        post.put("rows", Arrays.asList(rows));
        return post;
    }

    /**
     * Renders each filter row as left bracket, field, compare type, value list, right bracket and
     * logic, so a whole condition compares as one string.
     */
    private static String text(List<SimpleFilterRow> rows) {
        StringBuilder sb = new StringBuilder();
        for (SimpleFilterRow r : rows) {
            sb.append(r.getLeftBracket()).append(r.getFieldName()).append(' ').append(r.getCompareType())
                    .append(r.getValue().stream().map(v -> v.getValue()).collect(Collectors.toList()))
                    .append(r.getRightBracket()).append(' ').append(r.getLogic()).append("; ");
        }
        return sb.toString();
    }

    /**
     * A paste item for field k as base data on fg_customer; each cell is a list of row index then
     * pasted text.
     */
    private static Map<String, Object> pasted(String field, List<Object>... cells) {
        Map<String, Object> item = new HashMap<>();
        item.put("entityId", "fg_customer");
        item.put("k", field);
        item.put("type", "basedata");
        item.put("clientType", 1);
        item.put("data", Arrays.asList(cells));
        return item;
    }

    /**
     * Takes the first argument of the latest action with that method; if none was queued, get(-1)
     * throws IndexOutOfBoundsException.
     */
    private Object lastArg(String method) {
        List<ClientAction> found = TestHost.actions(view).stream().filter(a -> method.equals(a.getMethod()))
                .collect(Collectors.toList());
        return found.get(found.size() - 1).getArgs().get(0);
    }

    @Test
    public void bindsColumnsTurnsPostedRowsIntoAConditionAndFillsPastedCustomers() {
        List<Map<String, Object>> columns = ((Map<String, List<Map<String, Object>>>) lastArg("createAdvFilterGridColumns"))
                .get("columns");
        // Columns follow the entity's fields in this order: billno, priority, bizdate, customer.
        assertEquals("[billno, priority, bizdate, customer]",
                columns.stream().map(c -> c.get("dataIndex")).collect(Collectors.toList()).toString());
        assertEquals("{qan=false, type=basedata}", new java.util.TreeMap<>((Map<String, Object>) columns.get(3).get("editor")).toString(),
                "basedata cells are picked, not typed");
        // The first option of the priority column's st list.
        assertEquals("[H, High, null, true, false]",
                ((List<List<Object>>) ((Map<String, Object>) columns.get(1).get("editor")).get("st")).get(0).toString());

        // two grid rows, each row one bracketed group, the groups joined by OR ("1")
        grid.postBack(post("row", Arrays.asList("billno", "customer"),
                Arrays.asList("SO-1", Arrays.asList("11", "Alpha")), Arrays.asList("", Arrays.asList("12", "Beta"))));
        // The second row's empty billno adds no clause, and base data values appear by name.
        assertEquals("(billno 59[SO-1] 0; customer 59[Alpha]) 1; (customer 59[Beta]) 1; ",
                text(grid.getFilterGridState().getFilterCondition().getFilterRow()));

        // C002 on row 0 is known and C999 on row 1 is not; cells come back as id plus number.
        grid.setRowDataByNumber(Arrays.asList(pasted("customer.number", Arrays.asList(0, "C002"), Arrays.asList(1, "C999"))));
        List<Map<String, Object>> cells = (List<Map<String, Object>>) lastArg("setAdvEntryCellValue");
        assertEquals(Arrays.asList("12", "C002"), cells.get(0).get("v"));
        assertEquals(Arrays.asList("", ""), cells.get(1).get("v"), "an unknown number empties the cell");

        // Opens a more-items list of fg_customer carrying the typed text in searchValueMap.
        grid.showMore("fg_customer", "customer", 1, 0, "Al");
        ListShowParameter more = (ListShowParameter) ((FormView) view).getShownForms().get(0);
        assertEquals("fg_customer", more.getBillFormId());
        assertEquals(Arrays.asList("Al"), ((Map<String, Object>) more.getCustomParam("searchValueMap")).values().iterator().next());
        assertEquals("11", more.getListSelectedRowCollection().get(0).getPrimaryKeyValue(), "the row's customer is preselected");

        // Asks for items matching "Al"; the result holds one row, C001 Alpha, and r is 0.
        grid.getBaseDataItems("Al", "fg_customer", "customer", 1, 0);
        Map<String, Object> items = (Map<String, Object>) lastArg("setLookUpListValue");
        assertEquals(Arrays.asList(Arrays.asList(null, "C001", "Alpha")), items.get("data"), "Alpine is disabled");
        assertEquals(0, items.get("r"));
    }

    @Test
    public void columnModeMergesMultiValuesAndBadInputGivesNoConditionOrAPasteError() {
        // a column whose default compare takes several values gives one row; dates give one per grid row
        grid.postBack(post("column", Arrays.asList("customer", "bizdate"), Arrays.asList(Arrays.asList("11", "Alpha"), "2024-01-02"),
                Arrays.asList(Arrays.asList("12", "Beta"), "2024-02-03")));
        // Both customer values merge into one row, while each bizdate posted gives its own row
        // inside one bracketed group.
        assertEquals("(customer 17[Alpha, Beta]) 0; (bizdate 67[2024-01-02] 1; bizdate 67[2024-02-03]) 0; ",
                text(grid.getFilterGridState().getFilterCondition().getFilterRow()));

        // a post without rows clears the condition; setValue reloads the client once
        Map<String, Object> noRows = post("row", Arrays.asList("billno"));
        grid.setValue(noRows);
        grid.setValue(noRows);
        assertTrue(grid.getFilterGridState().getFilterCondition().getFilterRow().isEmpty());
        assertEquals(1, TestHost.actions(view).stream().filter(a -> "loadAdvConditions".equals(a.getMethod())).count());

        // pasted text is sent back as it is; a pasted field the entity lacks is one paste error
        Map<String, Object> text = pasted("billno", Arrays.asList(3, "SO-9"));
        text.put("type", "text");
        grid.setRowDataByNumber(Arrays.asList(text));
        assertEquals("SO-9", ((List<Map<String, Object>>) lastArg("setAdvEntryCellValue")).get(0).get("v"));
        // The entity has no field nosuch, so the paste fails with one KDBizException carrying the
        // paste error message.
        KDBizException e = assertThrows(KDBizException.class,
                () -> grid.setRowDataByNumber(Arrays.asList(pasted("nosuch.number", Arrays.asList(0, "C001")))));
        assertTrue(e.getMessage().contains("粘贴失败，请联系管理员。"));
    }

    @Test
    public void pasteResolvesTheFieldOnTheListenersEntityAndSkipsAColumnWhoseCellsAreAllCancelled() {
        // The listener cancels every customer.name cell and points other pastes at fg_order, so
        // customer.number is resolved on that entity.
        grid.addFilterGridF7ClickEvents(e -> {
            if ("customer.name".equals(e.getFieldName())) {
                e.setCancel(true);
            } else {
                e.setEntityNumber("fg_order");
            }
        });
        grid.setRowDataByNumber(Arrays.asList(pasted("customer.number", Arrays.asList(0, "C002")),
                pasted("customer.name", Arrays.asList(0, "Beta"))));
        // The cancelled column is skipped entirely, leaving only the customer.number cell,
        // resolved to id 12.
        List<Map<String, Object>> cells = (List<Map<String, Object>>) lastArg("setAdvEntryCellValue");
        assertEquals(1, cells.size(), "the cancelled cell is not sent back");
        assertEquals(Arrays.asList("12", "C002"), cells.get(0).get("v"));
    }
}
