// Stand-in for the platform's ImageServiceImpl: no settings (an empty map).
package kd.bos.mservice.image;

import java.util.HashMap;
import java.util.Map;

public class ImageServiceImpl implements IImageService {
    @Override
    public Map<String, Object> getImageSetting() {
        return new HashMap<>();
    }
}
