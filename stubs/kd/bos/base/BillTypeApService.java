// Stand-in for the platform's BillTypeApService: applies the bill type in a bill's data to its view (the show parameter's bill type, then a refresh).
package kd.bos.base;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

public class BillTypeApService {
    public static BillTypeApService create() {
        return new BillTypeApService();
    }

    /** Nothing happens unless the view shows a bill whose entity has a bill type field. */
    public void updateViewByBillType(IFormView view) {
        FormShowParameter parameter = view.getFormShowParameter();
        IDataModel model = view.getModel();
        if (!(parameter instanceof BillShowParameter) || !(model.getDataEntityType() instanceof BillEntityType)) {
            return;
        }
        String billTypeKey = ((BillEntityType) model.getDataEntityType()).getBillType();
        if (billTypeKey == null || billTypeKey.isEmpty()) {
            return;
        }
        Object billType = model.getValue(billTypeKey);
        Object billTypeId = billType instanceof DynamicObject ? ((DynamicObject) billType).getPkValue() : billType;
        ((BillShowParameter) parameter).setBillTypeId(billTypeId == null ? null : String.valueOf(billTypeId));
        view.updateView();
    }
}
