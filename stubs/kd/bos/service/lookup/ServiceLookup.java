// Stand-in for the platform's ServiceLookup: finds the app that serves an app's services and a service of that app; every app runs in this process, so services come from ServiceFactory.
package kd.bos.service.lookup;

import kd.bos.service.ServiceFactory;

public class ServiceLookup {
    private ServiceLookup() {
    }

    /** The app serving appId's services: appId itself (no other app is set for it). */
    public static String getServiceAppId(String appId) {
        return appId;
    }

    /** The service of the given app; all apps share this process's ServiceFactory. */
    public static <T> T lookup(Class<T> serviceClass, String appId) {
        return ServiceFactory.getService(serviceClass);
    }
}
