/*
 * Drives a client-side tree widget from the server and keeps a server-side picture of its focus
 * and checked nodes. Commands go to the client through IClientViewProxy, keyed by this control's
 * key. Commands that delete, uncheck or focus nodes also update the TreeState returned by
 * getTreeState, so that server reads agree with the client before the next postBack. Client
 * callbacks for click, double click, expand, check, drag, folding and suffix icons arrive through
 * the public event methods and are passed to the registered listeners in the order they were
 * added. postBack merges state maps from the client into the same TreeState.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.SuffixIconProps;
import kd.bos.entity.tree.TreeNode;
import kd.bos.entity.tree.TreeNodePartialVariables;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IPageCache;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeDragEvent;
import kd.bos.form.control.events.TreeNodeDragListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.control.events.TreeNodeQueryListener;
import kd.bos.form.control.events.TreeSuffixIconClickEvent;
import kd.bos.form.control.events.TreeSuffixIconClickListener;
import kd.bos.form.control.events.TreeViewListener;
import kd.bos.list.IListView;
import kd.bos.list.ITreeListView;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * 树视图控件
 *
 */
@KSObject
@SdkPublic
public class TreeView extends Control {

	/**
	 * Keys into TreeState.state: FOCUS holds the focused node as a map, FOCUS_TYPE marks a focus
	 * recorded without children, and SEL_NODES holds a list of checked node maps, each keyed by
	 * "id".
	 */
	private static final String FOCUS = "focus";
	private static final String FOCUS_TYPE = "focusType";
	private static final String FOCUS_WITHOUT_CHILDREN = "focusWithOutChildren";
	private static final String SEL_NODES = "selNodes";
	/**
	 * Span type for every traced listener dispatch below. Each span is opened in
	 * try-with-resources, so it is closed even when a listener throws.
	 */
	private static final String SPAN_TYPE_PLUGIN = "plugin";
	/**
	 * Each list stays null until its first add call, so every dispatch method checks for null. The
	 * same listener may be added twice and is then called twice.
	 */
	protected List<TreeNodeClickListener> treeNodeClickListeners;
	protected List<TreeNodeQueryListener> treeNodeQueryListeners;
	protected List<TreeViewListener> treeViewListeners;
	protected List<TreeNodeCheckListener> treeNodeCheckListeners;
	protected List<TreeNodeDragListener> treeNodeDragListeners;

	/**
	 * 展开指定的节点
	 * @param nodeid 节点ID
	 */
	@KSMethod
	public void expand(String nodeid) {
		// Sends the command to the client only. TreeState is not touched, because folding is not
		// part of the cached state.
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		proxy.invokeControlMethod(this.getKey(), "expand", nodeid);
	}

	/**
	 * 显示指定的节点
	 * @param nodeid 节点ID
	 */
	@KSMethod
	public void showNode(String nodeid) {
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		proxy.invokeControlMethod(this.getKey(), "showNode", nodeid);
	}

	/**
	 * 收起指定的节点
	 * @param nodeid 节点ID
	 */
	@KSMethod
	public void collapse(String nodeid) {
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		proxy.invokeControlMethod(this.getKey(), "collapse", nodeid);
	}

	/**
	 * <p>
	 * 删除指定节点<br>
	 * 如果节点原先处于勾选状态，删除后该节点的勾选状态会消失；如果节点原先是焦点节点，焦点也会被清除
	 * </p>
	 * @param nodeid 需要删除的节点ID
	 */
	@KSMethod
	public void deleteNode(String nodeid) {
		// A null id is not filtered here. It becomes a one-element list, which passes the empty
		// check in deleteNodes.
		deleteNodes(Collections.singletonList(nodeid));
	}

	/**
	 * <p>
	 * 删除指定的多个节点<br>
	 * 如果节点原先处于勾选状态，删除后这些节点的勾选状态会消失；如果焦点节点被删除，焦点也会被清除
	 * </p>
	 *
	 * @param nodes 需要删除的节点ID列表
	 */
	@KSMethod
	public void deleteNodes(List<String> nodes) {
		if (nodes == null || nodes.isEmpty()) {
			return;
		}
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		// The client command goes first, then the cached state is updated. Without that update,
		// getCheckedNodes and getFocusNodeId would still report the deleted ids until the client
		// posts state back.
		proxy.invokeControlMethod(this.getKey(), "delNodes", nodes);
		getTreeState().delete(nodes);
	}

