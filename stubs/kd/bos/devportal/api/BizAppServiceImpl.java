// Stand-in for the platform's BizAppServiceImpl: forms are put into apps here; apps are those in AppMetadataCache.
package kd.bos.devportal.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;

public class BizAppServiceImpl implements BizAppService {
    private static final Map<String, String> FORM_APPS = new ConcurrentHashMap<>();

    /** Records that the form belongs to the app with this id. */
    public static void setFormApp(String formNumber, String appId) {
        FORM_APPS.put(formNumber, appId);
    }

    @Override
    public String getAppIdByFormNum(String formNumber) {
        return formNumber == null ? null : FORM_APPS.get(formNumber);
    }

    @Override
    public String getAppIdByAppNumber(String appNumber) {
        AppInfo app = AppMetadataCache.getAppInfo(appNumber);
        return app == null ? null : app.getId();
    }
}
