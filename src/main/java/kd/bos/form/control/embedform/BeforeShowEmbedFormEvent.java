/*
 * Event passed to EmbedFormListener before an embedded form shows its child form.
 */
package kd.bos.form.control.embedform;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;
import kd.sdk.annotation.SdkPublic;

/**
 * 嵌入表单控件show子表单前事件
 */
@SdkPublic
public class BeforeShowEmbedFormEvent extends EventObject {
    private FormShowParameter showParameter;
    /**
     * Starts false. A listener may set it to call off the show, or may hand over a different show
     * parameter through setShowParameter.
     */
    private boolean cancel;

    public BeforeShowEmbedFormEvent(Object source, FormShowParameter showParameter) {
        super(source);
        this.showParameter = showParameter;
    }

    public FormShowParameter getShowParameter() {
        return showParameter;
    }

    public void setShowParameter(FormShowParameter showParameter) {
        this.showParameter = showParameter;
    }

    /**
     * 是否会取消show子表单操作
     */
    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