	/**
	 * <p>
	 * 删除所有节点
	 * </p>
	 */
	@KSMethod
	public void deleteAllNodes() {
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		proxy.invokeControlMethod(this.getKey(), "delAllNodes");
		// Empties the whole cached map, focus and checked list alike. The key and any bound root
		// stay as they are.
		getTreeState().clear();
	}

	/**
	 * <p>
	 * 更新指定节点的内容，按ID匹配节点<br>
	 * 注意：如果需要勾选节点，请使用{@link #checkNode(TreeNode)}；<br>
	 * 如果只需要更新节点的部分属性，请使用{@link #updateNodeProps}<br>
	 * </p>
	 *
	 * @param node 待更新的节点
	 * @see #checkNodes(List)
	 * @see #checkNode(TreeNode)
	 * @see #updateNodeProps(List)
	 */
	@KSMethod
	public void updateNode(TreeNode node) {
		if (node == null) {
			return;
		}
		updateNodes(Collections.singletonList(node));
	}

	/**
	 * <p>
	 * 更新多个节点的内容，按ID匹配节点<br>
	 * 注意：如果需要勾选节点，请使用{@link #checkNode(TreeNode)}；<br>
	 * 如果只需要更新节点的部分属性，请使用{@link #updateNodeProps}<br>
	 * </p>
	 *
	 * @param nodes 待更新的节点
	 * @see #checkNodes(List)
	 * @see #checkNode(TreeNode)
	 * @see #updateNodeProps(List)
	 */
	@KSMethod
	public void updateNodes(List<TreeNode> nodes) {
		if (nodes == null || nodes.isEmpty()) {
			return;
		}
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		// The cached TreeState is not updated. A focused node's stored map keeps its old text
		// until the next postBack replaces it.
		proxy.invokeControlMethod(this.getKey(), "updateNodes", nodes);
	}

	/**
	 * <p>
	 * 更新树形节点的部分属性（按id匹配节点）
	 * </p>
	 *
	 * @param nodes
	 *            待更新属性的树形节点
	 * @see #updateNode
	 * @see #checkNode(TreeNode)
	 * @see #checkNodes(List)
	 */
	@KSMethod
	public void updateNodeProps(List<TreeNodePartialVariables> nodes) {
		if (CollectionUtils.isEmpty(nodes)) {
			return;
		}
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		// Sends only the partial property sets. Nodes are matched by id on the client, and the
		// cached state is unchanged.
		proxy.invokeControlMethod(this.getKey(), "updateNodeProps", nodes);
	}

	/**
	 * 设置是否限制勾选的生效区域
	 * @param restrictCheckEffectiveArea 是否限制勾选的生效区域
	 */
	@KSMethod
	public void setRestrictCheckEffectiveArea(boolean restrictCheckEffectiveArea) {
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		// Sent as a field property rather than as a control method call, unlike most commands in
		// this class.
		proxy.setFieldProperty(getKey(), "restrictCheckEffectiveArea", restrictCheckEffectiveArea);
	}

	/**
	 * <p>
	 * 增加指定节点
	 * </p>
	 *
	 * @param node
	 *            添加的树形节点
	 * @see #updateNode
	 */
	@KSMethod
	public void addNode(TreeNode node) {
		// No cached state changes when nodes are added. They become checked or focused only
		// through the check and focus methods.
		addNodes(Collections.singletonList(node));
	}

	/**
	 * <p>
	 * 增加多个节点
	 * </p>
	 *
	 * @param nodes
	 *            待新增的多个树形节点
	 */
	@KSMethod
	public void addNodes(List<TreeNode> nodes) {
		if (nodes == null || nodes.isEmpty()) {
			return;
		}
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		proxy.invokeControlMethod(this.getKey(), "addNodes", nodes);
	}

	/**
	 * <p>
	 * （适用于Tree CheckBox模式）勾选指定的树形节点
	 * </p>
	 *
	 * @param node
	 *            待勾选的树形节点
	 */
	@KSMethod
	public void checkNode(TreeNode node) {
		// A modifiable list is built because checkNodes removes null entries from its argument in
		// place.
		List<TreeNode> nodeList = new ArrayList<TreeNode>(1);
		nodeList.add(node);
		checkNodes(nodeList);
	}

