/*
 * Fills a join field on a newly created child form from custom parameters, then locks that field.
 * afterCreateNewData writes embedform_joinfieldvalue into the field named by
 * embedform_joinfieldkey and remembers the key; afterBindData then disables the remembered field.
 */
package kd.bos.form.control.embedform;

import java.util.EventObject;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;

public class SetJoinFieldPlugin extends AbstractFormPlugin {
    private String joinField;

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        String fieldKey = (String) showParameter.getCustomParam("embedform_joinfieldkey");
        Object fieldVal = showParameter.getCustomParams().get("embedform_joinfieldvalue");
        // The key is used only if it is non-blank and names a property of the model. Otherwise
        // joinField stays null and nothing is disabled.
        if (StringUtils.isNotBlank(fieldKey) && this.getModel().getProperty(fieldKey) != null) {
            this.getModel().setValue(fieldKey, fieldVal);
            this.joinField = fieldKey;
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        if (this.joinField != null) {
            this.getView().setEnable(false, this.joinField);
        }
    }
}
