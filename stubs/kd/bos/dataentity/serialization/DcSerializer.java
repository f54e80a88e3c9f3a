// Stand-in for the platform's DcSerializer: turns annotated objects into a tree of maps/lists tagged with "_Type_" and back, driven by a DcBinder.
package kd.bos.dataentity.serialization;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ISupportInitialize;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.ClrProperty;
import kd.bos.dataentity.metadata.clr.CollectionProperty;
import kd.bos.dataentity.utils.OrmUtils;

public abstract class DcSerializer {
    public static final String TYPE_KEY = "_Type_";

    protected final DcBinder binder;
    private boolean isLocaleValueFull;

    protected DcSerializer(DcBinder binder) {
        this.binder = binder;
    }

    protected DcSerializer(Collection<IDataEntityType> types) {
        this(new DcBinder(types));
    }

    /** On: LocaleStrings are written as locale maps; off: as the current locale's text. */
    public void setIsLocaleValueFull(boolean isLocaleValueFull) {
        this.isLocaleValueFull = isLocaleValueFull;
    }

    public abstract String serializeToString(Object entity, Object base);

    public abstract Object deserializeFromString(String text, Object entity);

    // ---- object -> tree

    /** The entity as a tagged map; with a base, only values that differ from it are written. */
    protected Map<String, Object> toTree(Object entity, Object base) {
        IDataEntityType dt = binder.getDataEntityType(entity);
        if (base != null && base.getClass() != entity.getClass()) {
            base = null;
        }
        Map<String, Object> tree = new LinkedHashMap<>();
        tree.put(TYPE_KEY, binder.bindToName(dt));
        for (IDataEntityProperty p : dt.getProperties()) {
            Object value = p.getValue(entity);
            Object baseValue = base == null ? null : p.getValue(base);
            if (value == null) {
                continue;
            }
            if (p instanceof IComplexProperty) {
                tree.put(p.getName(), toTree(value, baseValue));
            } else if (p instanceof ICollectionProperty) {
                Collection<?> items = asCollection(value);
                if (!items.isEmpty() && !(base != null && Objects.equals(value, baseValue))) {
                    List<Object> list = new ArrayList<>(items.size());
                    for (Object item : items) {
                        list.add(isEntity(item) ? toTree(item, null) : valueToTree(item));
                    }
                    tree.put(p.getName(), list);
                }
            } else {
                boolean skip = base == null ? p instanceof ISimpleProperty && ((ISimpleProperty) p).isDefaultValue(value)
                        : Objects.equals(value, baseValue);
                if (!skip) {
                    tree.put(p.getName(), valueToTree(value));
                }
            }
        }
        binder.writeCustomJsonProperties(tree, entity, base);
        return tree;
    }

    private static boolean isEntity(Object item) {
        return item instanceof DynamicObject || (item != null && !OrmUtils.isPlainValueType(item.getClass())
                && !OrmUtils.getDataEntityType(item.getClass()).getProperties().isEmpty());
    }