	/**
	 * <p>
	 * （适用于Tree CheckBox模式）勾选多个树形节点，空节点会被忽略
	 * </p>
	 *
	 * @param nodes
	 *            待勾选的树形节点
	 */
	@KSMethod
	public void checkNodes(List<TreeNode> nodes) {
		if (nodes == null || nodes.isEmpty()) {
			return;
		}
		// Mutates the caller's list. If every entry was null, an empty list is still sent to the
		// proxy.
		nodes.removeIf(Objects::isNull);
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		proxy.checkNodes(this.getKey(), nodes);
	}

	/**
	 * <p>
	 * （适用于Tree CheckBox模式）勾选指定的树形节点，不勾选其子节点
	 * </p>
	 *
	 * @param node
	 *            待勾选的树形节点
	 */
	@KSMethod
	public void checkNodeWithoutChild(TreeNode node) {
		checkNodesWithoutChild(new ArrayList<>(Collections.singletonList(node)));
	}

	/**
	 * <p>
	 * （适用于Tree CheckBox模式）勾选多个树形节点，不勾选其子节点
	 * </p>
	 *
	 * @param nodes
	 *            待勾选的树形节点
	 */
	@KSMethod
	public void checkNodesWithoutChild(List<TreeNode> nodes) {
		if (nodes == null || nodes.isEmpty()) {
			return;
		}
		nodes.removeIf(Objects::isNull);
		// Ids are collected in input order. The client command receives only the ids, while the
		// proxy call after it receives the full node objects.
		List<String> idList = new ArrayList<>(nodes.size());
		nodes.forEach(node -> idList.add(node.getId()));
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		proxy.invokeControlMethod(key, "checkNodeWithoutChild", idList);
		proxy.checkNodesWithoutChild(key, nodes);
	}

	/**
	 * <p>
	 * （适用于Tree CheckBox模式）取消勾选指定的树形节点，不影响其子节点
	 * </p>
	 *
	 * @param nodeid
	 *            这里的nodeid为treenode中的id
	 */
	@KSMethod
	public void unCheckNodeWithoutChild(String nodeid) {
		unCheckNodesWithoutChild(Collections.singletonList(nodeid));
	}

	/**
	 * <p>
	 * （适用于Tree CheckBox模式）取消勾选多个树形节点，不影响其子节点
	 * </p>
	 *
	 * @param nodes
	 *            树形节点的id集合
	 */
	@KSMethod
	public void unCheckNodesWithoutChild(List<String> nodes) {
		if (nodes == null || nodes.isEmpty()) {
			return;
		}
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		// In the cached state only the exact ids given are unchecked. Entries for their children
		// stay in the checked list.
		proxy.invokeControlMethod(this.getKey(), "unCheckNodeWithoutChild", nodes);
		getTreeState().uncheck(nodes);
	}

	/**
	 * <p>
	 * （适用于Tree CheckBox模式）取消勾选指定的树形节点
	 * </p>
	 *
	 * @param nodeid 这里的nodeid为treenode中的id
	 */
	@KSMethod
	public void uncheckNode(String nodeid) {
		uncheckNodes(Collections.singletonList(nodeid));
	}

	/**
	 * <p>
	 * （适用于Tree CheckBox模式）取消勾选多个树形节点
	 * </p>
	 *
	 * @param nodes
	 *            树形节点的id集合
	 */
	@KSMethod
	public void uncheckNodes(List<String> nodes) {
		if (nodes == null || nodes.isEmpty()) {
			return;
		}
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		proxy.invokeControlMethod(this.getKey(), "uncheckNodes", nodes);
		// Uses the same cached uncheck as the without-child variant. The cached list loses only
		// the ids passed, and other entries stay until the client posts state back.
		getTreeState().uncheck(nodes);
	}

	/**
	 * <p>
	 * 让指定的树形节点获取焦点（高亮），并把完整节点信息记入树状态<br>
	 * 如果只需记录节点本身而不含子树，请使用
	 * {@link #focusNodeWithoutChildren}。
	 *
	 * @param node 待高亮的节点详情信息
	 * @see #focusNodeWithoutChildren
	 */
	@KSMethod
	@Deprecated
	public void focusNode(TreeNode node) {
		if (node == null) {
			return;
		}
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		proxy.invokeControlMethod(this.getKey(), "focusNode", node.getId());
		// Round-tripping the node through JSON stores a detached map snapshot that includes any
		// children. focus clears FOCUS_TYPE, so getFocusNode returns this snapshot as is and never
		// looks it up in the root.
		getTreeState().focus((Map<String, Object>) SerializationUtils.fromJsonString(
				SerializationUtils.toJsonString(node), Map.class));
	}

