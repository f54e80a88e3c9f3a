// Stand-in for the platform's CtsyApiDispatchServiceImpl: each tenant (code and account) is registered with its own metadata service; the cross-tenant form API ("v2/ctsy/ctform/handle", method "getConfig") answers from that tenant's form config.
package kd.bos.ctsy.api;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.ControlTypes;
import kd.bos.service.metadata.MetadataService;

public class CtsyApiDispatchServiceImpl implements ICtsyApiDispatchService {
    public static final String FORM_HANDLE_PATH = "v2/ctsy/ctform/handle";

    private static final Map<String, MetadataService> TENANTS = new ConcurrentHashMap<>();
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static String key(String tenantCode, String accountId) {
        return tenantCode + "|" + accountId;
    }

    /** Makes the tenant's account reachable, answering from the given metadata service. */
    public static void registerTenant(String tenantCode, String accountId, MetadataService metadataService) {
        TENANTS.put(key(tenantCode, accountId), metadataService);
    }

    @Override
    public Object invokeWebApi(String tenantCode, String accountId, String path, Map<String, Object> params) {
        return handle(tenantCode, accountId, path, params);
    }

    @Override
    @SuppressWarnings("unchecked")
    public String post(String tenantCode, String accountId, String path, String body) {
        try {
            Map<String, Object> params = body == null ? new HashMap<>() : MAPPER.readValue(body, Map.class);
            return MAPPER.writeValueAsString(handle(tenantCode, accountId, path, params));
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("body is not a JSON object: " + body, e);
        }
    }

    /**
     * The reply map: {"data": text} for a handled request, where text is the form's client config
     * (the tenant's form config by its property names, with "formId", the request's "billFormId"
     * and a new "pageId") or a showErrMsg action list; {"message":
     * ...} for an unknown tenant or path.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> handle(String tenantCode, String accountId, String path, Map<String, Object> params) {
        Map<String, Object> reply = new LinkedHashMap<>();
        MetadataService metadata = TENANTS.get(key(tenantCode, accountId));
        if (metadata == null) {
            reply.put("message", "unknown tenant " + tenantCode + " account " + accountId);
            return reply;
        }
        String p = path == null ? "" : (path.startsWith("/") ? path.substring(1) : path);
        if (!FORM_HANDLE_PATH.equals(p)) {
            reply.put("message", "no API at " + path);
            return reply;
        }
        Object inner = params == null ? null : params.get("params");
        Map<String, Object> request = inner instanceof Map ? (Map<String, Object>) inner : new HashMap<>();
        reply.put("data", toJson(getConfig(metadata, request)));
        return reply;
    }

    @SuppressWarnings("unchecked")
    private static Object getConfig(MetadataService metadata, Map<String, Object> request) {
        if (!"getConfig".equals(request.get("method"))) {
            return errorActions("unknown method " + request.get("method"));
        }
        String formId = (String) request.get("formId");
        String configText = formId == null ? null : metadata.loadFormConfig(formId);
        if (configText == null || configText.isEmpty()) {
            return errorActions("form " + formId + " does not exist");
        }
        Object formConfig;
        try {
            formConfig = ControlTypes.fromJsonStringToObj(configText);
        } catch (RuntimeException e) {
            return errorActions("form " + formId + " has an unreadable config");
        }
        // the client config carries the form config's properties by their bean names
        Map<String, Object> config = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(formConfig),
                LinkedHashMap.class);
        config.put("formId", formId);
        if (request.get("billFormId") != null) {
            config.put("billFormId", request.get("billFormId"));
        }
        config.put("pageId", UUID.randomUUID().toString().replace("-", ""));
        return config;
    }

    private static Object errorActions(String message) {
        Map<String, Object> action = new LinkedHashMap<>();
        action.put("a", "showErrMsg");
        action.put("p", Collections.singletonList(Collections.singletonMap("errorMsg", message)));
        return Collections.singletonList(action);
    }

    private static String toJson(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }
}
