// Stand-in for the platform's CacheKeyUtil: the current account id for cache keys and the page cache timeout (seconds).
package kd.bos.entity.cache;

import kd.bos.context.RequestContext;

public class CacheKeyUtil {
    public static final String PAGE_CACHE_TIMEOUT_PROPERTY = "pagecache.timeout";

    public static String getAcctId() {
        return RequestContext.get().getAccountId();
    }

    public static int getPageCacheKeyTimeout() {
        return Integer.getInteger(PAGE_CACHE_TIMEOUT_PROPERTY, 3600);
    }
}
