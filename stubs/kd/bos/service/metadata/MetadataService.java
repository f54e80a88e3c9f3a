// Stand-in for the platform's MetadataService: loads runtime metadata of forms and entities as JSON text (default implementation: MetadataServiceImpl, an in-memory store).
package kd.bos.service.metadata;

import java.util.List;
import java.util.Map;

public interface MetadataService {
    String loadFormConfig(String formId);

    String getRuntimeMetadataVersion(String formId);

    void removeCache(String formId);

    void rebuildFormRuntimeMeta(String formId);

    String loadFormRuntimeMeta(String formId, int runtimeMetaType, String key);

    String loadEntityRuntimeMeta(String entityNumber, int runtimeMetaType, String key);

    String loadFormPluginScriptMeta(String formId, String key);

    String loadEntityOperationMeta(String entityId, String operationKey);

    List<String> loadEntityAllOperationMeta(String entityId);

    String getEntityNumber(String formNumber);

    String getEntityNumberFromCache(String formId);

    List<Map<String, Object>> getFiledReferencedList(Map<String, Object> metadata, List<Map<String, Object>> fields);

    /** The form's client metadata (the JSON the client renders, {"items": [...]}); null when there is none. */
    String loadClientFormMeta(String formId);

    /** Whether elements of the entity's design metadata other than the item refer to the item's key. */
    boolean isEntityItemReferenced(String entityId, String itemId);
}
