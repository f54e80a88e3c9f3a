/*
 * Exercises TreeView commands, its tree state and its client callbacks on a form the test host
 * opens fresh for each test. Commands such as addNode, checkNode or deleteNodes each record a
 * client action keyed by the control. They also update the checked, focused and selected ids in
 * getTreeState, and the tests assert on both. Client callbacks are routed to the registered
 * listeners. One test shows that a list view resolves the focused node through its tree model.
 */
package kd.bos.form.control;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.ClientActions;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.ClientViewProxy.ClientAction;
import kd.bos.mvc.list.ListView;
import kd.bos.testing.TestHost;

/** Tree view. */
@SuppressWarnings("unchecked")
public class TreeViewTest {

    @BeforeEach
    public void setUp() {
        TestHost.reset();
    }

    /** root -> a -> a1, root -> b */
    private static TreeNode nodes() {
        TreeNode root = new TreeNode(null, "root", "Root");
        TreeNode a = new TreeNode(null, "a", "A");
        root.addChild(a);
        a.addChild(new TreeNode(null, "a1", "A1"));
        root.addChild(new TreeNode(null, "b", "B"));
        return root;
    }

    private static TreeView treeView(String key) {
        TreeView t = new TreeView();
        t.setKey(key);
        return t;
    }

    private static IFormView openForm() {
        return TestHost.open("demo_tree", treeView("tree"));
    }

    /**
     * Returns the most recently recorded client action; it throws if none has been recorded yet.
     */
    private static ClientAction last(IFormView view) {
        List<ClientAction> actions = TestHost.actions(view);
        return actions.get(actions.size() - 1);
    }

    @Test
    public void commandsReachClientAndCheckedAndFocusStateFollows() {
        IFormView view = openForm();
        TreeView tree = view.getControl("tree");
        TreeNode root = nodes();

        tree.addNode(root);
        tree.expand("root");
        tree.checkNode(root.getTreeNode("a"));
        tree.focusNode(root.getTreeNode("b"));
        // Checking a also checks its child a1, so the id list is [a, a1] in that order.
        assertEquals(asList("a", "a1"), tree.getTreeState().getCheckedNodeIds(), "checking a node checks its children");
        assertEquals("b", tree.getTreeState().getFocusNodeId());

        // Removing a1 and b drops a1 from the checked ids and clears the focus that was on b,
        // leaving only a checked.
        tree.deleteNodes(asList("a1", "b"));
        assertEquals(asList("a"), tree.getTreeState().getCheckedNodeIds());
        assertNull(tree.getTreeState().getFocusNodeId(), "deleting the focused node drops the focus");

        // Each command above sent exactly one client action, in call order; checkNode goes out as
        // checkNodes.
        List<String> methods = TestHost.actions(view).stream().map(ClientAction::getMethod).collect(Collectors.toList());
        assertEquals(asList("addNodes", "expand", "checkNodes", "focusNode", "delNodes"), methods);
        assertTrue(TestHost.actions(view).stream().allMatch(a -> "tree".equals(a.getKey())));
        // Index 3 is the focusNode action, whose first argument is the bare node id.
        assertEquals("b", TestHost.actions(view).get(3).getArgs().get(0));
        assertEquals(asList("a1", "b"), last(view).getArgs().get(0));
    }

    @Test
    public void uncheckKeepsChildrenSelectionPrefersCheckedListAndPostBackMerges() {
        IFormView view = openForm();
        TreeView tree = view.getControl("tree");
        TreeNode root = nodes();

        // The list must be mutable because checkNodes removes the null entry in place, which the
        // size check then sees.
        List<TreeNode> toCheck = new ArrayList<>(asList(root.getTreeNode("a"), null));
        tree.checkNodes(toCheck);
        assertEquals(1, toCheck.size(), "null entries are dropped");
        // Unchecking a leaves its child a1 checked, unlike checking, which cascades to children.
        tree.uncheckNodes(Collections.singletonList("a"));
        assertEquals("uncheckNodes", last(view).getMethod());
        assertEquals(asList("a1"), tree.getTreeState().getCheckedNodeIds(), "only the ids given are unchecked");

        // The without-child variants check just the given node and append its id, giving [a1, b]
        // and then [a1, b, a].
        tree.checkNodesWithoutChild(new ArrayList<>(asList(root.getTreeNode("b"))));
        assertEquals("checkNodeWithoutChild", last(view).getMethod());
        assertEquals(asList("b"), last(view).getArgs().get(0));
        assertEquals(asList("a1", "b"), tree.getTreeState().getCheckedNodeIds());
        tree.checkNodeWithoutChild(root.getTreeNode("a"));
        assertEquals(asList("a"), last(view).getArgs().get(0));
        assertEquals(asList("a1", "b", "a"), tree.getTreeState().getCheckedNodeIds());

        // Dropping all nodes empties the selection as well as the tree.
        tree.deleteAllNodes();
        assertEquals("delAllNodes", last(view).getMethod());
        assertTrue(tree.getTreeState().getSelectedNodeId().isEmpty());

        // with no checked list the focus is the selection, stored without its children
        tree.focusNodeWithoutChildren(root.getTreeNode("a"));
        assertEquals(asList("a"), tree.getTreeState().getSelectedNodeId());
        // With no checked list, the focus record marks a as a parent but leaves out its children.
        Map<String, Object> focus = tree.getTreeState().getFocusNode();
        assertEquals(true, focus.get("isParent"));
        assertFalse(focus.containsKey("children"));
        // once a checked list exists, even an empty one, it is the selection
        tree.getTreeState().getCheckedNodes();
        assertTrue(tree.getTreeState().getSelectedNodes().isEmpty());

        // the client's state overwrites only the keys it posts
        tree.checkNode(root.getTreeNode("b"));
        // The posted focus carries only id and text, so the checked list set just before, [b],
        // survives the merge.
        Map<String, Object> posted = new HashMap<>();
        posted.put("id", "a1");
        posted.put("text", "A1");
        tree.postBack(Collections.singletonMap("focus", posted));
        assertEquals("a1", tree.getTreeState().getFocusNodeId());
        assertEquals(asList("b"), tree.getTreeState().getCheckedNodeIds());
    }

