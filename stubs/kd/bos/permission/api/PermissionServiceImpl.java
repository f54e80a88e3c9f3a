// Stand-in for the platform's permission service: answers from the grants (user, app, form, item) registered in it.
package kd.bos.permission.api;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.permission.model.PermResult;
import kd.bos.permission.model.perm.req.CheckPermissionReq;

public class PermissionServiceImpl implements PermissionService {
    private static final Set<String> grants = ConcurrentHashMap.newKeySet();

    private static String key(long userId, String appId, String entityNum, String permItemId) {
        return userId + "|" + appId + "|" + entityNum + "|" + permItemId;
    }

    public static void grant(long userId, String appId, String entityNum, String permItemId) {
        grants.add(key(userId, appId, entityNum, permItemId));
    }

    public static void revokeAll() {
        grants.clear();
    }

    /** A request without app id matches a grant in any app. */
    @Override
    public PermResult checkPermission(CheckPermissionReq req) {
        if (req.getAppId() != null) {
            return new PermResult(grants.contains(key(req.getUserId(), req.getAppId(), req.getEntityNum(), req.getPermItemId())));
        }
        String prefix = req.getUserId() + "|";
        String suffix = "|" + req.getEntityNum() + "|" + req.getPermItemId();
        for (String g : grants) {
            if (g.startsWith(prefix) && g.endsWith(suffix)) {
                return new PermResult(true);
            }
        }
        return new PermResult(false);
    }
}
