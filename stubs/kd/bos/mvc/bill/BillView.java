// Stand-in for the platform's BillView: a form view for a bill, loading the bill named by the show parameter's pkId.
package kd.bos.mvc.bill;

import kd.bos.bill.BillShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.CoreBusinessDataServiceHelper;

public class BillView extends FormView {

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
}
