// Stand-in for the platform's InteServiceImpl: answers from the user formats and infos registered in it.
package kd.bos.inte.api;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InteServiceImpl implements IInteService {
    private static final Map<Long, Map<String, Object>> formats = new ConcurrentHashMap<>();
    private static final Map<Long, Map<String, Object>> infos = new ConcurrentHashMap<>();
    private static final Map<Long, Map<String, Object>> userFormats = new ConcurrentHashMap<>();

    public static void putUserFormFormat(long userId, Map<String, Object> format) {
        formats.put(userId, format);
    }

    public static void putUserInfo(long userId, Map<String, Object> info) {
        infos.put(userId, info);
    }

    public static void putUserFormat(long userId, Map<String, Object> format) {
        userFormats.put(userId, format);
    }

    @Override
    public Map<String, Object> getUserFormat(long userId) {
        return new HashMap<>(userFormats.getOrDefault(userId, new HashMap<>()));
    }

    @Override
    public Map<String, Object> getUserFormFormat(long userId) {
        return new HashMap<>(formats.getOrDefault(userId, new HashMap<>()));
    }

    @Override
    public Map<String, Object> getUserInfo(long userId) {
        return new HashMap<>(infos.getOrDefault(userId, new HashMap<>()));
    }
}