	/**
	 * <p>
	 * 让指定的树形节点获取焦点（高亮），树状态中只记录节点本身，不含子树<br>
	 * 老式树会改用 {@link #focusNode}。
	 *
	 * @param node
	 *            待高亮的节点详情信息
	 * @see #focusNode
	 */
	@KSMethod
	public void focusNodeWithoutChildren(TreeNode node) {
		if (node == null) {
			return;
		}
		// Old-type trees keep the full-node focus path. The page-cache flag is read again on every
		// call.
		if (isOldType()) {
			focusNode(node);
			return;
		}
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		proxy.invokeControlMethod(this.getKey(), "focusNode", node.getId());
		// Stores only id, text, parentid and isParent. isParent is true whenever getChildren is
		// non-null, even for an empty list. getFocusNode later rebuilds the full node from the
		// bound root when one is available.
		Map<String, Object> map = new HashMap<>(3);
		map.put("id", node.getId());
		map.put("text", node.getText());
		map.put("parentid", node.getParentid());
		// 记录高亮的节点是否有子节点
		map.put("isParent", node.getChildren() != null);
		// Sets FOCUS_TYPE to FOCUS_WITHOUT_CHILDREN, which tells getFocusNode to resolve the node
		// through the root.
		getTreeState().focusWithOutChildren(map);
	}

	/**
	 * 设置树的根节点是否可见
	 *
	 * @param visible
	 *            设置根节点是否可见
	 */
	@KSMethod
	public void setRootVisible(boolean visible) {
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		// Sent as a control method call. No server-side field records the value.
		proxy.invokeControlMethod(this.getKey(), "rootVisible", visible);
	}

	/**
	 * <p>
	 * 增加树节点点击事件Listener
	 * </p>
	 *
	 * @param listener
	 *            树节点点击事件Listener
	 */
	@KSMethod
	public void addTreeNodeClickListener(TreeNodeClickListener listener) {
		// Created lazily, so the field stays null until a listener is registered.
		if (treeNodeClickListeners == null) {
			treeNodeClickListeners = new ArrayList<>();
		}
		treeNodeClickListeners.add(listener);
	}

	/**
	 * <p>
	 * 增加树节点展开事件Listener
	 * </p>
	 *
	 * @param listener
	 *            树节点展开事件Listener
	 */
	@KSMethod
	public void addTreeNodeQueryListener(TreeNodeQueryListener listener) {
		if (treeNodeQueryListeners == null) {
			treeNodeQueryListeners = new ArrayList<>();
		}
		treeNodeQueryListeners.add(listener);
	}

	/**
	 * Registers a receiver for notifyFoldingStatus callbacks.
	 */
	@KSMethod
	public void addTreeViewListener(TreeViewListener listener) {
		if (treeViewListeners == null) {
			treeViewListeners = new ArrayList<>();
		}
		treeViewListeners.add(listener);
	}

	/**
	 * Passes the expanded and collapsed id lists unchanged to each TreeViewListener, and does
	 * nothing when none are registered. An exception from one listener ends the loop, so later
	 * listeners are skipped.
	 */
	@KSMethod
	public void notifyFoldingStatus(List<String> expandNodes, List<String> collapseNodes) {
		if (treeViewListeners != null) {
			for (TreeViewListener l : treeViewListeners) {
				try (EntityTraceSpan ignored = EntityTracer
						.create(SPAN_TYPE_PLUGIN, l.getClass().getName() + ".notifyFoldingStatus")) {
					l.changeFoldingStatus(expandNodes, collapseNodes);
				}
			}
		}
	}

	/**
	 * <p>
	 * 增加树节点勾选/取消勾选事件Listener
	 * </p>
	 *
	 * @param listener
	 *            节点勾选/取消勾选事件Listener
	 */
	@KSMethod
	public void addTreeNodeCheckListener(TreeNodeCheckListener listener) {
		if (treeNodeCheckListeners == null) {
			treeNodeCheckListeners = new ArrayList<>();
		}
		treeNodeCheckListeners.add(listener);
	}

	/**
	 * <p>
	 * 增加拖拽树节点事件Listener
	 * </p>
	 */
	@KSMethod
	public void addTreeNodeDragListener(TreeNodeDragListener listener) {
		if (treeNodeDragListeners == null) {
			treeNodeDragListeners = new ArrayList<>();
		}
		treeNodeDragListeners.add(listener);
	}

