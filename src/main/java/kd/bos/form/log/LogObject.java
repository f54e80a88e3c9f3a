/*
 * Collects string tags describing a form operation for error reporting, seeded from the current
 * operation context at construction.
 */
package kd.bos.form.log;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.OperationContext;
import kd.bos.dataentity.utils.StringUtils;

public class LogObject {
	
	public static final String KEY_APPID = "appId";
	public static final String KEY_FORMID = "formId";
	public static final String KEY_CALLKEY = "callKey";
	public static final String KEY_OPKEY = "opKey";
	public static final String KEY_ERRTITLE = "errTitle";
	public static final String KEY_ERRCONTENT = "errContent";
	public static final String KEY_OPMETHOD = "opMethod";
	public static final String KEY_THROWABLECLASSNAME = "throwableClassName";
	
	private Map<String, String> tags = new HashMap<>(10);
	
	public LogObject() {
		OperationContext oc = OperationContext.get();
		if(oc != null) {
			tags.put(KEY_APPID, oc.getAppId());
			tags.put(KEY_FORMID, oc.getFormId());
			tags.put(KEY_OPKEY, oc.getOpKey());
			// Both the call key and the operation method start as the operation method; later add
			// calls can replace either one.
			tags.put(KEY_CALLKEY, oc.getOpMethod());
			tags.put(KEY_OPMETHOD, oc.getOpMethod());
		}
	}
	
	public void add(String key, String value) {
		// Blank keys or values are ignored, so add never clears a seeded tag.
		if(StringUtils.isBlank(value) || StringUtils.isBlank(key)) {
			return;
		}
		tags.put(key, value);
	}
	
	/**
	 * Returns null for a key that was never set.
	 */
	public String get(String key) {
		return tags.get(key);
	}
}
