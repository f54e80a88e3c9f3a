/*
 * Builds, for one form, interface type and client, the map from event method to dynamic plugins,
 * and stores it as JSON runtime metadata under the key "interfacetype-client". It reads the stored
 * metadata first. On a miss it takes a distributed lock for the account and key, reads again, and
 * then loads the design-time plugins through FormDynamicPluginDesignReader. It groups those
 * plugins by event method and writes the JSON back. An empty result is stored as "{}", so later
 * reads return an empty map instead of rebuilding. clearCache and the lookups of clear-cache info
 * pass straight through to DynamicPluginService.
 */
package kd.bos.form.dynplugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dlock.DLock;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.ServiceFactory;
import kd.bos.service.dynplugin.DynPlugin;
import kd.bos.service.dynplugin.DynamicPluginService;
import kd.bos.service.metadata.MetadataService;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class FormDynamicPluginReader {

    private static final Log log = LogFactory.getLog(FormDynamicPluginReader.class);
    private FormDynamicPluginDesignReader formDynamicPluginDesignReader = new FormDynamicPluginDesignReader();
    private DynamicPluginService dynamicPluginService = ServiceFactory.getService(DynamicPluginService.class);
    private MetadataService metadataService = ServiceFactory.getService(MetadataService.class);

    private static final String TYPE_NAME = "FormDynamicPluginCache";

    public Map<String, List<DynPlugin>> getDynamicPluginMap(String formNumber, String interfacetype, String client) {

        try (EntityTraceSpan span = EntityTracer.create(TYPE_NAME, "getDynamicPluginMap")) {

            if(span.isRealtime()) {
                span.addTag("formNumber", formNumber);
                span.addTag("interfacetype", interfacetype);
                span.addTag("client", client);
            }

            Map<String, List<DynPlugin>> firstReadDynamicPluginMap = getDynamicPluginMapByRuntimeMeta(formNumber, interfacetype, client);

            if(firstReadDynamicPluginMap != null) {

                if(span.isRealtime()) {
                    span.addLocaleTag("firstReadDynamicPluginMap", firstReadDynamicPluginMap);
                }

                return firstReadDynamicPluginMap;
            }

            String key = getKey(formNumber, interfacetype, client);

            // A ConcurrentHashMap rejects null keys, so every plugin's event method must be
            // non-null when grouping.
            Map<String, List<DynPlugin>> dynamicPluginMap = new ConcurrentHashMap<>(10);

            // The lock name holds the account id and the full three-part key, so builds for
            // different accounts or forms do not block each other.
            DLock lock = DLock.create("FormDynamicPluginReader_getDynamicPlugin_" + RequestContext.get().getAccountId() + "_" + key).fastMode();

            try {
                if(lock.tryLock()) {

                    // Second read after taking the lock: another holder may have written the
                    // metadata between the first read and now.
                    Map<String, List<DynPlugin>> twoReadDynamicPluginMap = getDynamicPluginMapByRuntimeMeta(formNumber, interfacetype, client);

                    if(twoReadDynamicPluginMap != null) {

                        if(span.isRealtime()) {
                            span.addLocaleTag("twoReadDynamicPluginMap", twoReadDynamicPluginMap);
                        }

                        return twoReadDynamicPluginMap;
                    }

                    List<DynPlugin> dynamicPlugins = formDynamicPluginDesignReader.getDynamicPlugins(formNumber, interfacetype, "", client);

                    if(CollectionUtils.isEmpty(dynamicPlugins)) {

                        // Stores an empty JSON object, the same "{}" that
                        // getDynamicPluginMapByRuntimeMeta treats as "nothing bound".
                        dynamicPluginService.writeFormRuntimeMeta(formNumber, getKey(interfacetype, client), JSON.toJSONString(new Object()));

                        if(span.isRealtime()) {
                            span.addTag("result", "{}");
                        }

                        return new ConcurrentHashMap<>(0);
                    }

                    // Groups plugins by event method and keeps their order in each list. For
                    // example, A(e1), B(e2), C(e1) becomes {e1:[A, C], e2:[B]}.
                    for(DynPlugin dynPlugin : dynamicPlugins) {

                        String eventmethod = dynPlugin.getEventmethod();

                        List<DynPlugin> dynPlugins = dynamicPluginMap.get(eventmethod);

                        if(dynPlugins == null) {
                            dynPlugins = new ArrayList<>();

                            dynamicPluginMap.put(eventmethod, dynPlugins);
                        }

                        dynPlugins.add(dynPlugin);
                    }

                    if(span.isRealtime()) {
                        span.addLocaleTag("result", dynamicPluginMap);
                    }

                    // Persists the grouped map, so later calls take the first-read path and parse
                    // this JSON.
                    dynamicPluginService.writeFormRuntimeMeta(formNumber, getKey(interfacetype, client), JSON.toJSONString(dynamicPluginMap));
                } else {
                    // Blocks until the current holder releases the lock; this branch builds
                    // nothing itself.
                    lock.lock();

                    Map<String, List<DynPlugin>> waitReadDynamicPluginMap = getDynamicPluginMapByRuntimeMeta(formNumber, interfacetype, client);

                    if(waitReadDynamicPluginMap != null) {
                        return waitReadDynamicPluginMap;
                    }
                }
            } finally {
                // Runs on every path, including the early returns above, so the lock is released
                // even when the method returns from inside the try.
                lock.unlock();
            }

            return dynamicPluginMap;
        }
    }

    /**
     * Returns null when nothing is stored (blank), an empty map for the "{}" marker, and otherwise
     * the parsed ConcurrentHashMap. The caller uses null to mean "build it".
     */
    private Map<String, List<DynPlugin>> getDynamicPluginMapByRuntimeMeta(String formNumber, String interfacetype, String client) {

        String dataJson = metadataService.loadFormRuntimeMeta(formNumber, RuntimeMetaType.DynPlugin.getValue(), getKey(interfacetype, client));

        if(StringUtils.isNotBlank(dataJson)) {

            if(dataJson.equals("{}")) {
                return new ConcurrentHashMap<>(0);
            }

            return JSON.parseObject(dataJson, new TypeReference<ConcurrentHashMap<String, List<DynPlugin>>>(){});
        }

        return null;
    }

    public List<Map<String, String>> getClearCacheInfosByDynPluginIds(List<Object> dynPluginIds) {

        return dynamicPluginService.getClearCacheInfosByDynPluginIds(dynPluginIds);
    }

    public List<Map<String, String>> getClearCacheInfosByDynPluginBindIds(List<Object> dynPluginBindIds) {

        return dynamicPluginService.getClearCacheInfosByDynPluginBindIds(dynPluginBindIds);
    }

    /**
     * Clears the stored runtime-metadata cache under the same two-part key that
     * writeFormRuntimeMeta uses.
     */
    public void clearCache(String formNumber, String interfacetype, String client) {

        dynamicPluginService.clearFormRuntimeMetaCache(formNumber, getKey(interfacetype, client));
    }

    /**
     * Two-part key for runtime metadata; the form number is passed to the service separately.
     */
    private String getKey(String interfacetype, String client) {

        return interfacetype + "-" + client;
    }

    /**
     * Three-part key, used only in the distributed lock name.
     */
    private static String getKey(String formNumber, String interfacetype, String client) {

        return formNumber + "-" + interfacetype + "-" + client;
    }
}
