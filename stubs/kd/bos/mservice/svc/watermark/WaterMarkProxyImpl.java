// Stand-in for the platform's WaterMarkProxyImpl: no watermark is registered for any form (null); text is kept as given.
package kd.bos.mservice.svc.watermark;

import kd.bos.form.watermark.WaterMark;

public class WaterMarkProxyImpl implements IWaterMarkProxy {
    @Override
    public WaterMark loadFromCache(String formId) {
        return null;
    }

    @Override
    public WaterMark setWaterMarkText(WaterMark waterMark) {
        return waterMark;
    }
}
