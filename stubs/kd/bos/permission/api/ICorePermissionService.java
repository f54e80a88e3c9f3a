// Stand-in for the platform's ICorePermissionService: data permission of a user and the dimension objects (orgs) the user may use (default implementation: CorePermissionServiceImpl).
package kd.bos.permission.api;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.req.GetDimObjDocReq;

public interface ICorePermissionService {
    /** The user's data permission filter on the entity; null when no rule restricts it. */
    QFilter getDataPermWithOrg(long userId, String appId, String entityNum, Map<String, Object> params);

    /** The org records of the request's view that the current user holds the item in, filtered, sorted and paged. */
    DynamicObjectCollection getDimObjDoc(GetDimObjDocReq req);
}