    @Test
    public void focusInListIsLookedUpInTreeModelExceptForOldTypeTree() {
        // Registers a bill entity and a list form holding a tree control named treeview, so a list
        // view can be opened for that bill.
        TestHost.entity("demo_bill", "billno");
        TestHost.putForm("demo_bill", "demo_bill");
        TestHost.putForm("bos_list", null, treeView("treeview"));
        ListShowParameter p = new ListShowParameter();
        p.setBillFormId("demo_bill");
        ListView list = (ListView) TestHost.open(p);
        TreeNode root = nodes();
        // The nested lambdas give the list a tree model whose root is the tree built above, so
        // focus lookups can find a and its child.
        list.setTreeListView(() -> () -> root);

        TreeView tree = list.getControl("treeview");
        tree.focusNodeWithoutChildren(root.getTreeNode("a"));
        Map<String, Object> focus = tree.getTreeState().getFocusNode();
        // In the list, the focus is taken from the model's node, so it carries the text A and a
        // children list whose first entry is a1.
        assertEquals("A", focus.get("text"));
        assertEquals("a1", ((Map<String, Object>) ((List<?>) focus.get("children")).get(0)).get("id"));

        // an old-type tree (marked in the page cache) records the whole node instead
        IFormView view = openForm();
        view.getPageCache().put("bos_focusnode_type", "focusNode");
        TreeView old = view.getControl("tree");
        old.focusNodeWithoutChildren(root.getTreeNode("a"));
        // Here the whole node is recorded: there is no isParent key, and the node keeps its single
        // child a1.
        assertNull(old.getTreeState().getFocusNode().get("isParent"));
        assertEquals(1, ((List<?>) old.getTreeState().getFocusNode().get("children")).size());
    }

    @Test
    public void clientCallbacksReachListenersInOrderAndSelfDropIsIgnored() {
        IFormView view = openForm();
        TreeView tree = view.getControl("tree");
        List<String> calls = new ArrayList<>();
        // Every listener appends a tagged string, so the final list shows both which listener ran
        // and the order of the calls.
        tree.addTreeNodeClickListener(new TreeNodeClickListener() {
            @Override
            public void treeNodeClick(TreeNodeEvent e) {
                calls.add("click:" + e.getNodeId());
            }

            @Override
            public void treeNodeDoubleClick(TreeNodeEvent e) {
                calls.add("dbl:" + e.getNodeId());
            }
        });
        tree.addTreeNodeQueryListener(e -> calls.add("query:" + e.getParentNodeId() + "/" + e.getNodeId()));
        tree.addTreeNodeCheckListener(e -> calls.add("check:" + e.getNodeId() + "=" + e.getChecked()));
        tree.addTreeNodeDragListener(e -> calls.add("drag:" + e.getNodeId() + ">" + e.getToParentId()));
        // The two lists are concatenated as printed, giving fold:[a][b].
        tree.addTreeViewListener((expanded, collapsed) -> calls.add("fold:" + expanded + collapsed));
        tree.addTreeSuffixIconClickListeners(e -> calls.add("icon:" + e.getNodeId() + "/" + e.getIconId()));

        tree.treeNodeClick("root", "a");
        tree.treeNodeDoubleClick("root", "a");
        tree.queryTreeNodeChildren("root", "a");
        tree.treeNodeCheck("root", "a", true);
        tree.treeNodeDrag("a", "root", "a"); // dropped onto itself
        // Only this drag, which targets a different node, reaches the listener, as drag:a>b.
        tree.treeNodeDrag("a", "root", "b");
        tree.notifyFoldingStatus(asList("a"), asList("b"));
        tree.treeSuffixIconClick("a", "del");
        assertEquals(asList("click:a", "dbl:a", "query:root/a", "check:a=true", "drag:a>b", "fold:[a][b]", "icon:a/del"),
                calls);

        // setRootVisible sends its own rootVisible action with the flag as its only argument.
        tree.setRootVisible(false);
        assertEquals("rootVisible", last(view).getMethod());
        assertEquals(false, last(view).getArgs().get(0));
        // setMulti instead goes out as a metadata update whose map carries the flag under the key
        // im.
        tree.setMulti(true);
        assertEquals(ClientActions.updateControlMetadata, last(view).getMethod());
        assertEquals(true, ((Map<?, ?>) last(view).getArgs().get(0)).get("im"));
    }
}
