// Stand-in for the platform's AttachmentServiceImpl: settings from an in-memory map (empty until filled).
package kd.bos.mservice.attachment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AttachmentServiceImpl implements IAttachmentService {
    private static final Map<String, Object> settings = new ConcurrentHashMap<>();

    public static void putSetting(String key, Object value) {
        settings.put(key, value);
    }

    @Override
    public Map<String, Object> getAttSetting() {
        return new HashMap<>(settings);
    }
}
