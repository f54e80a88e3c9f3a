// Stand-in for the platform's CorePermissionServiceImpl: orgs are the records of "bos_org" in the ORM stand-in; the orgs in which a user holds an item on an entity are registered here, data rules come from PermissionServiceImpl.
package kd.bos.permission.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.org.api.OrgServiceImpl;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.req.GetDimObjDocReq;
import kd.bos.service.ServiceFactory;

public class CorePermissionServiceImpl implements ICorePermissionService {
    public static final String ORG_ENTITY = "bos_org";

    /** user|entity|item -> permitted org ids; the keys in ALL_ORGS hold the item in every org. */
    private static final Map<String, Set<Long>> PERM_ORGS = new ConcurrentHashMap<>();
    private static final Set<String> ALL_ORGS = ConcurrentHashMap.newKeySet();

    private static String key(long userId, String entityNum, String permItemId) {
        return userId + "|" + String.valueOf(entityNum).toLowerCase() + "|" + permItemId;
    }

    /** The orgs in which the user holds the item on the entity; null orgIds: every org. */
    public static void setPermOrgs(long userId, String entityNum, String permItemId, Collection<Long> orgIds) {
        String k = key(userId, entityNum, permItemId);
        if (orgIds == null) {
            ALL_ORGS.add(k);
            PERM_ORGS.remove(k);
        } else {
            ALL_ORGS.remove(k);
            PERM_ORGS.put(k, new LinkedHashSet<>(orgIds));
        }
    }

    public static void clear() {
        PERM_ORGS.clear();
        ALL_ORGS.clear();
    }

    @Override
    public QFilter getDataPermWithOrg(long userId, String appId, String entityNum, Map<String, Object> params) {
        return ServiceFactory.getService(PermissionService.class).getDataPermWithOrg(userId, appId, entityNum, params);
    }

    @Override
    public DynamicObjectCollection getDimObjDoc(GetDimObjDocReq req) {
        long userId = RequestContext.get().getCurrUserId();
        String k = key(userId, req.getEntityNum(), req.getPermItemId());
        List<QFilter> filters = new ArrayList<>();
        filters.add(req.getFilter());
        if (!ALL_ORGS.contains(k)) {
            Set<Long> orgs = PERM_ORGS.get(k);
            filters.add(new QFilter("id", "in", orgs == null ? new ArrayList<Long>() : new ArrayList<>(orgs)));
        }
        Set<Long> viewOrgs = OrgServiceImpl.getViewOrgs(req.getViewNumber());
        if (viewOrgs != null) {
            filters.add(new QFilter("id", "in", new ArrayList<>(viewOrgs)));
        }
        List<DynamicObject> rows = ORM.create().find(ORG_ENTITY, filters.toArray(new QFilter[0]));
        Comparator<DynamicObject> order = orderOf(req.getOrderBy());
        if (order != null) {
            rows.sort(order);
        }
        DynamicObjectCollection result = new DynamicObjectCollection();
        int from = Math.max(req.getStart(), 0);
        int to = req.getLimit() > 0 ? Math.min(rows.size(), from + req.getLimit()) : rows.size();
        for (int i = from; i < to; i++) {
            result.add(rows.get(i));
        }
        return result;
    }

    /** "a desc, b" as a comparator (nulls first); null for a blank order-by. */
    private static Comparator<DynamicObject> orderOf(String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return null;
        }
        Comparator<DynamicObject> result = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            String field = words[0];
            Comparator<DynamicObject> c = (a, b) -> compare(a.get(field), b.get(field));
            if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                c = c.reversed();
            }
            result = result == null ? c : result.thenComparing(c);
        }
        return result;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static int compare(Object a, Object b) {
        if (a instanceof DynamicObject) {
            a = ((DynamicObject) a).getPkValue();
        }
        if (b instanceof DynamicObject) {
            b = ((DynamicObject) b).getPkValue();
        }
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Comparable && a.getClass().isInstance(b)) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }
}