	/**
	 * 拖拽树节点事件，拖到自身下时忽略
	 */
	@KSMethod
	public void treeNodeDrag(String nodeId, Object fromParentId, Object toParentId) {
		// A drop onto the node itself is ignored. For example, nodeId "a" with toParentId "a"
		// returns at once. nodeId must be non-null, and equals compares against an Object, so only
		// an equal String matches.
		if (nodeId.equals(toParentId)) {
			return;
		}
		// One event object is built and shared by all drag listeners.
		TreeNodeDragEvent evt = new TreeNodeDragEvent(this, nodeId, fromParentId, toParentId);
		if (treeNodeDragListeners != null) {
			for (TreeNodeDragListener l : treeNodeDragListeners) {
				try (EntityTraceSpan ignored = EntityTracer
						.create(SPAN_TYPE_PLUGIN, l.getClass().getName() + ".treeNodeDragged")) {
					l.treeNodeDragged(evt);
				}
			}
		}
	}

	/**
	 * 树形节点勾选事件 <br>
	 * 用于处理树形节点勾选的回调方法
	 *
	 * @param parentNodeId 勾选节点的父节点ID
	 * @param nodeId       树形节点id
	 * @param checked      是否勾选
	 */
	@KSMethod
	public void treeNodeCheck(String parentNodeId, String nodeId, Boolean checked) {
		// checked is a Boolean and is passed on as given, null included.
		TreeNodeCheckEvent evt = new TreeNodeCheckEvent(this, parentNodeId, nodeId, checked);
		if (treeNodeCheckListeners != null) {
			for (TreeNodeCheckListener l : treeNodeCheckListeners) {
				try (EntityTraceSpan ignored = EntityTracer
						.create(SPAN_TYPE_PLUGIN, l.getClass().getName() + ".treeNodeCheck")) {
					l.treeNodeCheck(evt);
				}
			}
		}
	}

	/**
	 * 树形节点点击事件
	 *
	 * @param parentNodeId 点击节点父节点ID
	 * @param nodeId       树形节点id
	 */
	@KSMethod
	public void treeNodeClick(String parentNodeId, String nodeId) {
		// Click and double click share treeNodeClickListeners. Each listener's treeNodeClick is
		// called inside its own trace span.
		TreeNodeEvent evt = new TreeNodeEvent(this, parentNodeId, nodeId);
		if (treeNodeClickListeners != null) {
			for (TreeNodeClickListener l : treeNodeClickListeners) {
				try (EntityTraceSpan ignored = EntityTracer
						.create(SPAN_TYPE_PLUGIN, l.getClass().getName() + ".treeNodeClick")) {
					l.treeNodeClick(evt);
				}
			}
		}
	}

	/**
	 * 树形节点双击事件
	 *
	 * @param parentNodeId 双击节点父节点ID
	 * @param nodeId       树形节点id
	 */
	@KSMethod
	public void treeNodeDoubleClick(String parentNodeId, String nodeId) {
		// Uses the same listener list as single click, but calls treeNodeDoubleClick under a
		// differently named span.
		TreeNodeEvent evt = new TreeNodeEvent(this, parentNodeId, nodeId);
		if (treeNodeClickListeners != null) {
			for (TreeNodeClickListener l : treeNodeClickListeners) {
				try (EntityTraceSpan ignored = EntityTracer
						.create(SPAN_TYPE_PLUGIN, l.getClass().getName() + ".treeNodeDoubleClick")) {
					l.treeNodeDoubleClick(evt);
				}
			}
		}
	}

	/**
	 * 树形节点展开事件
	 *
	 * @param parentId 要展开节点的父节点ID
	 * @param nodeId   要展开节点ID
	 */
	public void queryTreeNodeChildren(String parentId, String nodeId) {
		// Builds an event from the parent and node ids and gives it to each query listener in
		// turn. Nothing is dispatched when the list is null.
		TreeNodeEvent evt = new TreeNodeEvent(this, parentId, nodeId);
		if (treeNodeQueryListeners != null) {
			for (TreeNodeQueryListener l : treeNodeQueryListeners) {
				try (EntityTraceSpan ignored = EntityTracer
						.create(SPAN_TYPE_PLUGIN, l.getClass().getName() + ".queryTreeNodeChildren")) {
					l.queryTreeNodeChildren(evt);
				}
			}
		}
	}

