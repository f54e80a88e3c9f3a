/*
 * Declares one call taking a service key, a page call type list string and string parameters, and
 * returning a string map.
 */
package kd.bos.form.gpt;

import java.util.Map;

import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@ScriptDeprecated
@SdkPublic
public interface IGPTFormAction{
	
	Map<String,String> invokeAction(String actionKey, String pageCallTypeList, Map<String,String> params);
}
