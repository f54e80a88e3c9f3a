/*
 * The nodes behind a list's tree view, reachable from its root node.
 */
package kd.bos.list;

import kd.bos.entity.tree.TreeNode;

public interface ITreeModel {

	TreeNode getRoot();
}
