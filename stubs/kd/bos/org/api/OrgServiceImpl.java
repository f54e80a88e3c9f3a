// Stand-in for the platform's OrgServiceImpl: org views are the records of the entity "bos_org_viewschema" saved in the ORM stand-in (fields "number", "treetype", "isdefault"); the orgs of each view and the org sort fields are set here.
package kd.bos.org.api;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.org.model.BizViewQueryParam;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class OrgServiceImpl implements IOrgService {
    public static final String VIEW_ENTITY = "bos_org_viewschema";

    private static final Map<String, Set<Long>> VIEW_ORGS = new ConcurrentHashMap<>();
    private static volatile String orgSortFields;

    /** Sets the orgs that belong to the view with this number. */
    public static void setViewOrgs(String viewNumber, Collection<Long> orgIds) {
        VIEW_ORGS.put(viewNumber, new LinkedHashSet<>(orgIds));
    }

    /** The orgs of the view; null when none were set for it. */
    public static Set<Long> getViewOrgs(String viewNumber) {
        return viewNumber == null ? null : VIEW_ORGS.get(viewNumber);
    }

    public static void setOrgSortFields(String sortFields) {
        orgSortFields = sortFields;
    }

    public static void clear() {
        VIEW_ORGS.clear();
        orgSortFields = null;
    }

    @Override
    public Map<Object, DynamicObject> getView(BizViewQueryParam param) {
        QFilter defaultFilter = param.isOnlyDefault() ? new QFilter("isdefault", "=", Boolean.TRUE) : null;
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        for (DynamicObject view : ORM.create().find(VIEW_ENTITY, new QFilter[] { param.getCustomFilter(), defaultFilter })) {
            result.put(view.getPkValue(), view);
        }
        return result;
    }

    @Override
    public String getOrgSortFields() {
        return orgSortFields;
    }
}
