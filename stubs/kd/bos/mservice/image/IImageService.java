// Stand-in for the platform's IImageService: the image settings sent to the client.
package kd.bos.mservice.image;

import java.util.Map;

public interface IImageService {
    Map<String, Object> getImageSetting();
}
