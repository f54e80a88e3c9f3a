// Stand-in for the platform's MetadataServiceImpl: an in-memory store answering from what the put* methods registered (ids are matched case-insensitively).
package kd.bos.service.metadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.serialization.SerializationUtils;

public class MetadataServiceImpl implements MetadataService {
    private final Map<String, String> formConfigs = new ConcurrentHashMap<>();
    private final Map<String, String> versions = new ConcurrentHashMap<>();
    private final Map<String, String> formRuntimeMetas = new ConcurrentHashMap<>();
    private final Map<String, String> entityRuntimeMetas = new ConcurrentHashMap<>();
    private final Map<String, String> pluginScripts = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> operations = new ConcurrentHashMap<>();
    private final Map<String, String> entityNumbers = new ConcurrentHashMap<>();
    private final Map<String, String> clientFormMetas = new ConcurrentHashMap<>();
    private final Map<String, String> entityDesignMetas = new ConcurrentHashMap<>();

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

    public void putEntityRuntimeMeta(String entityNumber, int runtimeMetaType, String key, String meta) {
        entityRuntimeMetas.put(key(entityNumber, runtimeMetaType, key), meta);
    }

    public void putFormPluginScriptMeta(String formId, String key, String script) {
        pluginScripts.put(id(formId) + "|" + key, script);
    }

    public void putEntityOperationMeta(String entityId, String operationKey, String meta) {
        operations.computeIfAbsent(id(entityId), k -> new LinkedHashMap<>()).put(id(operationKey), meta);
    }

    public void putEntityNumber(String formNumber, String entityNumber) {
        entityNumbers.put(id(formNumber), entityNumber);
    }

    public void putClientFormMeta(String formId, String meta) {
        clientFormMetas.put(id(formId), meta);
    }

    /** Registers the entity's design metadata: JSON of elements (maps) with "Id" and "Key". */
    public void putEntityDesignMeta(String entityId, String meta) {
        entityDesignMetas.put(id(entityId), meta);
    }

    public String loadClientFormMeta(String formId) {
        return clientFormMetas.get(id(formId));
    }

    /** False when no design metadata was registered for the entity or it has no element with the item's id. */
    @SuppressWarnings("unchecked")
    public boolean isEntityItemReferenced(String entityId, String itemId) {
        String json = entityDesignMetas.get(id(entityId));
        if (json == null) {
            return false;
        }
        Map<String, Object> metadata = SerializationUtils.fromJsonString(json, Map.class);
        Map<?, ?> item = findElement(metadata, itemId);
        if (item == null) {
            return false;
        }
        Map<String, Object> field = new LinkedHashMap<>();
        field.put("id", itemId);
        field.put("key", item.get("Key"));
        return !getFiledReferencedList(metadata, Collections.singletonList(field)).isEmpty();
    }

    private static Map<?, ?> findElement(Object node, String elementId) {
        if (node instanceof List) {
            for (Object item : (List<?>) node) {
                Map<?, ?> found = findElement(item, elementId);
                if (found != null) {
                    return found;
                }
            }
        } else if (node instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) node;
            if (elementId != null && elementId.equals(map.get("Id"))) {
                return map;
            }
            for (Object v : map.values()) {
                Map<?, ?> found = findElement(v, elementId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
        return entityRuntimeMetas.get(key(entityNumber, runtimeMetaType, key));
    }

    public String loadFormPluginScriptMeta(String formId, String key) {
        return pluginScripts.get(id(formId) + "|" + key);
    }

    public String loadEntityOperationMeta(String entityId, String operationKey) {
        Map<String, String> ops = operations.get(id(entityId));
        return ops == null ? null : ops.get(id(operationKey));
    }

    public List<String> loadEntityAllOperationMeta(String entityId) {
        Map<String, String> ops = operations.get(id(entityId));
        return ops == null ? new ArrayList<>() : new ArrayList<>(ops.values());
    }

    public String getEntityNumber(String formNumber) {
        return entityNumbers.get(id(formNumber));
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
