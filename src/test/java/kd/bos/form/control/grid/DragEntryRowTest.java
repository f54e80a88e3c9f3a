/*
 * Tests dragging rows in an entry grid and a tree entry grid, checked through the model's row
 * order and the client actions the view records. setUp registers a bill type with a flat "rows"
 * entry and a tree entry, opens a form holding one grid for each, and fills the flat entry with r1
 * to r5. Each test calls dragRows and then reads the entry back with names(). It also checks the
 * last selectRows, setEntryProperty, notification or expandOne action that last() or a scan of
 * TestHost.actions finds.
 */
package kd.bos.form.control.grid;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.TreeEntryProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.ClientActions;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.DragRowPosition;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.field.TextEdit;
import kd.bos.mvc.form.ClientViewProxy.ClientAction;
import kd.bos.testing.TestHost;

/** Drag rows: dragged rows move, the grid is bound again and they stay selected. */
public class DragEntryRowTest {

    private static final String ENTRY = "rows";
    private IFormView view;
    private EntryGrid grid;

    @BeforeEach
    public void setUp() {
        // Reset first so types, forms and recorded actions from earlier tests cannot leak into
        // this one.
        TestHost.reset();
        BillEntityType bill = new BillEntityType("demo_drag");
        bill.registerSimpleProperty("id", Long.class).setPrimaryKey(true);
        EntryType row = new EntryType(ENTRY);
        row.registerSimpleProperty("id", Long.class).setPrimaryKey(true);
        row.registerProperty(new TextProp("name"));
        // The tree entry below repeats this shape and adds a parent-id property, which the tree
        // tests read back after a drop INTO a row.
        bill.registerProperty(new EntryProp(ENTRY, row));
        EntryType node = new EntryType("tree");
        node.registerSimpleProperty("id", Long.class).setPrimaryKey(true);
        node.registerSimpleProperty(TreeEntryProp.PARENT_ID, Long.class);
        node.registerProperty(new TextProp("label"));
        bill.registerProperty(new TreeEntryProp("tree", node));
        // The type must be in the metadata cache before the form is opened, because the opened
        // view builds its model from it.
        EntityMetadataCache.putDataEntityType(bill);
        // One helper builds both grids; a TreeEntryGrid can be passed because the helper takes an
        // EntryGrid.
        TestHost.putForm("demo_drag", "demo_drag", grid(new EntryGrid(), ENTRY, "name"), grid(new TreeEntryGrid(), "tree", "label"));
        FormShowParameter p = new FormShowParameter();
        p.setFormId("demo_drag");
        view = TestHost.open(p);
        // Rows r1..r5 sit at indexes 0..4, the starting order for every flat-entry assertion
        // below.
        for (int i = 1; i <= 5; i++) {
            int r = view.getModel().createNewEntryRow(ENTRY);
            view.getModel().setValue("name", "r" + i, r);
        }
        grid = view.getControl(ENTRY);
    }

    /**
     * Uses the entry name as both the control key and the entry key, so view.getControl(entry)
     * finds the grid. Adds one text column bound to the given field.
     */
    private static EntryGrid grid(EntryGrid grid, String entry, String field) {
        grid.setKey(entry);
        grid.setEntryKey(entry);
        TextEdit edit = new TextEdit();
        edit.setKey(field);
        edit.setEntryKey(entry);
        grid.getItems().add(edit);
        return grid;
    }

    private List<Object> names() {
        return names(ENTRY, "name");
    }

    /**
     * Collects the field of each row in the model's current order, which is the order a drag must
     * change.
     */
    private List<Object> names(String entry, String field) {
        List<Object> names = new ArrayList<>();
        for (DynamicObject r : view.getModel().getEntryEntity(entry)) {
            names.add(r.get(field));
        }
        return names;
    }

    /** Adds a tree row per { id, parent id, label }. */
    private void addNodes(Object[][] nodes) {
        // Each node is appended as a new row, so the array order is the tree's row order. n[1] ==
        // null makes a root.
        for (Object[] n : nodes) {
            DynamicObject r = view.getModel().getEntryEntity("tree").get(view.getModel().createNewEntryRow("tree"));
            r.set("id", n[0]);
            r.set(TreeEntryProp.PARENT_ID, n[1]);
            r.set("label", n[2]);
        }
    }

    /**
     * Scans every recorded action and keeps the last with this method name, or null if none was
     * sent.
     */
    private ClientAction last(String method) {
        ClientAction found = null;
        for (ClientAction a : TestHost.actions(view)) {
            if (method.equals(a.getMethod())) {
                found = a;
            }
        }
        return found;
    }

