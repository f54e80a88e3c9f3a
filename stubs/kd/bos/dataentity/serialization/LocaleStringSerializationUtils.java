// Stand-in for the platform's LocaleStringSerializationUtils: JSON reading where nested objects made only of locale keys (zh_CN, en_US...) become LocaleStrings.
package kd.bos.dataentity.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public final class LocaleStringSerializationUtils {
    private LocaleStringSerializationUtils() {
    }

    /** Maps, lists and plain values are read as a tree with locale maps turned into LocaleStrings; beans bind by Jackson. */
    @SuppressWarnings("unchecked")
    public static <T> T fromJsonString(String json, Class<T> type) {
        if (Map.class.isAssignableFrom(type) || List.class.isAssignableFrom(type) || type == Object.class) {
            return (T) convert(SerializationUtils.fromJsonString(json, Object.class), true);
        }
        return SerializationUtils.fromJsonString(json, type);
    }

    private static Object convert(Object value, boolean root) {
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            if (!root && isLocaleMap(map)) {
                LocaleString ls = new LocaleString();
                for (Map.Entry<?, ?> e : map.entrySet()) {
                    ls.setItem(e.getKey().toString(), e.getValue() == null ? null : e.getValue().toString());
                }
                return ls;
            }
            Map<String, Object> result = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : map.entrySet()) {
                result.put(String.valueOf(e.getKey()), convert(e.getValue(), false));
            }
            return result;
        }
        if (value instanceof List) {
            List<Object> result = new ArrayList<>();
            for (Object item : (List<?>) value) {
                result.add(convert(item, false));
            }
            return result;
        }
        return value;
    }

    private static boolean isLocaleMap(Map<?, ?> map) {
        if (map.isEmpty()) {
            return false;
        }
        for (Map.Entry<?, ?> e : map.entrySet()) {
            if (!String.valueOf(e.getKey()).matches("[a-z]{2}_[A-Z]{2}")
                    || (e.getValue() != null && !(e.getValue() instanceof String))) {
                return false;
            }
        }
        return true;
    }
}
