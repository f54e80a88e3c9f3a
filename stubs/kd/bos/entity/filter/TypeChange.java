// Stand-in for the platform's TypeChange: converts primary keys that arrive as text to the type of an entity's primary key.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;

public class TypeChange {
    private TypeChange() {
    }

    /**
     * Each key as a Long for a long primary key, an Integer for an int one, and as text otherwise;
     * nulls and blank keys are dropped.
     */
    public static List<Object> getRealPkList(IDataEntityType type, List<?> pkIds) {
        ISimpleProperty pk = type == null ? null : type.getPrimaryKey();
        Class<?> pkType = pk == null ? null : pk.getPropertyType();
        List<Object> result = new ArrayList<>();
        for (Object id : pkIds) {
            if (id == null || id.toString().trim().isEmpty()) {
                continue;
            }
            String text = id.toString().trim();
            if (pkType == Long.class || pkType == long.class) {
                result.add(Long.valueOf(text));
            } else if (pkType == Integer.class || pkType == int.class) {
                result.add(Integer.valueOf(text));
            } else if (pkType == String.class) {
                result.add(text);
            } else {
                result.add(id);
            }
        }
        return result;
    }
}
