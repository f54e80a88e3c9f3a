// Stand-in for the platform's ListView: the form view of a list; it has no bill data of its own, only the bill form it lists.
package kd.bos.mvc.list;

import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;

public class ListView extends FormView {

	public ListView() {
	}

	public ListShowParameter getListShowParameter() {
		return (ListShowParameter) formShowParameter;
	}

	public String getBillFormId() {
		return getListShowParameter().getBillFormId();
	}

	/** A list shows rows of its bill; the list form has no new data to create. */
	@Override
	protected void loadData() {
	}
}
