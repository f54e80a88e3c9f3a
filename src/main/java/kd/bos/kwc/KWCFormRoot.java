package kd.bos.kwc;

import kd.bos.form.container.FormRoot;
import kd.sdk.annotation.SdkPublic;

/**
 * KWC组件表单FormRoot类
 */
@SdkPublic
public class KWCFormRoot extends FormRoot {
}
