package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.filter.FilterUtil;
import kd.bos.entity.property.IRefBillField;
import kd.bos.form.CloseCallBack;
import kd.bos.form.CoreShowFormHelper;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * Field referring to a bill: it picks a bill of the referenced entity from that entity's list,
 * filtered as the field's settings require (for example audited bills only).
 */
@KSObject
@SdkPublic
public class RefBillEdit extends FieldEdit {

    /**
     * Permission item checked for the bills that may be picked (view).
     */
    private static final String PERM_ITEM_VIEW = "47150e89000000ac";

    /**
     * Single-select list of the referenced bill entity with the field's filters (audited-only,
     * data rules), the list's close callback routed back to this control; null when the field
     * names no bill entity.
     */
    public ListShowParameter getListShowParameter(String sourceMethod) {
        IDataEntityProperty property = this.getProperty();
        if (!(property instanceof IRefBillField)) {
            return null;
        }
        IRefBillField refBillField = (IRefBillField) property;
        String billEntityId = refBillField.getBaseEntityId();
        if (StringUtils.isBlank(billEntityId)) {
            return null;
        }
        ListShowParameter para = CoreShowFormHelper.createShowListForm(billEntityId, false);
        para.setBillFormId(billEntityId);
        para.setLookUp(true);
        List<QFilter> filters = FilterUtil.buildRefBillF7QFilters(refBillField, this.getModel(),
                this.getView().getFormShowParameter().getAppId(), this.getModel().getDataEntityType().getName(),
                new ArrayList<>(), PERM_ITEM_VIEW, true);
        para.setListFilterParameter(new ListFilterParameter(filters, null));
        CloseCallBack closeCallBack = new CloseCallBack();
        closeCallBack.setControlKey(this.getKey());
        para.setCloseCallBack(closeCallBack);
        para.setCustomParam("sourceMethod", sourceMethod);
        return para;
    }
}
