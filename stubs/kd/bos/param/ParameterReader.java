// Stand-in for the platform's ParameterReader: system, bill and public parameters from in-memory stores.
package kd.bos.param;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ParameterReader {
    private static final Map<String, Map<String, Object>> systemParams = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, Object>> billParams = new ConcurrentHashMap<>();
    private static final Map<String, Object> publicParams = new ConcurrentHashMap<>();

    private static String systemKey(String appId, String viewType, Long orgId, Long actBookId) {
        return appId + "|" + viewType + "|" + orgId + "|" + actBookId;
    }

    public static void registerSystemParameter(String appId, String viewType, Long orgId, Long actBookId,
            Map<String, Object> params) {
        systemParams.put(systemKey(appId, viewType, orgId, actBookId), params);
    }

    public static void registerBillParameter(String formId, Map<String, Object> params) {
        billParams.put(formId, params);
    }

    public static void putPublicParameter(String key, Object value) {
        publicParams.put(key, value);
    }

    public static Map<String, Object> loadSystemParameterFromCache(Object route, String appId, String viewType,
            Long orgId, Long actBookId) {
        return copy(systemParams.get(systemKey(appId, viewType, orgId, actBookId)));
    }

    public static Map<String, Object> loadBillParameterObjectFromCache(String formId) {
        return copy(billParams.get(formId));
    }

    public static Map<String, Object> loadPublicParameterFromCache() {
        return new HashMap<>(publicParams);
    }

    private static Map<String, Object> copy(Map<String, Object> params) {
        return params == null ? new HashMap<>() : new HashMap<>(params);
    }
}
