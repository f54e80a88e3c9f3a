// Stand-in for the platform's UserServiceImpl (permission): user base types registered here.
package kd.bos.permission.api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserServiceImpl implements IUserService {
    private static final Map<Long, Integer> BASE_TYPES = new ConcurrentHashMap<>();

    /** Sets the user's base type; null removes it. */
    public static void setUserBaseType(long userId, Integer baseType) {
        if (baseType == null) {
            BASE_TYPES.remove(userId);
        } else {
            BASE_TYPES.put(userId, baseType);
        }
    }

    /** Users without a registered type are left out of the map. */
    @Override
    public Map<Long, Integer> getUserBaseTypeByIds(List<Long> userIds) {
        Map<Long, Integer> result = new HashMap<>();
        for (Long userId : userIds) {
            Integer type = userId == null ? null : BASE_TYPES.get(userId);
            if (type != null) {
                result.put(userId, type);
            }
        }
        return result;
    }
}
