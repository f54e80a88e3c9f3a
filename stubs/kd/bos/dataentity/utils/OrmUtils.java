// Stand-in for the platform's OrmUtils: builds and caches the entity type of an annotated class by reflection.
package kd.bos.dataentity.utils;

import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityType;

public final class OrmUtils {
    private static final Map<Class<?>, IDataEntityType> types = new ConcurrentHashMap<>();

    private OrmUtils() {
    }

    public static IDataEntityType getDataEntityType(Class<?> type) {
        return types.computeIfAbsent(type, DataEntityType::new);
    }

    /** Values written as they are (not as annotated objects): primitives, text, numbers, dates, enums, maps, lists. */
    public static boolean isPlainValueType(Class<?> c) {
        return c.isPrimitive() || c == Object.class || CharSequence.class.isAssignableFrom(c)
                || Number.class.isAssignableFrom(c) || c == Boolean.class || c == Character.class
                || Date.class.isAssignableFrom(c) || c.isEnum() || Map.class.isAssignableFrom(c)
                || Collection.class.isAssignableFrom(c) || c.isArray();
    }
}
