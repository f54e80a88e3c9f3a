// Stand-in for the platform's UserConfigQuery: reads a user's personal setting by key from the in-memory store UserConfigWriter fills.
package kd.bos.userconfig;

import kd.bos.entity.userconfig.UserConfig;

public class UserConfigQuery {
    /** The stored config; without one, a config of that key and user with a null id and no setting. */
    public UserConfig getUserConfig(String key, long userId) {
        UserConfig stored = UserConfigWriter.stored(key, userId);
        if (stored != null) {
            return stored;
        }
        UserConfig empty = new UserConfig();
        empty.setKey(key);
        empty.setUserId(userId);
        return empty;
    }
}
