/*
 * Sets up a form with a header combo "level" and an entry-grid combo "kind". Both carry items "1"
 * and "2" and check posted values. The tests call ComboEdit's item and selection methods and post
 * values back, then compare the recorded client actions and the model values. In setUp, "level" is
 * set to "1" and one entry row is created before the recorded actions are cleared, so each test
 * reads its own actions from index 0 and can see that a refused value leaves "1" in place.
 */
package kd.bos.form.field;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.mvc.form.ClientViewProxy.ClientAction;
import kd.bos.testing.TestHost;

/** Combo: items and default sent, item changes as one tagged list, posted values checked. */
public class ComboEditTest {

    /**
     * Opened anew by setUp for each test.
     */
    private IFormView view;

    @BeforeEach
    public void setUp() {
        // Called before any entity or form is registered, so the registrations below are made on
        // the host after the reset.
        TestHost.reset();
        MainEntityType type = TestHost.entity("demo_combo");
        // The header and the entry get the same combo shape, so one item list serves both expected
        // payloads.
        type.registerProperty(combo("level"));
        EntryType rowType = new EntryType("rows");
        rowType.registerProperty(combo("kind"));
        // The row type becomes the entry "rows", which holds "kind".
        type.registerProperty(new EntryProp("rows", rowType));
        EntryGrid grid = new EntryGrid();
        grid.setKey("rows");
        grid.setEntryKey("rows");
        ComboEdit kind = edit("kind");
        // With an entry key, item changes for "kind" go out as updateComboItemData on the grid
        // "rows", wrapped as {k: kind, v: payload}, instead of being addressed to the field.
        kind.setEntryKey("rows");
        grid.getItems().add(kind);
        TestHost.putForm("demo_combo", "demo_combo", edit("level"), grid);
        FormShowParameter p = new FormShowParameter();
        p.setFormId("demo_combo");
        view = TestHost.open(p);
        // The stored "1" is what a refused postback must leave in place and bind again.
        view.getModel().setValue("level", "1");
        // A row must exist before "kind" has a value to post into.
        view.getModel().createNewEntryRow("rows");
        // Clears the actions recorded by opening and setting values, so the test's first call
        // lands at index 0.
        TestHost.proxy(view).clear();
    }

    private static ComboProp combo(String name) {
        ComboProp prop = new ComboProp(name);
        // The tests rely on this check: posted values outside the item list, such as "9", are
        // refused.
        prop.setComboValueCheck(true);
        prop.getComboItems().add(new ValueMapItem(null, "1", new LocaleString("Low")));
        prop.getComboItems().add(new ValueMapItem(null, "2", new LocaleString("High")));
        return prop;
    }

    private static ComboEdit edit(String key) {
        ComboEdit edit = new ComboEdit();
        edit.setKey(key);
        return edit;
    }

    /**
     * Four calls are expected to give five actions in order: items (st), selectedStore, the
     * wrapped insert, the stored value bound again and a message.
     */
    @Test
    public void comboSendsItemsAndChangesAndRefusesUnknownValues() {
        ComboEdit level = view.getControl("level");
        ComboEdit kind = view.getControl("kind");
        ComboItem mid = new ComboItem(new LocaleString("Mid"), "3");

        level.setComboItems(Arrays.asList(mid));
        level.selectedStore(mid);
        // On the entry field the insert is wrapped for the grid, with its anchor "2" and direction
        // "before" sent as text.
        kind.insertComboItems(Arrays.asList(mid), "2", ComboInsertDirection.BEFORE);
        // "9" is neither an item value nor a caption, so the model keeps "1".
        level.postBack("9", 0, -1);

        List<ClientAction> actions = TestHost.actions(view);
        // The serialized form of the "Mid" item, which appears in both the st and selectedStore
        // payloads.
        List<Object> item = Arrays.asList("3", new LocaleString("Mid"), null, true, false);
        assertEquals("setFieldProperty[level][st, [" + item + "]]", actions.get(0).toString());
        assertEquals("setFieldProperty[level][selectedStore, [" + item + "]]", actions.get(1).toString());
        // The expected text is built from a map holding the same two entries as the grid payload.
        Map<String, Object> wrapped = new HashMap<>();
        wrapped.put("k", "kind");
        wrapped.put("v", Arrays.asList("insert", Arrays.asList(item), "2", "before"));
        assertEquals("updateComboItemData[rows][" + wrapped + "]", actions.get(2).toString());
        assertEquals("1", view.getModel().getValue("level"), "an unknown value is not stored");
        assertEquals("setFieldProperty[level][v, 1]", actions.get(3).toString(), "the stored value is bound again");
        assertEquals("showMessage", actions.get(4).getMethod());
    }

    @Test
    public void itemChangePayloadsAndValueChecks() {
        ComboEdit level = view.getControl("level");
        ComboEdit kind = view.getControl("kind");
        // The rename sets only the caption and the disabled flag, so the update payload carries
        // just key, alias and disabled.
        ComboItemUpdateDto rename = new ComboItemUpdateDto("1");
        rename.setCaption(new LocaleString("Lowest"));
        rename.setDisable(true);

        // The null entry is skipped, and the empty list below sends nothing.
        level.updateComboItems(Arrays.asList(rename, null));
        level.updateComboItems(Arrays.<ComboItemUpdateDto>asList());
        // A null anchor is sent as an empty string and a null direction as "after".
        level.insertComboItems(Arrays.asList(new ComboItem(new LocaleString("Top"), "4")), null, null);
        kind.deleteComboItems(Arrays.asList("2"));
        // A null delete list sends nothing, which leaves exactly three actions.
        level.deleteComboItems(null);

        List<ClientAction> actions = TestHost.actions(view);
        Map<String, Object> update = new HashMap<>();
        update.put("key", "1");
        update.put("alias", new LocaleString("Lowest"));
        update.put("disabled", true);
        assertEquals(Arrays.asList("update", Arrays.asList(update)), actions.get(0).getArgs().get(0),
                "only the attributes set are sent, null items skipped");
        assertEquals("updateComboItemData[level][[insert, [[4, Top, null, true, false]], , after]]",
                actions.get(1).toString(), "no anchor: empty; no direction: after");
        Map<String, Object> delete = new HashMap<>();
        delete.put("k", "kind");
        delete.put("v", Arrays.asList("delete", Arrays.asList("2")));
        assertEquals("updateComboItemData[rows][" + delete + "]", actions.get(2).toString());
        assertEquals(3, actions.size(), "empty or null lists send nothing");

        // a posted item caption is accepted like its value; the client's item list wins over metadata
        level.postBack("High", 0, -1);
        // The caption is stored as posted, not mapped to its value "2".
        assertEquals("High", view.getModel().getValue("level"));
        // Replaces the item list the client reports for "level" with the single item "7".
        // Postbacks are then checked against that list, so "7" passes and "2" is refused.
        TestHost.proxy(view).setControlMetaState("level", "st",
                new java.util.ArrayList<>(Arrays.asList(Arrays.asList("7", "Seven"))));
        level.postBack("7", 0, -1);
        assertEquals("7", view.getModel().getValue("level"));
        level.postBack("2", 0, -1);
        assertEquals("7", view.getModel().getValue("level"), "2 is no item of the client's list");
        // in an entry the row's stored value is bound again into the grid cell
        view.getModel().setValue("kind", "2", 0);
        TestHost.proxy(view).clear();
        kind.postBack("x", 0, -1);
        assertEquals("2", view.getModel().getValue("kind", 0));
        assertEquals("setEntryFieldValue[rows][kind, 0, 2]", TestHost.actions(view).get(0).toString());
    }
}
