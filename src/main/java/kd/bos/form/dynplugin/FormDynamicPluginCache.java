/*
 * Looks up the dynamic plugins bound to a form for one interface type, client and event method. It
 * checks a process-local memory cache first, in a region named after the current account. Each
 * cache entry, keyed by form, interface type and client, holds a map from event method to plugin
 * list. On a miss it asks FormDynamicPluginReader for the map and caches any non-null result.
 * Clearing goes through the reader's stored metadata first and then the local entry.
 */
package kd.bos.form.dynplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.service.dynplugin.DynPlugin;

/**
 * 单据插件动态绑定缓存
 */
public class FormDynamicPluginCache {
    /**
     * Shared settings for the local cache: at most 200000 items and a timeout of 300, with
     * time-to-live set.
     */
    private final static CacheConfigInfo info;

    private final static String TYPE_NAME = "FormDynamicPluginCache";

    static {
        int maxItemSize = 200000;
        int timeout = 300;
        info = new CacheConfigInfo();
        info.setTimeout(timeout);
        info.setMaxItemSize(maxItemSize);
        info.setTimeToLive(true);
    }

    private FormDynamicPluginReader formDynamicPluginReader = new FormDynamicPluginReader();
    /**
     * The single instance; the constructor is private, and static methods reach the reader only
     * through this field.
     */
    private static FormDynamicPluginCache _formDynPluginCache = new FormDynamicPluginCache();

    private FormDynamicPluginCache() {}

    /**
     * Never returns null. An empty list means no plugins are bound for the given event method.
     */
    public static List<DynPlugin> getDynamicPlugins(String formNumber, String interfacetype, String eventmethod, String client) {

        try (EntityTraceSpan span = EntityTracer.create(TYPE_NAME, "getDynamicPlugins")) {

            if(span.isRealtime()) {
                span.addTag("formNumber", formNumber);
                span.addTag("interfacetype", interfacetype);
                span.addTag("eventmethod", eventmethod);
                span.addTag("client", client);
            }

            List<DynPlugin> dynamicPlugins = new ArrayList<>(0);

            // The key leaves out eventmethod, so one cached map serves every event method of the
            // same form, interface type and client.
            Map<String, List<DynPlugin>> dynamicPluginMap = (Map<String, List<DynPlugin>>) getLocalCache(formNumber).get(getKey(formNumber, interfacetype, client));

            if(dynamicPluginMap != null) {
                // An event method missing from the map gives a new empty list rather than null.
                dynamicPlugins = dynamicPluginMap.get(eventmethod) == null ? new ArrayList<>(0) : dynamicPluginMap.get(eventmethod);

                if(span.isRealtime()) {
                    span.addLocaleTag("dynamicPlugins", dynamicPluginMap);
                }

                return dynamicPlugins;
            }

            // Local miss. An empty map from the reader is still cached, which avoids repeat reads.
            // A null result caches nothing and yields an empty list.
            dynamicPluginMap = _formDynPluginCache.formDynamicPluginReader.getDynamicPluginMap(formNumber, interfacetype, client);

            if(dynamicPluginMap != null) {
                getLocalCache(formNumber).put(getKey(formNumber, interfacetype, client), dynamicPluginMap);

                dynamicPlugins = dynamicPluginMap.get(eventmethod) == null ? new ArrayList<>(0) : dynamicPluginMap.get(eventmethod);

                if(span.isRealtime()) {
                    span.addLocaleTag("dynamicPlugins", dynamicPluginMap);
                }
            }

            return dynamicPlugins;
        }
    }

    public static void clearCacheByDynPluginIds(List<Object> dynPluginIds) {

        List<Map<String, String>> infos = _formDynPluginCache.formDynamicPluginReader.getClearCacheInfosByDynPluginIds(dynPluginIds);

        batchClearCache(infos);
    }

    public static void clearCacheByDynPluginBindIds(List<Object> dynPluginBindIds) {

        List<Map<String, String>> infos = _formDynPluginCache.formDynamicPluginReader.getClearCacheInfosByDynPluginBindIds(dynPluginBindIds);

        batchClearCache(infos);
    }

    /**
     * Each entry must carry the keys formNumber, interfacetype and client. A null or empty list
     * returns at once.
     */
    public static void batchClearCache(List<Map<String, String>> dynPluginInfos) {

        if(dynPluginInfos == null || dynPluginInfos.size() <= 0) {
            return;
        }

        for(Map<String, String> dynPluginInfo : dynPluginInfos) {

            String formNumber = dynPluginInfo.get("formNumber");
            String interfacetype = dynPluginInfo.get("interfacetype");
            String client = dynPluginInfo.get("client");

            clearCache(formNumber, interfacetype, client);
        }
    }

    /**
     * Clears the reader-side stored metadata before the local entry, so the next local miss does
     * not load the old stored map back.
     */
    private static void clearCache(String formNumber, String interfacetype, String client) {

        _formDynPluginCache.formDynamicPluginReader.clearCache(formNumber, interfacetype, client);

        String key = getKey(formNumber, interfacetype, client);

        getLocalCache(formNumber).remove(key);
    }

    /**
     * Every form in an account shares one cache, named "FormDynamicPlugin" in the region given by
     * the account id; entries differ only by key.
     */
    private static LocalMemoryCache getLocalCache(String formNumber) {

        String region = CacheKeyUtil.getAcctId();

        return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache(region, "FormDynamicPlugin", info);
    }

    /**
     * Joins the parts with "-", so ("f1", "t", "c") becomes "f1-t-c".
     */
    private static String getKey(String formNumber, String interfacetype, String client) {

        return formNumber + "-" + interfacetype + "-" + client;
    }
}
