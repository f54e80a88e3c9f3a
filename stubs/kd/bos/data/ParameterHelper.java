// Stand-in for the platform's ParameterHelper: list options per user and form, kept in an in-process map and merged over the list config's own options.
package kd.bos.data;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;

public class ParameterHelper {
    private static final Map<String, Map<String, Object>> USER_OPTIONS = new ConcurrentHashMap<>();

    private ParameterHelper() {
    }

    /** Stores the options the user saved for the form's list. */
    public static void putListOptions(long userId, String formId, Map<String, Object> options) {
        USER_OPTIONS.put(userId + "|" + formId, new HashMap<>(options));
    }

    /**
     * The list config's options (a JSON object text, may be blank), overlaid with the user's stored
     * options for the form, then with overrides when given.
     */
    public static Map<String, Object> getListOptions(long userId, String formId, String configOptions,
            Map<String, Object> overrides) {
        Map<String, Object> result = new HashMap<>();
        if (configOptions != null && !configOptions.trim().isEmpty()) {
            result.putAll(JSON.parseObject(configOptions));
        }
        Map<String, Object> stored = USER_OPTIONS.get(userId + "|" + formId);
        if (stored != null) {
            result.putAll(stored);
        }
        if (overrides != null) {
            result.putAll(overrides);
        }
        return result;
    }
}
