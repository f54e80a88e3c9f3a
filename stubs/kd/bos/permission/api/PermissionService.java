// Stand-in for the platform's PermissionService: permission checks.
package kd.bos.permission.api;

import kd.bos.permission.model.PermResult;
import kd.bos.permission.model.perm.req.CheckPermissionReq;

public interface PermissionService {
    PermResult checkPermission(CheckPermissionReq req);
}
