// Stand-in for the platform's WaterMarkProxyImpl: answers the watermarks registered per form; text is kept as given.
package kd.bos.mservice.svc.watermark;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.watermark.WaterMark;

public class WaterMarkProxyImpl implements IWaterMarkProxy {
    private static final Map<String, WaterMark> waterMarks = new ConcurrentHashMap<>();

    public static void register(String formId, WaterMark waterMark) {
        waterMarks.put(formId, waterMark);
    }

    @Override
    public WaterMark loadFromCache(String formId) {
        return waterMarks.get(formId);
    }

    @Override
    public WaterMark setWaterMarkText(WaterMark waterMark) {
        return waterMark;
    }
}
