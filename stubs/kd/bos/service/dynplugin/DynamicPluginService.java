// Stand-in for the platform's DynamicPluginService: the design-time bindings of dynamic plugins and the runtime metadata built from them (default implementation: DynamicPluginServiceImpl, in memory).
package kd.bos.service.dynplugin;

import java.util.List;
import java.util.Map;

public interface DynamicPluginService {
    /** The bindings registered for the form, in registration order. */
    List<DynPlugin> getDynPluginBindings(String formNumber);

    /** Stores json as the form's DynPlugin runtime metadata under key (read back through MetadataService.loadFormRuntimeMeta). */
    void writeFormRuntimeMeta(String formNumber, String key, String json);

    /** Drops the form's DynPlugin runtime metadata under key. */
    void clearFormRuntimeMetaCache(String formNumber, String key);

    /** {formNumber, interfacetype, client} of every binding of the given plugins, without repeats. */
    List<Map<String, String>> getClearCacheInfosByDynPluginIds(List<Object> dynPluginIds);

    /** {formNumber, interfacetype, client} of the given bindings, without repeats. */
    List<Map<String, String>> getClearCacheInfosByDynPluginBindIds(List<Object> dynPluginBindIds);
}
