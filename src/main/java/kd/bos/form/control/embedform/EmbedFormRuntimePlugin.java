/*
 * Handles client callbacks by treating the callback name as a control key. If that control is an
 * EmbedForm, its showForm runs; any other callback reaches only the base handler.
 */
package kd.bos.form.control.embedform;

import kd.bos.form.control.Control;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 嵌入子表单控件运行时插件
 */
public class EmbedFormRuntimePlugin extends AbstractFormPlugin {
    @Override
    public void clientCallBack(ClientCallBackEvent e) {
        super.clientCallBack(e);
        Control control = this.getView().getControl(e.getName());
        if (control instanceof EmbedForm) {
            ((EmbedForm) control).showForm();
        }
    }
}
