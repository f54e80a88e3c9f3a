// Stand-in for the platform's CorePermissionServiceImpl: no orgs in which a user holds an item on an entity are registered here, so the user may use no org; data rules come from PermissionServiceImpl.
package kd.bos.permission.api;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.req.GetDimObjDocReq;
import kd.bos.service.ServiceFactory;

public class CorePermissionServiceImpl implements ICorePermissionService {
    @Override
    public QFilter getDataPermWithOrg(long userId, String appId, String entityNum, Map<String, Object> params) {
        return ServiceFactory.getService(PermissionService.class).getDataPermWithOrg(userId, appId, entityNum, params);
    }

    @Override
    public DynamicObjectCollection getDimObjDoc(GetDimObjDocReq req) {
        return new DynamicObjectCollection();
    }
}