    @Test
    public void draggedRowsMoveAndStaySelectedAtTheirNewPlaces() {
        grid.selectRows(new int[] { 1, 2 }, 1);
        // Clearing the proxy leaves only actions caused by the drag, so the scan below finds the
        // rebinding it sent.
        TestHost.proxy(view).clear();

        // Rows 1 and 2 (r2, r3) are dropped after row 4 (r5) in their grid order, whatever order
        // the list gives, so they end at indexes 3 and 4.
        grid.dragRows(Arrays.asList(2, 1), 4);

        assertEquals(Arrays.asList("r1", "r4", "r5", "r2", "r3"), names());
        Map<?, ?> bound = null;
        for (ClientAction a : TestHost.actions(view)) {
            if ("setEntryProperty".equals(a.getMethod()) && "data".equals(a.getArgs().get(0))) {
                bound = (Map<?, ?>) a.getArgs().get(1);
            }
        }
        // "dataindex" maps each field key to its column within a bound row array; row 1 must now
        // hold r4.
        int nameAt = (Integer) ((Map<?, ?>) bound.get("dataindex")).get("name");
        assertEquals("r4", ((List<?>) ((List<?>) bound.get("rows")).get(1)).get(nameAt), "the grid was bound again");
        ClientAction select = last("selectRows");
        // The previous focus row 1 (r2) moved to index 3, so focus follows it there.
        assertArrayEquals(new int[] { 3, 4 }, (int[]) select.getArgs().get(0));
        assertEquals(3, select.getArgs().get(1));
    }

    @Test
    public void rejectedDragsOnlyTellWhy() {
        // An empty row list is refused with a notification and nothing else.
        grid.dragRows(new ArrayList<Integer>(), 1);
        assertEquals("请选择要拖拽的分录行。", ((Map<?, ?>) last(ClientActions.showNotificationMessage).getArgs().get(0)).get("content"));

        // Once the grid is sorted, a drag is refused; the unchanged order proves no row moved.
        grid.setRowSort("name", 2);
        List<Object> sorted = names();
        grid.dragRows(Arrays.asList(0), 3);
        assertEquals("请取消分录排序、过滤后再进行行拖拽操作。",
                ((Map<?, ?>) last(ClientActions.showNotificationMessage).getArgs().get(0)).get("content"));
        assertEquals(sorted, names());
    }

    @Test
    public void topDropsKeepOtherSelectedRowsAndTreeRowsMoveWithinOrIntoAParent() {
        grid.selectRows(new int[] { 0, 3 }, 3);
        // r4 (row 3) is put above row 1. Row 0 was selected but did not move, so it stays selected
        // next to r4's new index 1.
        grid.dragRows(Arrays.asList(3), 1, DragRowPosition.TOP.getValue());
        assertEquals(Arrays.asList("r1", "r4", "r2", "r3", "r5"), names());
        ClientAction select = last("selectRows");
        assertArrayEquals(new int[] { 0, 1 }, (int[]) select.getArgs().get(0), "row 0 is outside the move");
        assertEquals(1, select.getArgs().get(1));

        // a (1) > a1, b (3) > b1, c (5)
        Object[][] nodes = { { 1L, null, "a" }, { 2L, 1L, "a1" }, { 3L, null, "b" }, { 4L, 3L, "b1" }, { 5L, null, "c" } };
        addNodes(nodes);
        EntryGrid tree = view.getControl("tree");
        // a1 (under a) cannot be dropped beside c, a root: the moved rows and the target must
        // share a parent.
        tree.dragRows(Arrays.asList(1), 4);
        assertEquals("请选择同一父节点的行进行拖拽。",
                ((Map<?, ?>) last(ClientActions.showNotificationMessage).getArgs().get(0)).get("content"));
        // c (index 4) goes above b, so b and its child b1 move down together.
        tree.dragRows(Arrays.asList(4), 2, DragRowPosition.TOP.getValue());
        assertEquals(Arrays.asList("a", "a1", "c", "b", "b1"), names("tree", "label"));

        // a1 is dropped into c, now at index 1. It is re-parented to id 5 and placed after c at
        // index 2, where focus follows it.
        tree.dragRows(Arrays.asList(1), 2, DragRowPosition.INTO.getValue());
        assertEquals(Arrays.asList("a", "c", "a1", "b", "b1"), names("tree", "label"));
        assertEquals(5L, view.getModel().getEntryEntity("tree").get(2).get(TreeEntryProp.PARENT_ID));
        assertEquals(2, last("selectRows").getArgs().get(1));
        // The new parent c is at index 1 after the move, so that is the node expanded.
        assertEquals("expandOne[tree][1]", last("expandOne").toString(), "the new parent is opened");
    }

    @Test
    public void aTreeRowDraggedIntoARowAboveItLandsUnderItWithItsChildren() {
        // Build; Design > Spec, Review; Test > Code
        Object[][] nodes = { { 1L, null, "Build" }, { 2L, null, "Design" }, { 3L, 2L, "Spec" }, { 4L, 2L, "Review" },
                { 5L, null, "Test" }, { 6L, 5L, "Code" } };
        addNodes(nodes);
        EntryGrid tree = view.getControl("tree");
        // Test (index 4) is dropped into Spec (index 2, above it). Test moves with its child Code
        // right after Spec, before Review. Test's parent becomes Spec (id 3) and Code keeps Test
        // (id 5).
        tree.dragRows(Arrays.asList(4), 2, DragRowPosition.INTO.getValue());
        assertEquals(Arrays.asList("Build", "Design", "Spec", "Test", "Code", "Review"), names("tree", "label"));
        assertEquals(3L, view.getModel().getEntryEntity("tree").get(3).get(TreeEntryProp.PARENT_ID));
        assertEquals(5L, view.getModel().getEntryEntity("tree").get(4).get(TreeEntryProp.PARENT_ID));
        assertEquals(3, last("selectRows").getArgs().get(1));
    }
}