	/**
	 * Created eagerly, unlike the other listener lists, which is why the methods below do no null
	 * check.
	 */
	private List<TreeSuffixIconClickListener> treeSuffixIconClickListeners = new ArrayList<>(8);

	public void addTreeSuffixIconClickListeners(TreeSuffixIconClickListener treeSuffixIconClickListener) {
		treeSuffixIconClickListeners.add(treeSuffixIconClickListener);
	}

	/**
	 * A new event is built for each listener, and no trace span wraps these calls. The isEmpty
	 * check only skips the loop.
	 */
	public void treeSuffixIconClick(String nodeId, String iconId) {
		if (!treeSuffixIconClickListeners.isEmpty()) {
			for (TreeSuffixIconClickListener treeSuffixIconClickListener : treeSuffixIconClickListeners) {
				TreeSuffixIconClickEvent treeSuffixIconClickEvent = new TreeSuffixIconClickEvent(this, nodeId, iconId);
				treeSuffixIconClickListener.treeSuffixIconClick(treeSuffixIconClickEvent);
			}
		}
	}

	/**
	 * <p>
	 * 获取树的状态<br>
	 * 列表树形视图下会绑定树模型的根节点
	 * </p>
	 *
	 * @return state 树的焦点、勾选等各种状态
	 */
	@KSMethod
	public TreeState getTreeState() {
		// The state object comes from the proxy under this control's key. TreeView methods and
		// postBack all modify it through the methods below.
		IClientViewProxy proxy = view.getService(IClientViewProxy.class);
		TreeState treeState = proxy.getTreeState(this.getKey());
		// The root is bound only for new-type trees that have no root yet, in a list view whose
		// tree list view has a tree model. Otherwise getFocusNode falls back to the stored focus
		// map.
		if (!isOldType() && treeState.root == null && getView() instanceof IListView) {
			ITreeListView treeListView = ((IListView) getView()).getTreeListView();
			if (treeListView != null && treeListView.getTreeModel() != null) {
				treeState.setRoot(treeListView.getTreeModel().getRoot());
			}
		}
		return treeState;
	}

	/**
	 * 设置当前树是单选还是多选
	 * 
	 * @param isMulti 是否多选
	 */
	@KSMethod
	public void setMulti(boolean isMulti) {
		// With no view the call does nothing. The multi-select flag travels as metadata key "im".
		if (view != null) {
			Map<String, Object> ctl = new HashMap<>(1);
			ctl.put("im", isMulti);
			view.updateControlMetadata(this.getKey(), ctl);
		}
	}

	/**
	 * Holds the focus and checked-node state as a map under fixed keys. Reads return copies of the
	 * list or focus map, but some reads also insert an empty checked list.
	 */
	@KSObject
	@SdkPublic
	public static class TreeState {

		private String key;
		private Map<String, Object> state = new HashMap<>();
		/**
		 * transient, so it is excluded from Java serialization. It is only a lookup source for
		 * getFocusNode.
		 */
		private transient TreeNode root;

		/**
		 * The given map is stored without copying, so every change made here writes through to
		 * whoever holds it.
		 */
		public TreeState(String key, Map<String, Object> state) {
			this.key = key;
			this.state = state;
		}

		/**
		 * 绑定树的根节点，用于获取焦点节点的完整信息
		 *
		 * @param root 树的根节点
		 */
		void setRoot(TreeNode root) {
			// Package-private, so only code in this package, such as getTreeState, binds the root.
			this.root = root;
		}

		void clear() {
			state.clear();
		}

		/**
		 * Unchecks the ids first, then drops the focus if the focused id is among them. For
		 * example, with focus "n2", deleting ["n1","n2"] removes both from the checked list and
		 * removes FOCUS. FOCUS_TYPE is left in place.
		 */
		void delete(List<String> nodes) {
			uncheck(nodes);
			String nodeId = getFocusNodeId();
			if (state.containsKey(FOCUS) && nodes.contains(nodeId)) {
				state.remove(FOCUS);
			}
		}

		/**
		 * A HashSet gives constant-time lookups while the stored list is filtered in place. Ids
		 * that are not checked are simply ignored.
		 */
		void uncheck(List<String> nodes) {
			if (state.containsKey(SEL_NODES)) {
				Set<String> setNodes = new HashSet<>(nodes);
				((List<Map<String, Object>>) state.get(SEL_NODES))
						.removeIf(node -> setNodes.contains(node.get("id")));
			}
		}

