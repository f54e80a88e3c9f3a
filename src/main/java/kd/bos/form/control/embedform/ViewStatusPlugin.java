/*
 * Puts the form into view status after every data binding, however the form was opened.
 */
package kd.bos.form.control.embedform;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.form.plugin.AbstractFormPlugin;

public class ViewStatusPlugin extends AbstractFormPlugin {
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        this.getView().setStatus(OperationStatus.VIEW);
    }
}
