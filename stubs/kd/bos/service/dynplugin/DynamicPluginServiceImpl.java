// Stand-in for the platform's DynamicPluginServiceImpl: an in-memory store of the bindings registered with register; runtime metadata goes to the MetadataServiceImpl store.
package kd.bos.service.dynplugin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import kd.bos.entity.RuntimeMetaType;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;
import kd.bos.service.metadata.MetadataServiceImpl;

public class DynamicPluginServiceImpl implements DynamicPluginService {
    private final List<DynPlugin> bindings = new CopyOnWriteArrayList<>();

    /** Adds a binding (design time); forms see it once their cached runtime metadata is cleared. */
    public void register(DynPlugin binding) {
        bindings.add(binding);
    }

    public List<DynPlugin> getDynPluginBindings(String formNumber) {
        List<DynPlugin> result = new ArrayList<>();
        for (DynPlugin b : bindings) {
            if (b.getFormNumber() != null && b.getFormNumber().equalsIgnoreCase(formNumber)) {
                result.add(b);
            }
        }
        return result;
    }

    private static MetadataServiceImpl store() {
        return (MetadataServiceImpl) ServiceFactory.getService(MetadataService.class);
    }

    public void writeFormRuntimeMeta(String formNumber, String key, String json) {
        store().putFormRuntimeMeta(formNumber, RuntimeMetaType.DynPlugin.getValue(), key, json);
    }

    public void clearFormRuntimeMetaCache(String formNumber, String key) {
        store().removeFormRuntimeMeta(formNumber, RuntimeMetaType.DynPlugin.getValue(), key);
    }

    public List<Map<String, String>> getClearCacheInfosByDynPluginIds(List<Object> dynPluginIds) {
        return clearCacheInfos(dynPluginIds, DynPlugin::getId);
    }

    public List<Map<String, String>> getClearCacheInfosByDynPluginBindIds(List<Object> dynPluginBindIds) {
        return clearCacheInfos(dynPluginBindIds, DynPlugin::getBindId);
    }

    private List<Map<String, String>> clearCacheInfos(List<Object> ids, Function<DynPlugin, String> idOf) {
        Set<String> wanted = new HashSet<>();
        for (Object id : ids) {
            wanted.add(String.valueOf(id));
        }
        Set<String> seen = new HashSet<>();
        List<Map<String, String>> infos = new ArrayList<>();
        for (DynPlugin b : bindings) {
            if (wanted.contains(idOf.apply(b)) && seen.add(b.getFormNumber() + "-" + b.getInterfacetype() + "-" + b.getClient())) {
                Map<String, String> info = new LinkedHashMap<>();
                info.put("formNumber", b.getFormNumber());
                info.put("interfacetype", b.getInterfacetype());
                info.put("client", b.getClient());
                infos.add(info);
            }
        }
        return infos;
    }
}
