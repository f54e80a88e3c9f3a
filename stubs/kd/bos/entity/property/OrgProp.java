// Stand-in for the platform's OrgProp: an organization field with its org function, picker style, extra list filter and parameters, relations to other org fields and view scheme.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.property.org.OrgRelationItem;
import kd.bos.entity.property.org.OrgViewSchemeProp;
import kd.bos.orm.query.QFilter;

public class OrgProp extends BasedataProp {
    private int f7Style;
    private QFilter bizOrgFilter;
    private final Map<String, Object> showFormCustomParams = new LinkedHashMap<>();
    private final List<OrgRelationItem> orgRelation = new ArrayList<>();
    private OrgViewSchemeProp orgViewScheme;

    public OrgProp() {
    }

    public OrgProp(String name, String baseEntityId) {
        super(name, baseEntityId);
    }

    /** How the org picker opens: 0 list, 1 tree, 2 tree list. */
    public int getF7Style() {
        return f7Style;
    }

    /** The filter that limits the offered orgs to business orgs of the field's function, or null. */
    public QFilter getBizOrgFilter() {
        return bizOrgFilter;
    }

    /** Custom parameters passed to the org picker (filled by the caller). */
    public Map<String, Object> getShowFormCustomParams() {
        return showFormCustomParams;
    }

    /** The relations this field keeps to other org fields (filled by the caller). */
    public List<OrgRelationItem> getOrgRelation() {
        return orgRelation;
    }

    public OrgViewSchemeProp getOrgViewScheme() {
        return orgViewScheme;
    }

    @Override
    public String getFilterControlType() {
        return "org";
    }
}
