// Stand-in for the platform's IInteService: a user's format settings and locale info.
package kd.bos.inte.api;

import java.util.Map;

public interface IInteService {
    Map<String, Object> getUserFormFormat(long userId);

    Map<String, Object> getUserInfo(long userId);

    Map<String, Object> getUserFormat(long userId);
}
