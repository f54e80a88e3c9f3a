// Stand-in for the platform's IAttachmentService: the attachment settings sent to the client.
package kd.bos.mservice.attachment;

import java.util.Map;

public interface IAttachmentService {
    Map<String, Object> getAttSetting();
}
