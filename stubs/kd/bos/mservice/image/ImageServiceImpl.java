// Stand-in for the platform's ImageServiceImpl: settings from an in-memory map (empty until filled).
package kd.bos.mservice.image;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImageServiceImpl implements IImageService {
    private static final Map<String, Object> settings = new ConcurrentHashMap<>();

    public static void putSetting(String key, Object value) {
        settings.put(key, value);
    }

    @Override
    public Map<String, Object> getImageSetting() {
        return new HashMap<>(settings);
    }
}
