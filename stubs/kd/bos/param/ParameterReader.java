// Stand-in for the platform's ParameterReader: bill parameters from an in-memory store the host fills; no system, public, custom or user option parameters are registered (empty maps, null).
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
    private static final Map<String, Map<String, Object>> billParams = new ConcurrentHashMap<>();

    public static void registerBillParameter(String formId, Map<String, Object> params) {
        billParams.put(formId, params);
    }

    public static Map<String, Object> loadSystemParameterFromCache(Object route, String appId, String viewType,
            Long orgId, Long actBookId) {
        return new HashMap<>();
    }

    /** Empty: no system parameters are registered for any app, view type, org and account book. */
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

    /** Null: no user's option parameters are registered. */
    public static DynamicObject getUserOptionParameter(long userId, String formId, String templateId,
            UserParaType type, String entryId) {
        return null;
    }

    public static Map<String, Object> loadPublicParameterFromCache() {
        return new HashMap<>();
    }

    /** Empty: no custom parameters are registered. */
    public static Map<String, Object> loadCustomParameterFromCache(CustomParam customParam) {
        return new HashMap<>();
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
