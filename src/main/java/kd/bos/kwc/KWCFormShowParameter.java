/*
 * Marks a form for the KWC view by setting type "kwcform" in the parent's client config and naming
 * KWCView as the view class.
 */
package kd.bos.kwc;

import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.sdk.annotation.SdkPublic;

/**
 * KWC组件表单专用的FormShowParameter类
 */
@SdkPublic
public class KWCFormShowParameter extends FormShowParameter {

    @Override
    public Map<String, Object> createClientConfig(Map<String, Object> setting) {
        Map<String, Object> config = super.createClientConfig(setting);
        config.put("type", "kwcform");
        return config;
    }

    @Override
    protected String getViewClass() {
        return "kd.bos.mvc.kwc.v1.view.KWCView";
    }
}
