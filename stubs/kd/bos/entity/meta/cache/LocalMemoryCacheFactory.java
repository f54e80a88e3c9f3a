// Stand-in for the platform's LocalMemoryCacheFactory: creates the local (memory or disk-typed) metadata caches of one kind and builds their keys.
package kd.bos.entity.meta.cache;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.EhcacheStoreType;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.entity.cache.CacheKeyUtil;

public class LocalMemoryCacheFactory {
    /** System property: big string values are shared through BigStringShareCacheWrapper when "true". */
    public static final String SHARE_BIG_STRING_PROPERTY = "meta.localcache.sharebigstring";

    private final String regionPrefix;
    private final String type;
    private final CacheConfigInfo config;

    /** Size and timeout come from the named system properties, falling back to the given defaults. */
    public LocalMemoryCacheFactory(String sizeProperty, int defaultSize, String timeoutProperty, int defaultTimeout,
            String regionPrefix, String type) {
        this(sizeProperty, defaultSize, timeoutProperty, defaultTimeout, regionPrefix, type, EhcacheStoreType.Heap,
                new CacheConfigInfo());
    }

    /** For the Disk store type the size is the memory size, otherwise the item count. */
    public LocalMemoryCacheFactory(String sizeProperty, int defaultSize, String timeoutProperty, int defaultTimeout,
            String regionPrefix, String type, EhcacheStoreType storeType, CacheConfigInfo config) {
        this.regionPrefix = regionPrefix == null ? "" : regionPrefix;
        this.type = type;
        this.config = config;
        int size = Integer.getInteger(sizeProperty, defaultSize);
        if (storeType == EhcacheStoreType.Disk) {
            config.setMaxMemSize(size);
        } else {
            config.setMaxItemSize(size);
        }
        config.setTimeout(Integer.getInteger(timeoutProperty, defaultTimeout));
        config.setStoreType(storeType);
    }

    public static boolean isShareBigString() {
        return Boolean.getBoolean(SHARE_BIG_STRING_PROPERTY);
    }

    /** The region of a number's entries: the number itself, lowercased. */
    public static String getLocalCacheRegion(String number) {
        return number.toLowerCase();
    }

    /** One cache per region, kept apart from caches of other kinds and store types. */
    public LocalMemoryCache getOrCreateCache(String region) {
        return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache(regionPrefix + region,
                type + "." + config.getStoreType(), config);
    }

    public String getCacheKey(RuntimeMetaType metaType, String number) {
        return getCacheKey("", number, metaType, null);
    }

    public String getCacheKey(RuntimeMetaType metaType, String number, String key) {
        return getCacheKey("", number, metaType, key);
    }

    /** account.[appGroup.]number.metaTypeValue[.key] */
    public String getCacheKey(String appGroup, String number, RuntimeMetaType metaType, String key) {
        StringBuilder sb = new StringBuilder(CacheKeyUtil.getAcctId()).append('.');
        if (appGroup != null && !appGroup.isEmpty()) {
            sb.append(appGroup).append('.');
        }
        sb.append(number).append('.').append(metaType.getValue());
        if (key != null) {
            sb.append('.').append(key);
        }
        return sb.toString();
    }
}
