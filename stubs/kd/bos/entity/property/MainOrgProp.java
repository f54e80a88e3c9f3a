// Stand-in for the platform's MainOrgProp: the main organization field of a bill or basedata; finds the org type's number field and converts ids to the org type's key type.
package kd.bos.entity.property;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;

public class MainOrgProp extends OrgProp {
    public MainOrgProp(String name, String baseEntityId) {
        super(name, baseEntityId);
    }

    /** The number field of the org type (its declared number property, else "number"). */
    public IDataEntityProperty getNumbProp() {
        DynamicObjectType type = getComplexType();
        String key = getNumberProp();
        if (type instanceof BasedataEntityType && ((BasedataEntityType) type).getNumberProperty() != null) {
            key = ((BasedataEntityType) type).getNumberProperty();
        }
        return type == null ? null : type.findProperty(key);
    }

    /** The filters every lookup of the main org by typed text starts from: the business-org filter when one is set. */
    public List<QFilter> buildCoreFilterByString(IDataModel model) {
        List<QFilter> filters = new ArrayList<>();
        if (getBizOrgFilter() != null) {
            filters.add(getBizOrgFilter());
        }
        return filters;
    }

    /** The id converted to the type of the given type's primary key (long, int or text); other values as given. */
    public Object convertPKValueType(DynamicObjectType type, Object value) {
        ISimpleProperty pk = type == null ? null : type.getPrimaryKey();
        if (pk == null || value == null) {
            return value;
        }
        String text = value.toString().trim();
        switch (pk.getDbType()) {
            case Types.BIGINT:
                return value instanceof Long ? value : Long.valueOf(text);
            case Types.INTEGER:
                return value instanceof Integer ? value : Integer.valueOf(text);
            case Types.VARCHAR:
            case Types.CHAR:
                return text;
            default:
                return value;
        }
    }
}
