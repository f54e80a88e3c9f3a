/*
 * Caches form metadata strings on local disk, switched on by a JVM boolean system property that is
 * read once when the class loads. When the flag is off, get returns null, put does nothing and
 * remove returns at once. Reads first check a per-thread cache keyed by "meta.form.", the meta
 * type value and the factory-built cache key, and fall back to a disk cache region chosen from the
 * form id. Writes fill both the disk region and the thread cache. Removal builds every key a form
 * number may use and drops them all from its region in one call.
 */
package kd.bos.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.EhcacheStoreType;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.cache.ThreadCache;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.entity.meta.cache.LocalMemoryCacheFactory;

import org.jetbrains.annotations.NotNull;

public class FormMetadataLocalDiskCache {
    /**
     * Boolean.getBoolean is true only when the property equals "true"; being static final, a later
     * change to the property has no effect.
     */
    private static final boolean enableLocalDiskCache = Boolean.getBoolean("meta.localdiskcache.form.enable");
    private final static String LOCALDISKCACHE_MAXMEMSIZE = "meta.localdiskcache.form.maxmemsize";
    private final static String LOCALDISKCACHE_TIMEOUT = "meta.localdiskcache.form.timeout";
    private final static int configDiskMaxMemSize = 3072;
    private final static int configDiskTimeout = 43200;
    private final static LocalMemoryCacheFactory factory = new LocalMemoryCacheFactory(LOCALDISKCACHE_MAXMEMSIZE, configDiskMaxMemSize, LOCALDISKCACHE_TIMEOUT,
            configDiskTimeout, null, "FormMetadata", EhcacheStoreType.Disk,
            new CacheConfigInfo());

    private final static String[] KEYSTOCLEAR = new String[]{"Config", "Filter", "qingview", "ToolBar", "List"};

    private static LocalMemoryCache getLocalDiskCache(String formId) {
        return factory.getOrCreateCache(formId);
    }


    static String get(RuntimeMetaType metaType, String formId, String key) {
        if (enableLocalDiskCache) {
            String region = getRegion(formId);
            String cacheKey = getCacheKey(metaType, formId, key);
            // The lambda does the disk lookup, so the disk is only read when this thread's cache
            // has nothing under the key.
            return ThreadCache.get("meta.form." + metaType.getValue() + "." + cacheKey,
                    () -> (String) getLocalDiskCache(region).get(cacheKey));
        }
        return null;
    }


    static void put(RuntimeMetaType metaType, String formId, String key, String val) {
        if (enableLocalDiskCache) {
            String region = getRegion(formId);
            String cacheKey = getCacheKey(metaType, formId, key);
            getLocalDiskCache(region).put(cacheKey, val);
            // Updating the thread cache as well lets later get calls on this thread return val
            // without a disk read.
            ThreadCache.put("meta.form." + metaType.getValue() + "." + cacheKey, val);
        }
    }


    static void remove(String appGroup, String number) {
        if (!enableLocalDiskCache) {
            return;
        }
        // For N meta types the list ends up with N + 12 keys: one per type with no sub-key, five
        // List and five MobList sub-keys, then DecimalFields and DateTimeFields.
        List<String> keys = new ArrayList<>(10);
        for (RuntimeMetaType type : RuntimeMetaType.values()) {
            keys.add(getCacheKey(appGroup, number, type, null));
        }
        for (String keystoclear : KEYSTOCLEAR) {
            keys.add(getCacheKey(appGroup, number, RuntimeMetaType.List, keystoclear));
        }
        for (String keystoclear : KEYSTOCLEAR) {
            keys.add(getCacheKey(appGroup, number, RuntimeMetaType.MobList, keystoclear));
        }
        keys.add(getCacheKey(appGroup, number, RuntimeMetaType.DecimalFields, null));
        keys.add(getCacheKey(appGroup, number, RuntimeMetaType.DateTimeFields, null));
        // The region comes from number here, while get and put take it from formId, so number must
        // match the formId used for those entries.
        getLocalDiskCache(getRegion(number)).remove(keys.toArray(new String[0]));
    }


    private static String getRegion(String formId) {
        return LocalMemoryCacheFactory.getLocalCacheRegion(formId);
    }

    @NotNull
    private static String getCacheKey(RuntimeMetaType metaType, String formId, String key) {
        return factory.getCacheKey(metaType, formId, key);
    }

    /**
     * Unlike the overload used by get and put, this one also folds the app group into the key.
     */
    private static String getCacheKey(String appGroup, String formId, RuntimeMetaType runtimeMetaType, String key) {
        return factory.getCacheKey(appGroup, formId, runtimeMetaType, key);
    }


}
