// Stand-in for the platform's ListView: the form view of a list; it has no bill data of its own, only the bill form it lists.
package kd.bos.mvc.list;

import kd.bos.list.IListView;
import kd.bos.list.ITreeListView;
import kd.bos.mvc.form.FormView;

public class ListView extends FormView implements IListView {

	/** The tree on the list's left side, when the host gave the list one. */
	protected ITreeListView treeListView;

	@Override
	public ITreeListView getTreeListView() {
		return treeListView;
	}

	public void setTreeListView(ITreeListView treeListView) {
		this.treeListView = treeListView;
	}

	/** A list shows rows of its bill; the list form has no new data to create. */
	@Override
	protected void loadData() {
	}
}
