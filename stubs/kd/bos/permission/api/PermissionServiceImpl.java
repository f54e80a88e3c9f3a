// Stand-in for the platform's PermissionServiceImpl: answers from the grants (user, form, item) registered in it.
package kd.bos.permission.api;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.permission.model.PermResult;
import kd.bos.permission.model.perm.req.CheckPermissionReq;

public class PermissionServiceImpl implements PermissionService {
    private static final Set<String> grants = ConcurrentHashMap.newKeySet();

    private static String key(long userId, String entityNum, String permItemId) {
        return userId + "|" + entityNum + "|" + permItemId;
    }

    public static void grant(long userId, String entityNum, String permItemId) {
        grants.add(key(userId, entityNum, permItemId));
    }

    @Override
    public PermResult checkPermission(CheckPermissionReq req) {
        return new PermResult(grants.contains(key(req.getUserId(), req.getEntityNum(), req.getPermItemId())));
    }
}
