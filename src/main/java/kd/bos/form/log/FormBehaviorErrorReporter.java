/*
 * Writes one error log line for a form behaviour failure from the values gathered in a LogObject.
 * report reads each tag through getString, which turns missing values into empty strings and caps
 * their length. It then adds the account and user ids from the current request context and the
 * current trace id. Values are read with masking off, so they reach the log unmasked apart from
 * truncation.
 */
package kd.bos.form.log;

import java.util.Arrays;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.trace.util.TraceIdUtil;

/**
 * 表单异常错误上报
 * 
 **/
public final class FormBehaviorErrorReporter implements IFormBehaviorReporter {

	private static Log log = LogFactory.getLog(FormBehaviorErrorReporter.class);
	private LogObject logObject;

	FormBehaviorErrorReporter(LogObject logObject) {
		this.logObject = logObject;
	}

	private static String logPattern = "FormBehaviorErrorReporter.log " + " accountId：'{}'，userId：'{}'，formId：'{}'，appId：'{}'，"
					+ "callKey：'{}'，op：'{}'，traceId：'{}'，" + "throwableClassName：'{}'，errTitle：'{}'，errContent：'{}'  ";

	/**
	 * 打印日志
	 */
	@Override
	public void report() {
		// When no call key was recorded, the operation method stands in for it.
		String callKey = getString(LogObject.KEY_CALLKEY, false);
		if (StringUtils.isBlank(callKey)) {
			callKey = getString(LogObject.KEY_OPMETHOD, false);
		}
		String formId = getString(LogObject.KEY_FORMID, false);
		String errTitle = getString(LogObject.KEY_ERRTITLE, false);
		String errContent = getString(LogObject.KEY_ERRCONTENT, false);
		String opName = getString(LogObject.KEY_OPKEY, false);
		String appId = getString(LogObject.KEY_APPID, false);
		String throwableClassName = getString(LogObject.KEY_THROWABLECLASSNAME, false);
		RequestContext rc = RequestContext.get();
		
		// Without a request context the account and user ids stay empty, but the trace id is still
		// read.
		String accountId = "", userId = "", traceId = TraceIdUtil.getCurrentTraceIdString();
		if (rc != null) {
			accountId = rc.getAccountId();
			userId = rc.getUserId();
		}
	    log.error(logPattern, new Object[]{accountId, userId, formId, appId, callKey, opName, traceId,
					throwableClassName, errTitle, errContent});
	}

	/**
	 * 根据key提取值
	 * 
	 * @param key       字段key
	 * @param desensitize 是否需要脱敏
	 * @return 通过key取到的值或者""
	 */
	private String getString(String key, boolean desensitize) {
		String origin = "";
		//空时返回空
		if (logObject != null) {origin = logObject.get(key);}
		if (StringUtils.isBlank(origin))return "";

		// Over 10240 chars, the first 10237 are kept and "..." is appended, so the result is
		// exactly 10240 chars long.
		if (origin.length() > 1024 * 10){origin = origin.substring(0, 1024 * 10 - 3) + "...";}//最长不超过10K
		if (desensitize)return desensitizeText(origin);
		return origin;
	}

	/**
	 * 对给到的字符串进行脱敏操作
	 * 
	 * @param input 需要脱敏的字符串
	 * @return 脱敏后的字符串
	 */
	String desensitizeText(String input) {
		// Keeps five chars at each end and stars the rest, so an 11-char "abcdefghijk" becomes
		// "abcde*ghijk"; input of 10 chars or fewer comes back unchanged.
		int prefixLength = 5;
		int suffixLength = 5;
		char[] chars;
		// 判断字符串是否为空或长度是否足够脱敏
		if (input == null || input.length() <= prefixLength + suffixLength) {
			return input;
		}
		// 创建新的字符数组
		chars = new char[input.length()];
		// 拷贝原字符串的前 prefixLength 个字符
		input.getChars(0, prefixLength, chars, 0);
		// 使用 * 代替中间部分字符
		Arrays.fill(chars, prefixLength, chars.length - suffixLength, '*');
		// 拷贝原字符串的后 suffixLength 个字符
		input.getChars(chars.length - suffixLength, chars.length, chars, chars.length - suffixLength);
		// 创建新的字符串对象并返回
		return new String(chars);
	}

}
