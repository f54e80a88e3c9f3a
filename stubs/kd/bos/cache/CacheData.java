// Stand-in for the platform's CacheData: shared attributes by type and key (e.g. share-link flags); none are kept here, so every lookup answers null.
package kd.bos.cache;

public class CacheData {
    public static String getAttribute(String type, String key) {
        return null;
    }
}
