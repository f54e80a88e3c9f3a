// Stand-in for the platform's AttachmentServiceImpl: no settings (an empty map).
package kd.bos.mservice.attachment;

import java.util.HashMap;
import java.util.Map;

public class AttachmentServiceImpl implements IAttachmentService {
    @Override
    public Map<String, Object> getAttSetting() {
        return new HashMap<>();
    }
}
