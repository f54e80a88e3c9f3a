/*
 * Declares one call that sends string parameters to a registered service key and returns its
 * string results as a map.
 */
package kd.bos.form.gpt;

import java.util.Map;

import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@ScriptDeprecated
@SdkPublic
public interface IGPTAction {
	
	/**
	 * 请求GPT接口
	 * @param actionKey 注册智能服务标识
	 * @param params 请求参数
	 */
	Map<String,String> invokeAction(String actionKey, Map<String,String> params);
}
