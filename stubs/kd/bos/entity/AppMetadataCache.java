// Stand-in for the platform's AppMetadataCache: app infos looked up by app id or number; none are held here, so every lookup answers null.
package kd.bos.entity;

public class AppMetadataCache {
    public static AppInfo getAppInfo(String appId) {
        return null;
    }
}
