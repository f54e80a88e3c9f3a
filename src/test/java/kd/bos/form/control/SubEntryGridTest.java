/*
 * Checks how a sub-entry grid nested under an entry grid follows the parent grid's focused row and
 * feeds its totals back into the parent. Each test resets the test host and builds both grids
 * through openWithSubGrid and the helpers imported from EntryGridTest. It then reads the client
 * actions the view recorded to see what was sent.
 */
package kd.bos.form.control;

import static kd.bos.form.control.EntryGridTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.SummaryToField;
import kd.bos.entity.list.SummaryType;
import kd.bos.entity.property.DecimalProp;
import kd.bos.form.IFormView;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.testing.TestHost;

/** Nested grids: the sub-entry grid under the entry grid. */
public class SubEntryGridTest {

    @BeforeEach
    public void setUp() {
        TestHost.reset();
    }

    /** The bill with its entry grid and, refreshed by it, the sub-entry grid (subname, subqty). */
    static IFormView openWithSubGrid(SummaryType parentSummary) {
        // The parent grid comes from the shared grid helper. Listing SUB among its sub-entry grids
        // is what ties the nested grid to it. The item at index 1 must be a DecimalEdit for the
        // cast below, and each test picks its summary type.
        EntryGrid design = grid(new EntryGrid());
        design.setSubEntryGrids(new ArrayList<>(Collections.singletonList(SUB)));
        ((DecimalEdit) design.getItems().get(1)).setSummary(parentSummary.getValue());
        // Key and entry key are both SUB, so the nested grid binds to the entry of that name in
        // the opened model.
        SubEntryGrid sub = new SubEntryGrid();
        sub.setKey(SUB);
        sub.setEntryKey(SUB);
        sub.getItems().add(edit(new TextEdit(), "subname"));
        sub.getItems().add(edit(new DecimalEdit(), "subqty"));
        return open(design, sub);
    }

    /**
     * Renders the last data sent to the client as the parent row index taken from "pr", then the
     * subname values, e.g. "0: r1a|r1b|" for the first parent row.
     */
    static String subRows(IFormView view) {
        Map<String, Object> data = sent(view, "data");
        return data.get("pr") + ": " + rows(data, "subname");
    }

    @Test
    public void subEntryGridShowsTheRowsOfTheFocusedParentRowAndFollowsItsChange() {
        IFormView view = openWithSubGrid(SummaryType.NOT);
        // On open the first parent row (index 0) has focus, so its sub rows are the ones sent.
        assertEquals("0: r1a|r1b|", subRows(view));
        EntryGrid grid = view.getControl(ENTRY);
        grid.postBack(Collections.<String, Object>singletonMap("row", 2));
        assertEquals("2: r3a|r3b|", subRows(view));
        assertEquals("subentryentity", last(view, "setEntryProperty", "data").getKey());
        // a row the client focuses again sends nothing new
        TestHost.proxy(view).clear();
        grid.postBack(Collections.<String, Object>singletonMap("row", 2));
        assertNull(last(view, "setEntryProperty", "data"));
    }

    @Test
    public void subEntryTotalGoesIntoTheParentRowAndTheParentTotalWaitsForIt() {
        IFormView view = openWithSubGrid(SummaryType.SUM);
        ((DecimalProp) view.getModel().getProperty("subqty")).setSummaryToField(new SummaryToField("amount", 1));
        ((EntryGrid) view.getControl(ENTRY)).postLazySummaryAction();
        ((EntryGrid) view.getControl(ENTRY)).postBack(Collections.<String, Object>singletonMap("row", 1));
        SubEntryGrid sub = view.getControl(SUB);
        // Actions are cleared so that last() below finds the cell refresh caused by the sub-grid
        // summary, not an earlier one.
        TestHost.proxy(view).clear();
        sub.summary();
        // The total reaches the parent's amount cell only after this lazy action runs. Row 0 keeps
        // its 10 because only the focused parent row (index 1) is written.
        sub.postLazySummaryAction();
        assertEquals(0, new BigDecimal(3).compareTo((BigDecimal) view.getModel().getValue("amount", 1)), "1 + 2 into row 2");
        assertEquals(0, new BigDecimal(10).compareTo((BigDecimal) view.getModel().getValue("amount", 0)));
        assertEquals(Arrays.asList("amount", 1), last(view, "setEntryFieldValue", null).getArgs().subList(0, 2),
                "the parent cell of the focused row is shown again");
        ((EntryGrid) view.getControl(ENTRY)).postLazySummaryAction();
        // The parent's floating total appears only after its own lazy summary runs again, so it
        // reflects the new value in row 1.
        assertEquals("133.00", ((Map<?, ?>) last(view, "setFloatButtomData", null).getArgs().get(0)).get("amount"));
    }
}