		/**
		 * Removing FOCUS_TYPE makes getFocusNode return this map as stored.
		 */
		void focus(Map<String, Object> node) {
			state.put(FOCUS, node);
			state.remove(FOCUS_TYPE);
		}

		void focusWithOutChildren(Map<String, Object> node) {
			state.put(FOCUS, node);
			state.put(FOCUS_TYPE, FOCUS_WITHOUT_CHILDREN);
		}

		/**
		 * Creates the checked list when it is absent and appends only nodes whose id is not
		 * already present. idList is computed once, before any append. So two new maps with the
		 * same id in one call are both added, for example checking [{id:x},{id:x}] on an empty
		 * list yields two entries.
		 */
		public final void check(List<Map<String, Object>> nodes) {
			if (!state.containsKey(SEL_NODES)) {
				state.put(SEL_NODES, new ArrayList<>());
			}
			List<Map<String, Object>> selNodes = (List<Map<String, Object>>) state.get(SEL_NODES);
			List<String> idList = new ArrayList<>(selNodes.size());
			selNodes.forEach(node -> idList.add((String) node.get("id")));
			nodes.forEach(node -> {
				if (!idList.contains(node.get("id"))) {
					selNodes.add(node);
				}
			});
		}

		@KSMethod
		public final List<Map<String, Object>> getCheckedNodes() {
			// Side effect: when SEL_NODES is absent, an empty list is stored under it. After that,
			// getSelectedNodes and getSelectedNodeId use the checked list instead of the focus.
			// For example, with only a focus set, calling this and then getSelectedNodes returns
			// an empty list.
			List<Map<String, Object>> selNodes = (List<Map<String, Object>>) state.get(SEL_NODES);
			if (selNodes == null) {
				selNodes = new ArrayList<>();
				state.put(SEL_NODES, selNodes);
			}
			// A copy is returned, so callers cannot change the cached list. The maps inside it are
			// shared.
			return new ArrayList<>(selNodes);
		}

		@KSMethod
		public final List<String> getCheckedNodeIds() {
			// Has the same side effect as getCheckedNodes: an empty SEL_NODES list is stored when
			// absent.
			if (!state.containsKey(SEL_NODES)) {
				state.put(SEL_NODES, new ArrayList<>());
			}
			List<Map<String, Object>> selNodes = (List<Map<String, Object>>) state.get(SEL_NODES);
			List<String> idList = new ArrayList<>(selNodes.size());
			selNodes.forEach(node -> idList.add((String) node.get("id")));
			return idList;
		}

		@KSMethod
		public final Map<String, Object> getFocusNode() {
			// The span records the focus type, whether a root is bound, and the looked-up id.
			try (EntityTraceSpan span = EntityTracer.create("TreeView", "getFocusNode")) {
				Map<String, Object> node = (Map<String, Object>) state.get(FOCUS);
				Object focusType = state.get(FOCUS_TYPE);
				span.addLocaleTag("focusType", focusType);
				span.addLocaleTag("root", root == null ? null : "root");
				// A root lookup happens only for a focus recorded without children, with a root
				// bound and a String id. The found node is returned as a fresh JSON-derived map
				// that includes its children.
				if (node != null && root != null && focusType instanceof String
						&& StringUtils.equals(FOCUS_WITHOUT_CHILDREN, focusType.toString())) {
					Object id = node.get("id");
					span.addLocaleTag("id", id);
					if (id instanceof String) {
						TreeNode currNode = root.getTreeNode((String) id);
						if (currNode != null) {
							return (Map<String, Object>) SerializationUtils
									.fromJsonString(SerializationUtils.toJsonString(currNode), Map.class);
						}
					}
				}
				// Falls back to a shallow copy of the stored focus map, or null when there is no
				// focus.
				return node == null ? node : new HashMap<>(node);
			}
		}

		@KSMethod
		public final String getFocusNodeId() {
			// Reads the stored focus map directly, with no root lookup. Returns null when there is
			// no focus or it has no "id".
			Map<String, Object> node = (Map<String, Object>) state.get(FOCUS);
			if (node != null && node.containsKey("id")) {
				return (String) node.get("id");
			}
			return null;
		}

