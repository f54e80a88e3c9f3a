package kd.bos.form.control.embedform;

import kd.sdk.annotation.SdkPublic;

/**
 * 嵌入子表单控件监听器
 */
@SdkPublic
public interface EmbedFormListener {
    /**
     * 加载子表单前事件，该事件参数可以修改，或者不再加载子表单。
     */
    void beforeShowEmbedForm(BeforeShowEmbedFormEvent e);
}
