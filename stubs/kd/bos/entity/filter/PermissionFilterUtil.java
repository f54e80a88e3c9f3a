// Stand-in for the platform's PermissionFilterUtil: the approved-data filter of an entity and the main-organisation filter a user's permitted orgs give.
package kd.bos.entity.filter;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.property.IBasedataField;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;

public class PermissionFilterUtil {
    /** Status value of approved (audited) records. */
    public static final String APPROVED = "C";

    private PermissionFilterUtil() {
    }

    /**
     * "status = C" for an entity with a status property, "billstatus = C" for one with a bill
     * status; null for a null type or one with neither.
     */
    public static QFilter getApprovedFilter(IDataEntityType type) {
        if (type == null) {
            return null;
        }
        for (String name : new String[] { "status", "billstatus" }) {
            if (type.getProperties().get(name) != null) {
                return new QFilter(name, "=", APPROVED);
            }
        }
        return null;
    }

    /**
     * Limits a main-organisation field of the entity to the orgs the current user holds the
     * permission item in ("id in (...)"); null when the user holds it in every org.
     */
    public static QFilter getMainOrgFilter(IBasedataField mainOrgProp, String entityNum, String appId,
            Map<String, Object> customParams, String orgFunc, long useOrgId, String permItemId) {
        PermissionService service = ServiceFactory.getService(PermissionService.class);
        HasPermOrgResult result = service.getAppointFieldPermOrgs(RequestContext.get().getCurrUserId(), appId,
                entityNum, permItemId, mainOrgProp.getName());
        if (result == null || result.hasAllOrgPerm()) {
            return null;
        }
        return new QFilter("id", "in", result.getHasPermOrgs());
    }
}
