package kd.bos.form.control.events.filter;

import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * 过滤方案监听
 */
@ScriptDeprecated
@SdkPublic
public interface SchemeValidateListener  {
    /**
     * 对过滤方案进行验证，可以控制是否进行保存和应用
     *
     * @param filterSchemeRows 过滤方案数据
     * @return 返回true，可以保存(如果是保存)、应用
     * 返回false，不可以执行保存（如果是保存）、应用
     */
    boolean validate(FilterSchemeDto filterSchemeRows);
}
