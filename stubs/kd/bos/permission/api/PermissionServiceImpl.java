// Stand-in for the platform's PermissionServiceImpl: answers from the grants registered in it (function items, data rules, field rules); nothing registered means no permission and no rule, and no permitted orgs of a field or field control rules are registered.
package kd.bos.permission.api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.model.PermRes;
import kd.bos.permission.model.PermResult;
import kd.bos.permission.model.perm.req.CheckPermissionReq;
import kd.bos.permission.model.perm.req.field.FieldControlRules2RuleReq;

public class PermissionServiceImpl implements PermissionService {
    /** The permission item of "new". */
    public static final String NEW_PERM_ITEM = "47156aff000000ac";
    /** The permission item of "view", used when a call names none. */
    public static final String VIEW_PERM_ITEM = "47150e89000000ac";

    private static final Set<String> grants = ConcurrentHashMap.newKeySet();
    private static final Map<String, QFilter> dataRules = new ConcurrentHashMap<>();
    private static final Map<String, QFilter> fieldDataRules = new ConcurrentHashMap<>();

    private static String key(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object p : parts) {
            sb.append(p instanceof String ? ((String) p).toLowerCase() : p).append('|');
        }
        return sb.toString();
    }

    /** Grants the permission item on the entity to the user. */
    public static void grant(long userId, String entityNum, String permItemId) {
        grants.add(key(userId, entityNum, permItemId));
    }

    /** Restricts the user's data on the entity to what the filter keeps. */
    public static void setDataRule(long userId, String entityNum, QFilter filter) {
        dataRules.put(key(userId, entityNum), filter);
    }

    /** Restricts what the user may pick in the entity's basedata field (for the permission item). */
    public static void setFieldDataRule(long userId, String entityNum, String fieldKey, String permItemId, QFilter filter) {
        fieldDataRules.put(key(userId, entityNum, fieldKey, permItemId), filter);
    }

    /** Forgets every grant and rule. */
    public static void clear() {
        grants.clear();
        dataRules.clear();
        fieldDataRules.clear();
    }

    @Override
    public PermResult checkPermission(CheckPermissionReq req) {
        return new PermResult(grants.contains(key(req.getUserId(), req.getEntityNum(), req.getPermItemId())));
    }

    @Override
    public boolean hasSpecificPerm(long userId, String appId, String entityNum, String permItemId) {
        return grants.contains(key(userId, entityNum, permItemId));
    }

    @Override
    public boolean hasNewPermission(long userId, String appId, String entityNum) {
        return hasSpecificPerm(userId, appId, entityNum, NEW_PERM_ITEM);
    }

    @Override
    public QFilter getDataPermWithOrg(long userId, String appId, String entityNum, Map<String, Object> params) {
        return dataRules.get(key(userId, entityNum));
    }

    @Override
    public QFilter getDataRuleForBdProp(long userId, String appId, String entityNum, String fieldKey, String permItemId,
            Map<String, Object> params) {
        return fieldDataRules.get(key(userId, entityNum, fieldKey, permItemId == null ? VIEW_PERM_ITEM : permItemId));
    }

    @Override
    public QFilter getDataRuleForBdProp(long userId, String appId, IDataEntityType dataEntityType, String fieldKey,
            String permItemId, List<Long> useOrgIds, Map<String, Object> params) {
        return getDataRuleForBdProp(userId, appId, dataEntityType.getName(), fieldKey, permItemId, params);
    }

    @Override
    public QFilter getDataRuleForBdProp(long userId, String appId, String entityNum, String fieldKey) {
        return getDataRuleForBdProp(userId, appId, entityNum, fieldKey, VIEW_PERM_ITEM, new HashMap<>());
    }

    /** Without a data rule every existing record matches; with one, the selected records must all pass it. */
    @Override
    public boolean matchDataRule(long userId, String appId, String entityNum, String permItemId, QFilter[] filters) {
        List<DynamicObject> rows = ORM.create().find(entityNum, filters);
        if (rows.isEmpty()) {
            return false;
        }
        QFilter rule = dataRules.get(key(userId, entityNum));
        if (rule == null) {
            return true;
        }
        for (DynamicObject row : rows) {
            if (!rule.test(row)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public HasPermOrgResult getAppointFieldPermOrgs(long userId, String appId, String entityNum, String permItemId,
            String fieldName) {
        return new HasPermOrgResult(false, null);
    }

    @Override
    public FieldControlRules getFieldControlRules(long userId, String appId, String entityNum) {
        return null;
    }

    /**
     * A record's org is read from the data dimension field, else from the main org field (a
     * DynamicObject value gives its key). Its rule hides the fields of every rule covering that org
     * (a rule without orgs covers all).
     */
    @Override
    public PermRes<Map<String, FieldControlRule>> fieldControlRules2RuleMap(FieldControlRules2RuleReq req) {
        Map<String, FieldControlRule> result = new HashMap<>();
        if (req.getDataEntities() == null || req.getFieldControlRules() == null) {
            return PermRes.ok(result);
        }
        for (DynamicObject row : req.getDataEntities()) {
            Object org = orgOf(row, req.getDataDimensionField());
            if (org == null) {
                org = orgOf(row, req.getMainOrgField());
            }
            FieldControlRule merged = new FieldControlRule();
            for (FieldControlRule rule : req.getFieldControlRules().getRules()) {
                if (rule.getOrgIds().isEmpty() || (org != null && rule.getOrgIds().contains(toLong(org)))) {
                    merged.getCanNotReadFields().addAll(rule.getCanNotReadFields());
                }
            }
            result.put(String.valueOf(row.getPkValue()), merged);
        }
        return PermRes.ok(result);
    }

    private static Object orgOf(DynamicObject row, String field) {
        if (field == null || field.isEmpty() || !row.containsProperty(field)) {
            return null;
        }
        Object v = row.get(field);
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
    }

    private static Long toLong(Object v) {
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        try {
            return Long.valueOf(v.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
