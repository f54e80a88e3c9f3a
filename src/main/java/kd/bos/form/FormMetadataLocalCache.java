/*
 * Stores serialized form metadata in two tiers: one in-memory cache per form number, created by a
 * shared factory and backed by FormMetadataLocalDiskCache. The string accessors for config, root
 * control, rules and entity number read memory first, fall back to disk, and refill memory on a
 * disk hit; their writers update both tiers. The generic RuntimeMetaType accessors touch memory
 * only. remove clears a form's known keys from memory and then removes its disk entries.
 */
package kd.bos.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.cache.LocalMemoryCache;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.entity.meta.cache.LocalMemoryCacheFactory;

import org.jetbrains.annotations.Nullable;

class FormMetadataLocalCache
{
    private static final String CONFIG = "Config";
    private static final String FILTER = "Filter";
    private static final String QINGVIEW = "qingview";
    private static final String TOOL_BAR = "ToolBar";
    private static final String LIST = "List";
    /**
     * Sub-keys under which List and MobList metadata are stored; remove builds one key per sub-key
     * for each of those two types.
     */
    private static final String[] KEYSTOCLEAR = { "Config", "Filter", "qingview", "ToolBar", "List" };

    private static final String LOCALCACHE_MAXITEMSIZE = "meta.localcache.form.maxitemsize";
    private static final String LOCALCACHE_TIMEOUT = "meta.localcache.form.timeout";
    private static final int configMaxItemSize = 10000;
    private static final int configTimeout = 1800;
    /**
     * A single factory shared by all forms; every per-form cache and every cache key in this class
     * comes from it.
     */
    private static final LocalMemoryCacheFactory factory = new LocalMemoryCacheFactory("meta.localcache.form.maxitemsize", 10000, "meta.localcache.form.timeout", 1800, null, "FormMetadata");

    private FormMetadataLocalCache()
    {
    }

    /**
     * Each call asks the factory for the form's cache; when big-string sharing is on, the result
     * is wrapped in a new BigStringShareCacheWrapper every time.
     */
    private static LocalMemoryCache getLocalCache(String formNumber)
    {
        if (LocalMemoryCacheFactory.isShareBigString()) {
            return new BigStringShareCacheWrapper(factory.getOrCreateCache(formNumber));
        }
        return factory.getOrCreateCache(formNumber);
    }

    /**
     * Writes to memory only: values stored here never reach the disk tier, so after eviction the
     * matching getter returns null.
     */
    public static void cacheRuntimeMetaTypeMeta(String formNumber, RuntimeMetaType runtimeMetaType, Object value)
    {
        getLocalCache(formNumber).put(getCacheKey(runtimeMetaType, formNumber), value);
    }

    public static <T> T getRuntimeMetaTypeMeta(String formNumber, RuntimeMetaType runtimeMetaType)
    {
        return (T) getLocalCache(formNumber).get(getCacheKey(runtimeMetaType, formNumber));
    }

    /**
     * The extra key keeps several values of one metadata type apart for the same form, as with the
     * List and MobList sub-keys that remove clears.
     */
    public static void cacheRuntimeMetaTypeMeta(String formNumber, RuntimeMetaType runtimeMetaType, String key, Object value)
    {
        String cacheKey = getCacheKey(runtimeMetaType, formNumber, key);
        getLocalCache(formNumber).put(cacheKey, value);
    }

    public static <T> T getRuntimeMetaTypeMeta(String formNumber, RuntimeMetaType runtimeMetaType, String key)
    {
        String cacheKey = getCacheKey(runtimeMetaType, formNumber, key);
        return (T) getLocalCache(formNumber).get(cacheKey);
    }

