// Stand-in for the platform's BizAppService: which business app a form or an app number belongs to (default implementation: BizAppServiceImpl).
package kd.bos.devportal.api;

public interface BizAppService {
    /** The id of the app the form belongs to; null when unknown. */
    String getAppIdByFormNum(String formNumber);

    /** The id of the app with this number; null when unknown. */
    String getAppIdByAppNumber(String appNumber);
}
