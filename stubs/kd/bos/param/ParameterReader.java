// Stand-in for the platform's ParameterReader: system, bill, public, custom and user option parameters from in-memory stores the host fills.
package kd.bos.param;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.param.AppParam;
import kd.bos.entity.param.CustomParam;
import kd.bos.param.constant.UserParaType;

public class ParameterReader {
    private static final Map<String, Map<String, Object>> systemParams = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, Object>> billParams = new ConcurrentHashMap<>();
    private static final Map<String, Object> publicParams = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, Object>> customParams = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, Object>> userOptionParams = new ConcurrentHashMap<>();

    private static String systemKey(String appId, String viewType, Long orgId, Long actBookId) {
        return appId + "|" + viewType + "|" + orgId + "|" + actBookId;
    }

    private static String userOptionKey(long userId, String formId, String templateId, UserParaType type,
            String entryId) {
        return userId + "|" + formId + "|" + templateId + "|" + type + "|" + entryId;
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

    public static void putCustomParameter(String groupNumber, String key, Object value) {
        customParams.computeIfAbsent(groupNumber, k -> new ConcurrentHashMap<>()).put(key, value);
    }

    public static void registerUserOptionParameter(long userId, String formId, String templateId, UserParaType type,
            String entryId, Map<String, Object> params) {
        userOptionParams.put(userOptionKey(userId, formId, templateId, type, entryId), params);
    }

    public static Map<String, Object> loadSystemParameterFromCache(Object route, String appId, String viewType,
            Long orgId, Long actBookId) {
        return copy(systemParams.get(systemKey(appId, viewType, orgId, actBookId)));
    }

    /** The system parameters registered for the app, view type, org and account book of appParam. */
    public static Map<String, Object> loadSystemParameterFromCache(AppParam appParam) {
        return loadSystemParameterFromCache(null, appParam.getAppId(), appParam.getViewType(), appParam.getOrgId(),
                appParam.getActBookId());
    }

    public static Map<String, Object> loadBillParameterObjectFromCache(String formId) {
        return copy(billParams.get(formId));
    }

    /** The bill's parameters as one object with a property per parameter; null when none are registered. */
    public static DynamicObject getBillParameter(String formId) {
        return toObject("billparameter_" + formId, billParams.get(formId));
    }

    /** The user's option parameters of the form's template entry; null when none are registered. */
    public static DynamicObject getUserOptionParameter(long userId, String formId, String templateId,
            UserParaType type, String entryId) {
        return toObject(templateId, userOptionParams.get(userOptionKey(userId, formId, templateId, type, entryId)));
    }

    public static Map<String, Object> loadPublicParameterFromCache() {
        return new HashMap<>(publicParams);
    }

    /** The custom parameters of the group whose keys are searched for (missing ones left out). */
    public static Map<String, Object> loadCustomParameterFromCache(CustomParam customParam) {
        Map<String, Object> result = new HashMap<>();
        Map<String, Object> group = customParams.get(String.valueOf(customParam.getGroupNumber()));
        if (group != null) {
            for (String key : customParam.getSearchKeySet()) {
                if (group.containsKey(key)) {
                    result.put(key, group.get(key));
                }
            }
        }
        return result;
    }

    private static DynamicObject toObject(String typeName, Map<String, Object> params) {
        if (params == null) {
            return null;
        }
        DynamicObjectType type = new DynamicObjectType(typeName);
        for (Map.Entry<String, Object> e : params.entrySet()) {
            type.registerSimpleProperty(e.getKey(), e.getValue() == null ? Object.class : e.getValue().getClass());
        }
        DynamicObject obj = new DynamicObject(type);
        for (Map.Entry<String, Object> e : params.entrySet()) {
            obj.set(e.getKey(), e.getValue());
        }
        return obj;
    }

    private static Map<String, Object> copy(Map<String, Object> params) {
        return params == null ? new HashMap<>() : new HashMap<>(params);
    }
}
