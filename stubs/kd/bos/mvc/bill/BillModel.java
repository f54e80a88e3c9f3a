// Stand-in for the platform's BillModel: the data model of a bill view; knows the bill's main org, and a new bill made while the main org changes takes the new org (and the default bill type the caller names).
package kd.bos.mvc.bill;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.mvc.form.FormDataModel;

public class BillModel extends FormDataModel implements IBillModel {

	/**
	 * New, empty data; while the context says the main org is changing ("isChangingMainOrg"), the
	 * field named by "mainOrgProName" is set to the org "newOrgValue", and a "DEFAULT_BILLTYPE_ID"
	 * in the context sets the bill type field, as the host's default values do.
	 */
	@Override
	public DynamicObject createNewData() {
		DynamicObject data = super.createNewData();
		if (!"true".equals(String.valueOf(getContextVariable("isChangingMainOrg")))) {
			return data;
		}
		Object orgProp = getContextVariable("mainOrgProName");
		Object orgId = getContextVariable("newOrgValue");
		if (orgProp != null && orgId != null && StringUtils.isNotBlank(orgId.toString())) {
			setItemValueByID(orgProp.toString(), Long.valueOf(orgId.toString()));
		}
		Object billTypeId = getContextVariable("DEFAULT_BILLTYPE_ID");
		String billTypeKey = getDataEntityType() instanceof BillEntityType
				? ((BillEntityType) getDataEntityType()).getBillType() : null;
		if (billTypeId != null && StringUtils.isNotBlank(billTypeKey)) {
			setItemValueByID(billTypeKey, billTypeId);
		}
		return data;
	}
}
