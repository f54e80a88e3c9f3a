// Stand-in for the platform's UserConfigWriter: writes users' personal settings into an in-memory store by key and user (read by UserConfigQuery).
package kd.bos.userconfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.entity.userconfig.UserConfig;

public class UserConfigWriter {
    /** "userId|key" -> stored config. */
    private static final Map<String, UserConfig> CONFIGS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_ID = new AtomicLong(1L);

    /**
     * Stores a copy of the config under its key and user (replacing the stored one, whose id it
     * keeps) and sets the id on the config; false with the reason in errorMessage when the key is
     * blank.
     */
    public boolean saveUserConfig(UserConfig userConfig, StringBuilder errorMessage) {
        if (userConfig.getKey() == null || userConfig.getKey().trim().isEmpty()) {
            errorMessage.append("user config key is empty");
            return false;
        }
        String k = key(userConfig.getKey(), userConfig.getUserId());
        UserConfig old = CONFIGS.get(k);
        Long id = old != null ? old.getId() : Long.valueOf(NEXT_ID.getAndIncrement());
        CONFIGS.put(k, copy(userConfig, id));
        userConfig.setId(id);
        return true;
    }

    /** Removes the user's config of the key; false when there was none. */
    public boolean deleteUserConfig(String key, long userId) {
        return CONFIGS.remove(key(key, userId)) != null;
    }

    /** A copy of the stored config, or null. */
    static UserConfig stored(String key, long userId) {
        UserConfig stored = CONFIGS.get(key(key, userId));
        return stored == null ? null : copy(stored, stored.getId());
    }

    private static String key(String key, long userId) {
        return userId + "|" + key;
    }

    private static UserConfig copy(UserConfig config, Long id) {
        UserConfig c = new UserConfig();
        c.setId(id);
        c.setKey(config.getKey());
        c.setUserId(config.getUserId());
        c.setSetting(config.getSetting());
        return c;
    }
}
