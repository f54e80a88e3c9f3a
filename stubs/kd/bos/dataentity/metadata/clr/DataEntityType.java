// Stand-in for the platform's DataEntityType: the annotated getter/setter properties of a class and its superclasses, found by reflection.
package kd.bos.dataentity.metadata.clr;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DataEntityType implements IDataEntityType {
    private final Class<?> type;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DataEntityType(Class<?> type) {
        this.type = type;
        List<Class<?>> chain = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        Map<String, IDataEntityProperty> byName = new LinkedHashMap<>();
        for (Class<?> c : chain) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getParameterCount() != 0 || m.isBridge() || Modifier.isStatic(m.getModifiers())) {
                    continue;
                }
                IDataEntityProperty p = createProperty(m);
                if (p != null) {
                    ((ClrProperty) p).setParent(this);
                    byName.remove(p.getName());
                    byName.put(p.getName(), p);
                }
            }
        }
        properties.addAll(byName.values());
    }

    private IDataEntityProperty createProperty(Method getter) {
        SimplePropertyAttribute simple = getter.getAnnotation(SimplePropertyAttribute.class);
        ComplexPropertyAttribute complex = getter.getAnnotation(ComplexPropertyAttribute.class);
        CollectionPropertyAttribute coll = getter.getAnnotation(CollectionPropertyAttribute.class);
        if (simple == null && complex == null && coll == null) {
            return null;
        }
        String baseName = getter.getName();
        if (baseName.startsWith("get") && baseName.length() > 3) {
            baseName = baseName.substring(3);
        } else if (baseName.startsWith("is") && baseName.length() > 2) {
            baseName = baseName.substring(2);
        }
        Method setter = findSetter(getter, baseName);
        String annotated = simple != null ? simple.name() : complex != null ? complex.name() : coll.name();
        String name = annotated.isEmpty() ? baseName : annotated;
        if (coll != null) {
            return new CollectionProperty(name, getter, setter, coll.collectionItemPropertyType());
        }
        if (complex != null) {
            return new ComplexProperty(name, getter, setter);
        }
        DefaultValueAttribute def = getter.getAnnotation(DefaultValueAttribute.class);
        return new SimpleProperty(name, getter, setter, simple.isPrimaryKey(), def == null ? null : def.value());
    }

    private Method findSetter(Method getter, String baseName) {
        Class<?> valueType = getter.getReturnType();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals("set" + baseName) && m.getParameterCount() == 1
                        && m.getParameterTypes()[0].isAssignableFrom(valueType) && !m.isBridge()) {
                    return m;
                }
            }
        }
        return null;
    }

    @Override
    public String getName() {
        return type.getSimpleName();
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    /** Bean types stand alone. */
    @Override
    public IDataEntityType getParent() {
        return null;
    }

    @Override
    public Object createInstance() {
        return TypesContainer.createInstance(type);
    }

    @Override
    public String toString() {
        return getName();
    }
}
