// Stand-in for the platform's IWaterMarkProxy: watermark settings per form and their text.
package kd.bos.mservice.svc.watermark;

import kd.bos.form.watermark.WaterMark;

public interface IWaterMarkProxy {
    WaterMark loadFromCache(String formId);

    WaterMark setWaterMarkText(WaterMark waterMark);
}
