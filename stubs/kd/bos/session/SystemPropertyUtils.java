// Stand-in for the platform's SystemPropertyUtils: per-tenant properties from an in-memory map, else System properties.
package kd.bos.session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SystemPropertyUtils {
    private static final Map<String, Map<String, String>> tenantProps = new ConcurrentHashMap<>();

    public static void setProptyByTenant(String key, String value, String tenantId) {
        tenantProps.computeIfAbsent(tenantId, t -> new ConcurrentHashMap<>()).put(key, value);
    }

    public static String getProptyByTenant(String key, String tenantId) {
        Map<String, String> props = tenantId == null ? null : tenantProps.get(tenantId);
        String value = props == null ? null : props.get(key);
        return value != null ? value : System.getProperty(key);
    }

    public static boolean getBooleanExt(String tenantId, String key, boolean defaultValue) {
        String value = getProptyByTenant(key, tenantId);
        return value == null || value.trim().isEmpty() ? defaultValue : Boolean.parseBoolean(value.trim());
    }
}
