/*
 * Checks a CardEntry that shows entry rows as cards, two per page, with an embedded sub-entry
 * grid. The opened data has five rows r1 to r5 with amounts 10 to 50 and two sub-rows each. The
 * tests read the client actions sent for cards and sub-rows: first page, next page, sorting,
 * mobile paging after the parent changes, per-card sub-row selection, and locking a child.
 */
package kd.bos.form.cardentry;

import static kd.bos.form.control.EntryGridTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.EmbedSubEntryGrid;
import kd.bos.form.field.TextEdit;
import kd.bos.testing.TestHost;

/** Nested grids and cards: the card entry and the sub-entry embedded in its cards. */
public class CardEntryTest {

    @BeforeEach
    public void setUp() {
        TestHost.reset();
    }

    /**
     * Page size 2 with split paging, so the first data holds two cards. SUB is listed as the card
     * entry's sub-entry grid and given one text field, subname.
     */
    static IFormView openCards() {
        CardEntry design = new CardEntry();
        design.setPageRow(2);
        design.setSplitPage(true);
        design.setSubEntryGrids(new ArrayList<>(Collections.singletonList(SUB)));
        EmbedSubEntryGrid sub = new EmbedSubEntryGrid();
        sub.setKey(SUB);
        sub.setEntryKey(SUB);
        sub.getItems().add(edit(new TextEdit(), "subname"));
        return open(design, sub);
    }

