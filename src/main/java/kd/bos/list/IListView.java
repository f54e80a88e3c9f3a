/*
 * The view of a list form. A list with a tree on its left side hands out that tree's part
 * through getTreeListView (null when the list has no tree).
 */
package kd.bos.list;

import kd.bos.form.IFormView;

public interface IListView extends IFormView {

	ITreeListView getTreeListView();
}
