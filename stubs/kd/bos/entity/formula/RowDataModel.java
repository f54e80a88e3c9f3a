// Stand-in for the platform's RowDataModel: reads field values for expressions from one row (a head object or an entry row), reaching up to the row's parents for fields the row lacks.
package kd.bos.entity.formula;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;

public class RowDataModel {
    private final String entityName;
    private final IDataEntityType entityType;
    private DynamicObject rowContext;

    /** entityName: the entity the rows belong to; entityType: the form's entity type (may be null). */
    public RowDataModel(String entityName, IDataEntityType entityType) {
        this.entityName = entityName;
        this.entityType = entityType;
    }

    public void setRowContext(DynamicObject rowContext) {
        this.rowContext = rowContext;
    }

    /** True when the row or one of its parents has the field. */
    public boolean containsProperty(String name) {
        return owner(name) != null;
    }

    /**
     * The value of a field, or of a dotted path into basedata ("org.name"). The field is read from
     * the row, or from the nearest parent that has it; a field found nowhere fails.
     */
    public Object getValue(String name) {
        String[] parts = name.split("\\.");
        DynamicObject owner = owner(parts[0]);
        if (owner == null) {
            throw new IllegalArgumentException("no field " + parts[0] + " on the rows of " + entityName
                    + (entityType == null ? "" : " (" + entityType.getName() + ")"));
        }
        Object value = owner;
        for (String part : parts) {
            if (!(value instanceof DynamicObject)) {
                return null;
            }
            value = ((DynamicObject) value).get(part);
        }
        return value;
    }

    private DynamicObject owner(String name) {
        DynamicObject o = rowContext;
        while (o != null) {
            if (o.containsProperty(name)) {
                return o;
            }
            o = o.getParent() instanceof DynamicObject ? (DynamicObject) o.getParent() : null;
        }
        return null;
    }
}
