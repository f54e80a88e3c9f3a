// Stand-in for the platform's AssistantProp: an assistant-data field, limited to one assistant-data group and possibly to the items under another assistant field's value.
package kd.bos.entity.property;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class AssistantProp extends BasedataProp {
    private String asstTypeId;
    private String asstParentId;

    public AssistantProp(String name, String baseEntityId) {
        super(name, baseEntityId);
    }

    /** The id of the assistant-data group the items come from. */
    public String getAsstTypeId() {
        return asstTypeId;
    }

    public void setAsstTypeId(String asstTypeId) {
        this.asstTypeId = asstTypeId;
    }

    /** The control id of the assistant field whose value is this field's parent item, or null. */
    public String getAsstParentId() {
        return asstParentId;
    }

    public void setAsstParentId(String asstParentId) {
        this.asstParentId = asstParentId;
    }

    /** The group field of the assistant-data type, or null when the type has none. */
    public GroupProp geGroupProp() {
        DynamicObjectType type = getComplexType();
        if (type == null) {
            return null;
        }
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof GroupProp) {
                return (GroupProp) p;
            }
        }
        return null;
    }

    /** group = the field's group id (on the type's group field, "group" by default); null without a group id. */
    public QFilter getGroupQFilter() {
        if (StringUtils.isBlank(asstTypeId)) {
            return null;
        }
        GroupProp group = geGroupProp();
        return new QFilter(group == null ? "group" : group.getName(), "=", Long.valueOf(asstTypeId.trim()));
    }
}
