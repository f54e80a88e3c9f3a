/*
 * The tree part of a list view: the tree model whose nodes the list's tree view shows.
 */
package kd.bos.list;

public interface ITreeListView {

	ITreeModel getTreeModel();
}
