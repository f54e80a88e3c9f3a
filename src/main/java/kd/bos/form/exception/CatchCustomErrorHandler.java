/*
 * Maps a fixed set of custom error codes to localized descriptions and checks whether a thrown
 * exception carries one of them. When it does, the error is written into the page cache through
 * InterruptNextRequestHandler as an interrupt flag, a close flag and a showMessage prompt. Later
 * requests for that page are then blocked and the page is closed. The code table is filled once,
 * when the class loads.
 */
package kd.bos.form.exception;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

public class CatchCustomErrorHandler {
    private static final String BOS_FORM_METADATA = "bos-form-metadata";

    /**
     * Filled only by the static initializer; key is the code string and value is text loaded
     * through ResManager at class load.
     */
    private static Map<String, String> errorMap = new HashMap<>(16);

    public static final String BOS_CUSTOMERROR_CODE = "bos.catch.customerror.code";
    public static final String UNKNOWN_ERROR = "bos.default.unknown";// 默认错误
    public static final String BOS_RULEACTION_EXCEEDLIMITCOUNT = "bos.ruleaction.exceedlimitcount";// 规则指令超过系统限制上限

    static {
        errorMap.put(UNKNOWN_ERROR,
                ResManager.loadKDString("未知错误", "CatchCustomErrorHandler_0", BOS_FORM_METADATA, new Object[0]));
        errorMap.put(BOS_RULEACTION_EXCEEDLIMITCOUNT,
                ResManager.loadKDString("规则指令超过系统限制上限", "CatchCustomErrorHandler_1", BOS_FORM_METADATA, new Object[0]));
    }

    /**
     * Any code with no entry falls back to UNKNOWN_ERROR. For example, "abc" yields an ErrorCode
     * with code UNKNOWN_ERROR and that entry's localized text.
     */
    public static ErrorCode createErrorCode(String code) {
        String desc = errorMap.get(code);
        if (StringUtils.isNotEmpty(desc))
            return new ErrorCode(code, desc);
        return new ErrorCode(UNKNOWN_ERROR, errorMap.get(UNKNOWN_ERROR));
    }

    /**
     * Returns null for an empty code and "" for an unknown one, so callers test the result with
     * isNotEmpty to learn whether the code is in the table.
     */
    public static String getErrorDesc(String code) {
        if (StringUtils.isEmpty(code))
            return null;
        String desc = errorMap.get(code);
        if (StringUtils.isNotEmpty(desc)) {
            return desc;
        }
        return "";
    }

    /**
     * 判断异常是自定义错误码异常后，通过interruptNextRequestHandler关闭page
     */
    public static ErrorCode isCustomErrorAndLockPage(IPageCache pageCache, Throwable e) {
        if (e instanceof KDException) {
            KDException kdException = (KDException) e;
            ErrorCode errorCode = kdException.getErrorCode();
            if (errorCode != null) {
                String errorDesc = CatchCustomErrorHandler.getErrorDesc(errorCode.getCode());
                // Only codes present in errorMap count as custom errors; an exception with any
                // other code leaves the cache untouched and yields null.
                if (StringUtils.isNotEmpty(errorDesc)) {
                    // With a null cache nothing is recorded and null is returned, even for a known
                    // code.
                    if (pageCache != null) {
                        // The exception's own message is inserted into the localized template, and
                        // the param asks for an interrupt with a close and a showMessage prompt.
                        String msg = String.format(
                                ResManager.loadKDString("当前页面“%1$s”将关闭页面，请联系系统管理员排查。", "CatchCustomErrorHandler_2", BOS_FORM_METADATA, new Object[0]),
                                errorCode.getMessage());
                        InterruptNextRequestHandler.setShouldInterruptNextRequest(
                                new InterruptNextRequestParam(true, "showMessage", msg, true), pageCache);
                        return errorCode;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 判断异常是自定义错误码异常后，通过interruptNextRequestHandler关闭page
     */
    public static ErrorCode isCustomErrorAndLockPage(IFormView formView, Throwable e) {
        if (e instanceof KDException) {
            KDException kdException = (KDException) e;
            ErrorCode errorCode = kdException.getErrorCode();
            if (errorCode != null) {
                String errorDesc = CatchCustomErrorHandler.getErrorDesc(errorCode.getCode());
                if (StringUtils.isNotEmpty(errorDesc)) {
                    if (formView != null) {
                        String msg = String.format(
                                ResManager.loadKDString("当前页面“%1$s”将关闭页面，请联系系统管理员排查。", "CatchCustomErrorHandler_2", BOS_FORM_METADATA, new Object[0]),
                                errorCode.getMessage());
                        InterruptNextRequestHandler.setShouldInterruptNextRequest(
                                new InterruptNextRequestParam(true, "showMessage", msg, true), formView.getPageCache());
                        return errorCode;
                    }
                }
            }
        }
        return null;
    }
}
