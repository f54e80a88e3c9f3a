package kd.bos.bill;

import kd.bos.form.IFormView;

/**
 * The view of a bill form: a form view that also knows the bill's operation status (new, edit,
 * view, submitted, audited).
 */
public interface IBillView extends IFormView {

	/**
	 * Sets the bill's status on the view and its show parameter; controls lock or unlock to match
	 * it when the view is next updated.
	 */
	void setBillStatus(BillOperationStatus status);
}
