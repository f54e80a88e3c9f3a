// Stand-in for the platform's MetadataServiceImpl: an in-memory store answering from what the put* methods registered (ids are matched case-insensitively); no entity runtime metadata, plugin scripts, operations, entity numbers or design metadata are registered (null, empty, false).
package kd.bos.service.metadata;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MetadataServiceImpl implements MetadataService {
    private final Map<String, String> formConfigs = new ConcurrentHashMap<>();
    private final Map<String, String> versions = new ConcurrentHashMap<>();
    private final Map<String, String> formRuntimeMetas = new ConcurrentHashMap<>();
    private final Map<String, String> clientFormMetas = new ConcurrentHashMap<>();

    private static String id(String s) {
        return String.valueOf(s).toLowerCase();
    }

    private static String key(String id, int type, String key) {
        return id(id) + "|" + type + "|" + key;
    }

    /** Registers a form's config text and the runtime version it was built from. */
    public void putFormConfig(String formId, String config, String version) {
        formConfigs.put(id(formId), config);
        versions.put(id(formId), version);
    }

    public void putFormRuntimeMeta(String formId, int runtimeMetaType, String key, String meta) {
        formRuntimeMetas.put(key(formId, runtimeMetaType, key), meta);
    }

    public void removeFormRuntimeMeta(String formId, int runtimeMetaType, String key) {
        formRuntimeMetas.remove(key(formId, runtimeMetaType, key));
    }

    public void putClientFormMeta(String formId, String meta) {
        clientFormMetas.put(id(formId), meta);
    }

    public String loadClientFormMeta(String formId) {
        return clientFormMetas.get(id(formId));
    }

    /** False: no design metadata is registered for any entity. */
    public boolean isEntityItemReferenced(String entityId, String itemId) {
        return false;
    }

    public String loadFormConfig(String formId) {
        return formConfigs.get(id(formId));
    }

    /** The version registered with the form's config; "" when none was given. */
    public String getRuntimeMetadataVersion(String formId) {
        String v = versions.get(id(formId));
        return v == null ? "" : v;
    }

    /** The store holds the metadata itself and caches nothing, so there is nothing to drop. */
    public void removeCache(String formId) {
    }

    /** Runtime metadata is registered directly; there is no design metadata to rebuild it from. */
    public void rebuildFormRuntimeMeta(String formId) {
    }

    public String loadFormRuntimeMeta(String formId, int runtimeMetaType, String key) {
        return formRuntimeMetas.get(key(formId, runtimeMetaType, key));
    }

    public String loadEntityRuntimeMeta(String entityNumber, int runtimeMetaType, String key) {
        return null;
    }

    public String loadFormPluginScriptMeta(String formId, String key) {
        return null;
    }

    public String loadEntityOperationMeta(String entityId, String operationKey) {
        return null;
    }

    public List<String> loadEntityAllOperationMeta(String entityId) {
        return new ArrayList<>();
    }

    public String getEntityNumber(String formNumber) {
        return null;
    }

    public String getEntityNumberFromCache(String formId) {
        return getEntityNumber(formId);
    }

    /**
     * For each field ({"id", "key"}), the metadata elements (maps with an "Id") other than the field
     * itself that hold the field's key as one of their text values: {"id", "key", "refId", "refKey"}.
     */
    public List<Map<String, Object>> getFiledReferencedList(Map<String, Object> metadata, List<Map<String, Object>> fields) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> field : fields) {
            collectReferences(metadata, field, result);
        }
        return result;
    }

    private static void collectReferences(Object node, Map<String, Object> field, List<Map<String, Object>> out) {
        if (node instanceof List) {
            for (Object item : (List<?>) node) {
                collectReferences(item, field, out);
            }
        } else if (node instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) node;
            Object elementId = map.get("Id");
            boolean self = elementId != null && elementId.equals(field.get("id"));
            for (Map.Entry<?, ?> e : map.entrySet()) {
                Object v = e.getValue();
                if (!self && elementId != null && !"Id".equals(e.getKey()) && v instanceof String
                        && v.equals(field.get("key"))) {
                    Map<String, Object> ref = new LinkedHashMap<>();
                    ref.put("id", field.get("id"));
                    ref.put("key", field.get("key"));
                    ref.put("refId", elementId);
                    ref.put("refKey", map.get("Key"));
                    out.add(ref);
                    break;
                }
            }
            for (Object v : map.values()) {
                collectReferences(v, field, out);
            }
        }
    }
}
