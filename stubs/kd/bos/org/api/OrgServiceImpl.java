// Stand-in for the platform's OrgServiceImpl: org views are the records of the entity "bos_org_viewschema" saved in the ORM stand-in (fields "number", "treetype", "isdefault"); no org sort fields are set here (null).
package kd.bos.org.api;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.org.model.BizViewQueryParam;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class OrgServiceImpl implements IOrgService {
    public static final String VIEW_ENTITY = "bos_org_viewschema";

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
        return null;
    }
}
