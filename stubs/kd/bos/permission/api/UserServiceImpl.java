// Stand-in for the platform's UserServiceImpl (permission): no user base types are registered here (an empty map).
package kd.bos.permission.api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserServiceImpl implements IUserService {
    /** Users without a registered type are left out of the map. */
    @Override
    public Map<Long, Integer> getUserBaseTypeByIds(List<Long> userIds) {
        return new HashMap<>();
    }
}
