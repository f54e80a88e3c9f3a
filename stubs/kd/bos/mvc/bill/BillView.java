// Stand-in for the platform's BillView: a form view for a bill, loading the bill named by the show parameter's pkId.
package kd.bos.mvc.bill;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.form.ClientActions;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.CoreBusinessDataServiceHelper;

public class BillView extends FormView implements IBillView {

	@Override
	protected FormDataModel createModel() {
		return new BillModel();
	}

	/** With a pkId the stored bill is loaded (as in the real host), otherwise new data is created. */
	@Override
	protected void loadData() {
		Object pkId = ((BillShowParameter) formShowParameter).getPkId();
		if (pkId == null) {
			super.loadData();
			return;
		}
		String entityId = formShowParameter.getFormConfig().getEntityTypeId();
		model.setDataEntity(CoreBusinessDataServiceHelper.loadSingleFromCache(pkId, entityId));
	}

	/** Keeps the status on the bill's show parameter and records it for the client. */
	@Override
	public void setBillStatus(BillOperationStatus status) {
		((BillShowParameter) formShowParameter).setBillStatus(status);
		clientViewProxy.addAction(ClientActions.setBillStatus, status.getValue());
	}
}
