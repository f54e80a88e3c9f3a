/*
 * Hides controls of the child form after its data is bound. The control keys come from the custom
 * parameter embedform_hidectrls as a comma-separated list.
 */
package kd.bos.form.control.embedform;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.plugin.AbstractFormPlugin;

public class HideControlsPlugin extends AbstractFormPlugin {
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        String str = (String) this.getView().getFormShowParameter().getCustomParam("embedform_hidectrls");
        if (StringUtils.isNotBlank(str)) {
            String[] strs = str.split(",");
            List<String> ctrKeys = new ArrayList<>(strs.length);
            for (String key : strs) {
                // Blank pieces are skipped and the rest are trimmed, so " a, ,b" hides a and b.
                if (StringUtils.isNotBlank(key)) {
                    ctrKeys.add(key.trim());
                }
            }
            this.getView().setVisible(false, ctrKeys.toArray(new String[0]));
        }
    }
}
