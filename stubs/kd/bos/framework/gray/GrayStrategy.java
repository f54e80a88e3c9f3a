// Stand-in for the platform's GrayStrategy: which app group (gray deployment) a user is routed to per app, from what was registered here.
package kd.bos.framework.gray;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GrayStrategy {
    /** account|user -> app id -> app group. */
    private static final Map<String, Map<String, String>> USER_APP_GROUPS = new ConcurrentHashMap<>();

    private GrayStrategy() {
    }

    private static String key(String userId, String accountId) {
        return accountId + "|" + userId;
    }

    /** Routes the user of the account to appGroup for the app. */
    public static void setUserAppGroup(String userId, String accountId, String appId, String appGroup) {
        USER_APP_GROUPS.computeIfAbsent(key(userId, accountId), k -> new ConcurrentHashMap<>()).put(appId, appGroup);
    }

    /** The user's app group per app id (a copy; empty when none was set). */
    public static Map<String, String> getUserAppGroup(String userId, String accountId) {
        Map<String, String> groups = USER_APP_GROUPS.get(key(userId, accountId));
        return groups == null ? new HashMap<>() : new HashMap<>(groups);
    }
}
