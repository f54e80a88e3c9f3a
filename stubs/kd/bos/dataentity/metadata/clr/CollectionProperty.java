// Stand-in for the platform's CollectionProperty: a reflective list-valued bean property; item class from the annotation or the generic type.
package kd.bos.dataentity.metadata.clr;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Map;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;

public class CollectionProperty extends ClrProperty implements ICollectionProperty {
    private final Class<?> itemClass;

    public CollectionProperty(String name, Method getter, Method setter, Class<?> declaredItemType) {
        super(name, getter, setter);
        this.itemClass = resolveItemClass(declaredItemType, getter.getGenericReturnType());
    }

    private static Class<?> resolveItemClass(Class<?> declared, Type generic) {
        if (declared != null && declared != Object.class && !Collection.class.isAssignableFrom(declared)
                && !Map.class.isAssignableFrom(declared)) {
            return declared;
        }
        if (generic instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) generic).getActualTypeArguments();
            if (args.length == 1 && args[0] instanceof Class) {
                return (Class<?>) args[0];
            }
        }
        return Object.class;
    }

    /** The class of the items (Object when unknown). */
    public Class<?> getItemClass() {
        return itemClass;
    }

    /** Items are annotated objects when their class declares metadata properties; otherwise null. */
    @Override
    public IDataEntityType getItemType() {
        if (OrmUtils.isPlainValueType(itemClass)) {
            return null;
        }
        IDataEntityType t = OrmUtils.getDataEntityType(itemClass);
        return t.getProperties().isEmpty() ? null : t;
    }
}