    /** The last "subdata" sent, as "pr: sub-rows" per card. */
    @SuppressWarnings("unchecked")
    static String subdata(IFormView view) {
        StringBuilder subdata = new StringBuilder();
        // Uses the second argument of the latest setEntryProperty action for subdata: a list with
        // one map per card, whose data holds the card's pr value and its sub-rows.
        for (Map<String, Object> card : (List<Map<String, Object>>) last(view, "setEntryProperty", "subdata").getArgs().get(1)) {
            Map<String, Object> d = (Map<String, Object>) card.get("data");
            subdata.append(d.get("pr")).append(": ").append(rows(d, "subname"));
        }
        return subdata.toString();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void cardEntryBindsTheRowsAsCardsWithTheSubEntryRowsOfEveryCard() {
        IFormView view = openCards();
        Map<String, Object> data = sent(view, "data");
        assertEquals("r1 10|r2 20|", rows(data, "name", "amount"));
        // dataindex maps a column name to its position in each row list, so this reads the id
        // column of every card.
        int id = (Integer) ((Map<?, ?>) data.get("dataindex")).get("id");
        List<Object> ids = new ArrayList<>();
        for (Object row : (List<Object>) data.get("rows")) {
            ids.add(((List<Object>) row).get(id));
        }
        assertEquals(2, new HashSet<>(ids).size(), "each card carries its row's own id");
        assertFalse(ids.contains(null));

        // Sub-rows are sent for all five cards, 0 to 4, not only the two on the first page.
        assertEquals("0: r1a|r1b|1: r2a|r2b|2: r3a|r3b|3: r4a|r4b|4: r5a|r5b|", subdata(view));

        CardEntry cards = view.getControl(ENTRY);
        TestHost.proxy(view).clear();
        // The appended rows are rendered with the first page's dataindex by swapping them into a
        // copy of data.
        cards.setNextpageData(2);
        List<Object> appended = (List<Object>) last(view, "appendRows", null).getArgs().get(0);
        Map<String, Object> page = new HashMap<>(data);
        page.put("rows", appended);
        assertEquals("r3 30|r4 40|", rows(page, "name", "amount"));
    }

    @Test
    public void sortingTheCardsSendsTheNewOrderAndEveryCardsSubRowsAgain() {
        IFormView view = openCards();
        CardEntry cards = view.getControl(ENTRY);
        EmbedSubEntryGrid sub = view.getControl(SUB);
        TestHost.proxy(view).clear();
        // After sorting on amount the first page holds r5 and r4.
        cards.setRowSort("amount", 2);
        assertEquals("r5 50|r4 40|", rows(sent(view, "data"), "name", "amount"));
        assertEquals("0: r1a|r1b|1: r2a|r2b|2: r3a|r3b|3: r4a|r4b|4: r5a|r5b|", subdata(view), "every card's sub-rows are sent again");

        // Paging the sub-grid itself leaves the latest subdata listing every card's two sub-rows.
        sub.setPageRows(1);
        sub.next();
        sub.previous();
        sub.setPageIndex(1);
        assertEquals("0: r1a|r1b|1: r2a|r2b|2: r3a|r3b|3: r4a|r4b|4: r5a|r5b|", subdata(view));
    }

    @Test
    public void aChildCardEntryOnMobileSkipsOnlyTheFirstPageRequestAfterTheParentCardChanges() {
        // A child CardEntry, not an embedded grid, is the sub-entry here, opened with a mobile
        // parameter and one row per page.
        CardEntry design = new CardEntry();
        design.setSubEntryGrids(new ArrayList<>(Collections.singletonList(SUB)));
        CardEntry child = new CardEntry();
        child.setKey(SUB);
        child.setEntryKey(SUB);
        child.setPageRow(1);
        child.setSplitPage(true);
        child.getItems().add(edit(new TextEdit(), "subname"));
        IFormView view = open(new MobileFormShowParameter(), design, child);
        CardEntry cards = view.getControl(ENTRY);
        CardEntry subCards = view.getControl(SUB);

        // Changing the parent's card sets up the skip; the proxy is cleared so only the child's
        // page requests are checked.
        cards.postBack(Collections.<String, Object>singletonMap("row", 1));
        TestHost.proxy(view).clear();
        subCards.setNextpageData(1);
        assertNull(last(view, "appendRows", null), "the request the parent's change caused is skipped");
        subCards.setNextpageData(1);
        assertNotNull(last(view, "appendRows", null), "later pages are sent again");
    }

    @Test
    public void embeddedSubEntryKeepsItsSelectionPerCard() {
        IFormView view = openCards();
        EmbedSubEntryGrid sub = view.getControl(SUB);
        CardEntry cards = view.getControl(ENTRY);
        Map<String, Object> posted = new HashMap<>();
        // Posting sub-row selection [1] for card pr 2 also makes entry row 2 current.
        posted.put("pr", 2);
        posted.put("selRows", Arrays.asList(1));
        sub.postBack(posted);
        assertEquals(2, view.getModel().getEntryCurrentRowIndex(ENTRY), "the card of the posted sub-rows is current");

        cards.postBack(Collections.<String, Object>singletonMap("row", 3));
        // The state is fetched once and read again after each card change, so the assertions rely
        // on this same object being updated.
        AbstractGrid.GridState state = sub.getEntryState();
        assertEquals(0, state.getSelectedRows().length, "card 4 has no sub-rows selected");
        assertEquals(-1, state.getFocusRow());
        cards.postBack(Collections.<String, Object>singletonMap("row", 2));
        assertArrayEquals(new int[] { 1 }, state.getSelectedRows());
        assertEquals(1, state.getFocusRow());
        // The selection is set from code rather than posted, then the card is left and revisited.
        sub.selectRows(0);
        cards.postBack(Collections.<String, Object>singletonMap("row", 1));
        cards.postBack(Collections.<String, Object>singletonMap("row", 2));
        assertArrayEquals(new int[] { 0 }, state.getSelectedRows(), "a selection made by a plugin is kept too");
    }

    @Test
    public void disablingAChildOfACardLocksIt() {
        IFormView view = openCards();
        CardEntry cards = view.getControl(ENTRY);
        // Disabling field name on row 1 queues setLockState with l true; enabling it sends l
        // false.
        cards.setChildEnable(false, 1, "name");
        assertEquals(true, ((Map<?, ?>) last(view, "setLockState", null).getArgs().get(0)).get("l"));
        cards.setChildEnable(true, 1, "name");
        assertEquals(false, ((Map<?, ?>) last(view, "setLockState", null).getArgs().get(0)).get("l"));
    }
}
