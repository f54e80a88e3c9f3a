// Stand-in for the platform's ServiceLookup: finds the app that serves an app's services and a service of that app; every app runs in this process, so services come from ServiceFactory.
package kd.bos.service.lookup;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.service.ServiceFactory;

public class ServiceLookup {
    /** app id -> id of the app that serves it (when another app does). */
    private static final Map<String, String> SERVICE_APPS = new ConcurrentHashMap<>();

    private ServiceLookup() {
    }

    /** Makes serviceAppId serve the services of appId. */
    public static void setServiceAppId(String appId, String serviceAppId) {
        SERVICE_APPS.put(appId, serviceAppId);
    }

    /** The app serving appId's services: the one set for it, else appId itself. */
    public static String getServiceAppId(String appId) {
        String serviceAppId = appId == null ? null : SERVICE_APPS.get(appId);
        return serviceAppId == null ? appId : serviceAppId;
    }

    /** The service of the given app; all apps share this process's ServiceFactory. */
    public static <T> T lookup(Class<T> serviceClass, String appId) {
        return ServiceFactory.getService(serviceClass);
    }
}
