// Stand-in for the platform's IUserService (permission): facts about users (UserServiceImpl has none registered).
package kd.bos.permission.api;

import java.util.List;
import java.util.Map;

public interface IUserService {
    /** The base type of each user that has one (e.g. 200 for an outside user), by user id. */
    Map<Long, Integer> getUserBaseTypeByIds(List<Long> userIds);
}