    private static Collection<?> asCollection(Object value) {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
            return list;
        }
        return Collections.singletonList(value);
    }

    /** A plain value for the tree: locale strings, enums, dates, maps and lists are converted. */
    protected Object valueToTree(Object value) {
        if (value instanceof LocaleString) {
            LocaleString ls = (LocaleString) value;
            return isLocaleValueFull ? new LinkedHashMap<String, Object>(ls) : ls.getLocaleValue();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(e.getKey()), e.getValue() == null ? null : valueToTree(e.getValue()));
            }
            return map;
        }
        if (value instanceof Collection || (value.getClass().isArray() && !(value instanceof byte[]))) {
            List<Object> list = new ArrayList<>();
            for (Object item : asCollection(value)) {
                list.add(item == null ? null : isEntity(item) ? toTree(item, null) : valueToTree(item));
            }
            return list;
        }
        return value;
    }

    // ---- tree -> object

    /** Builds (or fills entity with) the object a tagged map describes; expected is used when the tag is unknown. */
    protected Object fromTree(Map<String, Object> tree, Object entity, IDataEntityType expected) {
        IDataEntityType dt;
        if (entity != null) {
            dt = binder.getDataEntityType(entity);
        } else {
            Object tag = tree.get(TYPE_KEY);
            dt = tag == null ? null : binder.tryBindToType(tag.toString(), Collections.<String, String>emptyMap());
            if (dt == null) {
                dt = expected;
            }
            if (dt == null) {
                throw new IllegalArgumentException("unknown type: " + tag);
            }
            entity = dt.createInstance();
        }
        // an object that supports initialisation is read inside its beginInit ... endInit block
        if (entity instanceof ISupportInitialize) {
            ((ISupportInitialize) entity).beginInit();
        }
        for (Map.Entry<String, Object> entry : tree.entrySet()) {
            if (TYPE_KEY.equals(entry.getKey())) {
                continue;
            }
            IDataEntityProperty p = dt.getProperties().get(entry.getKey());
            Object value = entry.getValue();
            if (p == null) {
                binder.readCustomJsonProperty(entry, entity);
            } else if (p instanceof IComplexProperty) {
                readComplex((IComplexProperty) p, value, entity);
            } else if (p instanceof ICollectionProperty) {
                readCollection((ICollectionProperty) p, value, entity);
            } else if (p instanceof ISimpleProperty) {
                binder.bindJSONReadAction(p.getPropertyType(), defaultAction).apply((ISimpleProperty) p, value, entity);
            }
        }
        if (entity instanceof ISupportInitialize) {
            ((ISupportInitialize) entity).endInit();
        }
        return entity;
    }

    @SuppressWarnings("unchecked")
    private void readComplex(IComplexProperty p, Object value, Object entity) {
        if (!(value instanceof Map)) {
            if (value == null && !isReadOnly(p)) {
                p.setValue(entity, null);
            }
            return;
        }
        Object current = p.getValue(entity);
        if (isReadOnly(p)) {
            if (current != null) {
                fromTree((Map<String, Object>) value, current, null);
            }
        } else {
            p.setValue(entity, fromTree((Map<String, Object>) value, null, p.getComplexType()));
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void readCollection(ICollectionProperty p, Object value, Object entity) {
        IDataEntityType itemType = p.getItemType();
        Class<?> itemClass = p instanceof CollectionProperty ? ((CollectionProperty) p).getItemClass() : Object.class;
        List<Object> items = new ArrayList<>();
        if (value != null) {
            for (Object item : asCollection(value)) {
                if (item instanceof Map && (itemType != null || ((Map) item).containsKey(TYPE_KEY))) {
                    items.add(fromTree((Map<String, Object>) item, null, itemType));
                } else {
                    items.add(convert(item, itemClass));
                }
            }
        }
        Object current = p.getValue(entity);
        if (current instanceof Collection && (isReadOnly(p) || !(p instanceof ClrProperty))) {
            ((Collection) current).clear();
            ((Collection) current).addAll(items);
        } else if (!isReadOnly(p)) {
            p.setValue(entity, convert(items, p.getPropertyType()));
        }
    }

    private static boolean isReadOnly(IDataEntityProperty p) {
        return p instanceof ClrProperty && ((ClrProperty) p).isReadOnly();
    }

    /** Assigns the converted value; a read-only map or collection property is filled in place. */
    private final ISetJsonValueAction defaultAction = new ISetJsonValueAction() {
        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public void apply(ISimpleProperty sp, Object jValue, Object obj) {
            Object value = convert(jValue, sp.getPropertyType());
            if (isReadOnly(sp)) {
                Object current = sp.getValue(obj);
                if (current instanceof Map && value instanceof Map) {
                    ((Map) current).putAll((Map) value);
                } else if (current instanceof Collection && value instanceof Collection) {
                    ((Collection) current).addAll((Collection) value);
                }
            } else if (value != null || !sp.getPropertyType().isPrimitive()) {
                sp.setValue(obj, value);
            }
        }
    };

    /** Converts a tree value (text, number, boolean, map, list) to the given type. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected Object convert(Object value, Class<?> type) {
        if (value == null) {
            return null;
        }
        if (LocaleString.class.isAssignableFrom(type)) {
            if (value instanceof LocaleString) {
                return value;
            }
            LocaleString ls = new LocaleString();
            ls.setResourceProvider(binder.getResourceProvider());
            if (value instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    ls.setItem(String.valueOf(e.getKey()), e.getValue() == null ? null : e.getValue().toString());
                }
            } else {
                ls.setLocaleValue(value.toString());
            }
            return ls;
        }
        if (type == Object.class || type.isInstance(value)) {
            return value;
        }
        if (type == String.class) {
            return value.toString();
        }
        if (Collection.class.isAssignableFrom(type) && value instanceof Collection) {
            Collection c;
            if (type.isInterface() || java.lang.reflect.Modifier.isAbstract(type.getModifiers())) {
                c = Set.class.isAssignableFrom(type) ? new LinkedHashSet() : new ArrayList();
            } else {
                c = (Collection) TypesContainer.createInstance(type);
            }
            c.addAll((Collection) value);
            return c;
        }
        if (type.isArray() && value instanceof Collection) {
            Collection<?> src = (Collection<?>) value;
            Object array = Array.newInstance(type.getComponentType(), src.size());
            int i = 0;
            for (Object item : src) {
                Array.set(array, i++, convert(item, type.getComponentType()));
            }
            return array;
        }
        if (type.isEnum() && value instanceof String) {
            for (Object constant : type.getEnumConstants()) {
                if (((Enum<?>) constant).name().equalsIgnoreCase((String) value)) {
                    return constant;
                }
            }
        }
        if (value instanceof String && ((String) value).isEmpty() && type != Character.class) {
            return null;
        }
        return TypeUtils.castToJavaBean(value, type);
    }

    /** A JSON-parsed value as plain LinkedHashMaps and ArrayLists. */
    protected static Object toPlain(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(e.getKey()), toPlain(e.getValue()));
            }
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                list.add(toPlain(item));
            }
            return list;
        }
        return value;
    }
}
