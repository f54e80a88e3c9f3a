package kd.bos.form.field;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * Amount field: a numeric field formatted as money in the currency its control field holds. A
 * voucher editor shows amounts without digit grouping.
 */
@KSObject
@SdkPublic
public class AmountEdit extends DecimalEdit {

    private boolean voucherEditor;

    @SimplePropertyAttribute
    public boolean isVoucherEditor() {
        return voucherEditor;
    }

    public void setVoucherEditor(boolean voucherEditor) {
        this.voucherEditor = voucherEditor;
    }
}
