// Stand-in for the platform's IOrgService: org views and org settings (default implementation: OrgServiceImpl, over the ORM stand-in).
package kd.bos.org.api;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.org.model.BizViewQueryParam;

public interface IOrgService {
    /** The org view records the parameter selects, by primary key, in store order. */
    Map<Object, DynamicObject> getView(BizViewQueryParam param);

    /** The order-by text org lists are sorted with; null when none is set. */
    String getOrgSortFields();
}
