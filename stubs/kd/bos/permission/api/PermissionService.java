// Stand-in for the platform's PermissionService: function permission checks, data rules, permitted orgs and field control rules of a user (default implementation: PermissionServiceImpl, answering from registered grants).
package kd.bos.permission.api;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.model.PermRes;
import kd.bos.permission.model.PermResult;
import kd.bos.permission.model.perm.req.CheckPermissionReq;
import kd.bos.permission.model.perm.req.field.FieldControlRules2RuleReq;

public interface PermissionService {
    PermResult checkPermission(CheckPermissionReq req);

    /** Whether the user holds the permission item on the entity. */
    boolean hasSpecificPerm(long userId, String appId, String entityNum, String permItemId);

    /** Whether the user may create records of the entity. */
    boolean hasNewPermission(long userId, String appId, String entityNum);

    /** The user's data permission filter on the entity; null when no rule restricts it. */
    QFilter getDataPermWithOrg(long userId, String appId, String entityNum, Map<String, Object> params);

    /** The user's data rule for the records a basedata field of the entity may pick; null when none. */
    QFilter getDataRuleForBdProp(long userId, String appId, String entityNum, String fieldKey, String permItemId,
            Map<String, Object> params);

    QFilter getDataRuleForBdProp(long userId, String appId, IDataEntityType dataEntityType, String fieldKey,
            String permItemId, List<Long> useOrgIds, Map<String, Object> params);

    QFilter getDataRuleForBdProp(long userId, String appId, String entityNum, String fieldKey);

    /** Whether the records the filters select exist and pass the user's data rule for the item. */
    boolean matchDataRule(long userId, String appId, String entityNum, String permItemId, QFilter[] filters);

    /** The orgs in which the user may pick values of the field. */
    HasPermOrgResult getAppointFieldPermOrgs(long userId, String appId, String entityNum, String permItemId,
            String fieldName);

    /** The user's field control rules on the entity; null when none. */
    FieldControlRules getFieldControlRules(long userId, String appId, String entityNum);

    /** The rule that applies to each record of the request, by the record's primary key text. */
    PermRes<Map<String, FieldControlRule>> fieldControlRules2RuleMap(FieldControlRules2RuleReq req);
}