	public static String getFormConfig(String formNumber) {
		return getValue(RuntimeMetaType.Config, formNumber);
	}
	public static void putFormConfig(String formNumber, String strConfig) {
		putValue(RuntimeMetaType.Config, formNumber, strConfig);
	}
	public static String getRootControl(String formNumber) {
		return getValue(RuntimeMetaType.Form, formNumber);
	}
	public static void putRootControl(String formNumber, String formMetaStr) {
		putValue(RuntimeMetaType.Form, formNumber, formMetaStr);
	}

	public static String getAllEntityRules(String formNumber) {
		return getValue(RuntimeMetaType.Rule, formNumber);
	}
	public static void putAllEntityRules(String formNumber, String formRulesStr) {
		putValue(RuntimeMetaType.Rule, formNumber, formRulesStr);
	}

    public static void putEntityNumber(String formNumber, String entityNumber)
    {
        putValue(RuntimeMetaType.EntityNumber, formNumber, entityNumber);
    }

    public static String getEntityNumber(String formNumber)
    {
        return getValue(RuntimeMetaType.EntityNumber, formNumber);
    }

    public static void remove(String formNumber)
    {
        remove("", formNumber);
    }

    /**
     * Keys are collected first and removed in one call: one per RuntimeMetaType with no sub-key,
     * one per List and MobList sub-key, plus DecimalFields and DateTimeFields added explicitly.
     * Memory is cleared before the disk entries are removed.
     */
    public static void remove(String appGroup, String formNumber)
    {
        LocalMemoryCache localCache = getLocalCache(formNumber);
        List<String> keys = new ArrayList(10);
        for (RuntimeMetaType type : RuntimeMetaType.values()) {
            keys.add(getCacheKey(appGroup, formNumber, type, null));
        }
        for (String keystoclear : KEYSTOCLEAR) {
            keys.add(getCacheKey(appGroup, formNumber, RuntimeMetaType.List, keystoclear));
        }
        for (String keystoclear : KEYSTOCLEAR) {
            keys.add(getCacheKey(appGroup, formNumber, RuntimeMetaType.MobList, keystoclear));
        }
        keys.add(getCacheKey(appGroup, formNumber, RuntimeMetaType.DecimalFields, null));
        keys.add(getCacheKey(appGroup, formNumber, RuntimeMetaType.DateTimeFields, null));
        localCache.remove(keys.toArray(new String[0]));
        FormMetadataLocalDiskCache.remove(appGroup, formNumber);
    }

    @Nullable
    private static String getValue(RuntimeMetaType metaType, String formNumber)
    {
        String key = getCacheKey(metaType, formNumber);
        LocalMemoryCache localCache = getLocalCache(formNumber);
        String val = (String)localCache.get(key);
        // On a memory miss the disk tier is read; a disk hit is copied into memory so the next
        // read is served from there, and a miss in both tiers returns null.
        if (val == null) {
            val = FormMetadataLocalDiskCache.get(metaType, formNumber, null);
            if (val != null) {
                localCache.put(key, val);
            }
        }
        return val;
    }

    private static void putValue(RuntimeMetaType metaType, String formNumber, String val)
    {
        String key = getCacheKey(metaType, formNumber);
        LocalMemoryCache localCache = getLocalCache(formNumber);
        // The same value goes to memory first and then to disk, so both tiers agree after the
        // call.
        localCache.put(key, val);
        FormMetadataLocalDiskCache.put(metaType, formNumber, null, val);
    }

    private static String getCacheKey(RuntimeMetaType runtimeMetaType, String formNumber) {
        return factory.getCacheKey(runtimeMetaType, formNumber);
    }

    /**
     * Package-visible, unlike the two-argument form, so other classes in this package can build
     * keys that match the ones stored here.
     */
    static String getCacheKey(RuntimeMetaType runtimeMetaType, String formNumber, String key) {
        return factory.getCacheKey(runtimeMetaType, formNumber, key);
    }

    static String getCacheKey(String appGroup, String formNumber, RuntimeMetaType runtimeMetaType, String key) {
        return factory.getCacheKey(appGroup, formNumber, runtimeMetaType, key);
    }
}