		@KSMethod
		public final List<Map<String, Object>> getSelectedNodes() {
			// The checked list wins whenever the SEL_NODES key exists, even if it is empty. Only
			// without that key is the single focus node returned.
			List<Map<String, Object>> selNodes = new ArrayList<>();
			if (state.containsKey(SEL_NODES)) {
				selNodes.addAll(getCheckedNodes());
			} else {
				Map<String, Object> focus = getFocusNode();
				if (focus != null) {
					selNodes.add(focus);
				}
			}
			return selNodes;
		}

		@KSMethod
		public final List<String> getSelectedNodeId() {
			// Uses the same precedence as getSelectedNodes: checked ids when SEL_NODES exists,
			// otherwise a list holding at most the focused id.
			if (state.containsKey(SEL_NODES)) {
				return getCheckedNodeIds();
			} else {
				List<String> idList = new ArrayList<>(2);
				String focus = getFocusNodeId();
				if (focus != null) {
					idList.add(focus);
				}
				return idList;
			}
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}
	}

	//是否允许拖拽树节点
	private boolean dragEnable;

	/**
	 * Exposed as the DragEnable metadata property. Here the value is only held, and nothing sends
	 * it to the client.
	 */
	@SimplePropertyAttribute(name = "DragEnable")
	public boolean isDragEnable() {
		return dragEnable;
	}

	public void setDragEnable(boolean dragEnable) {
		this.dragEnable = dragEnable;
	}

	/**
	 * The server-side copy of the flag, returned by isNotifyFoldingStatus.
	 */
	private boolean notifyFoldingStatus = false;

	@KSMethod
	public boolean isNotifyFoldingStatus() {
		return notifyFoldingStatus;
	}

	/**
	 * <p>
	 * 是否需要通知节点的折叠/展开状态<br>
	 * 默认false（不通知）
	 * </p>
	 *
	 * @param notifyFoldingStatus
	 *            是否需要通知节点的折叠/展开状态
	 */
	@KSMethod
	public void setNotifyFoldingStatus(boolean notifyFoldingStatus) {
		// The client is updated before the local field. If the proxy call throws, the field keeps
		// its old value.
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		proxy.setFieldProperty(getKey(), "notifyFoldingStatus", notifyFoldingStatus);
		this.notifyFoldingStatus = notifyFoldingStatus;
	}
	
	/**
	 * 设置后缀图标属性
	 * @param suffixIconProps 后缀图标属性
	 */
	@KSMethod 
	public void setSuffixIconProps(SuffixIconProps suffixIconProps) {
		// Sent as control metadata under "suffixIconProps". The value is not stored in any field
		// here.
		Map<String, Object> suffixIcon = new HashMap<String, Object>(8);
		suffixIcon.put("suffixIconProps", suffixIconProps);
		this.getView().updateControlMetadata(getKey(), suffixIcon);
	}

	@Override
	public void postBack(Object value) {
		// Map values are client state. Each entry overwrites the same key in the cached state, and
		// keys absent from the value are kept. Any other value goes to Control.postBack.
		if (value instanceof Map) {
			// The trace span is built only when realtime tracing is on, so ordinary postBacks skip
			// logging the value.
			if (EntityTracer.isRealtime()) {
				try (EntityTraceSpan span = EntityTracer.create("TreeView", "postBack")) {
					span.addTag("key", getKey());
					span.addLocaleTag("value", value);
				}
			}
			Map<String, Object> states = (Map<String, Object>) value;
			TreeState treeState = getTreeState();
			for (Map.Entry<String, Object> state : states.entrySet()) {
				treeState.state.put(state.getKey(), state.getValue());
				// A focus reported by the client is a complete map, so the without-children marker
				// is dropped. Otherwise getFocusNode would resolve the new focus through the root.
				if (StringUtils.equals(FOCUS, state.getKey())) {
					treeState.state.remove(FOCUS_TYPE);
				}
			}
		} else {
			super.postBack(value);
		}
	}

	/**
	 * 是否为老式树（页面缓存中焦点类型为focusNode）
	 *
	 * @return true-老树 false-新树
	 */
	private boolean isOldType() {
		// A tree counts as old type only when the page cache exists and its "bos_focusnode_type"
		// entry equals "focusNode". A missing cache or entry means new type.
		IPageCache pageCache = this.getView().getPageCache();
		if (pageCache != null && StringUtils.equals("focusNode", pageCache.get("bos_focusnode_type"))) {
			return true;
		}
		return false;
	}
}
