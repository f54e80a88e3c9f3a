/*
 * Server side of a QR code control. Its setters push a value, a URL, a status or a valid duration
 * to the client through IClientViewProxy, and getQrCodeUrl passes a client request to the
 * registered QRCodeListener objects, each inside its own trace span.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.qrcode.QRCodeEvent;
import kd.bos.form.control.qrcode.QRCodeListener;
import kd.bos.form.control.qrcode.QRCodeOption;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * 二维码控件
 *
 */
@KSObject
@SdkPublic
public class QRCode extends Control
{
    private static final String SPAN_TYPE_PLUGIN = "plugin";
    /**
     * Listeners run in the order added.
     */
    private final List<QRCodeListener> listeners = new ArrayList<>(1);

    public void addQRCodeListener(QRCodeListener listener)
    {
        listeners.add(listener);
    }

    @KSMethod
    public void setValue(String value)
    {
        // Unlike setValidDuration, this also posts the value back after setting it.
        IClientViewProxy proxy = this.view.getService(IClientViewProxy.class);
        proxy.setFieldProperty(getKey(), "v", value);
        // 发同步请求到控件后台监听器
        proxy.postBack(getKey(), value);
    }

    @KSMethod
    public void setUrl(String url)
    {
        IClientViewProxy proxy = this.view.getService(IClientViewProxy.class);
        proxy.invokeControlMethod(getKey(), "setUrl", url);
    }

    public void setStatus(QRCodeOption option)
    {
        try(EntityTraceSpan span = EntityTracer.create("QRCode", "setStatus")) {
            // The option is tagged on the span before the null check, so a null call is still
            // traced.
            span.addLocaleTag("option", option);
            if(null == option)
            {
                return;
            }
            IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
            Map<String, Object> data = new LinkedHashMap<>(3);
            // getStatus must not return null; the linked map keeps status, name and message in
            // that order for the client.
            data.put("status", option.getStatus().getKey());
            data.put("name", option.getStatus().getName());
            data.put("message", option.getMessage());
            proxy.invokeControlMethod(getKey(), "setStatus", data);
        }
    }

    @KSMethod
    public void getQrCodeUrl(Map<String, Object> params)
    {
        // One event is shared by all listeners; an exception from one listener stops the rest, and
        // its span is still closed by try-with-resources.
        QRCodeEvent event = new QRCodeEvent(this, params);
        for(QRCodeListener listener : listeners)
        {
            try(EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, listener.getClass().getName()+".getQrCodeUrl"))
            {
                listener.getQrCodeUrl(event);
            }
        }
    }

    @KSMethod
    public void setValidDuration(int validDuration)
    {
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        // Stores the int as is, with no range check and no postback.
        proxy.setFieldProperty(getKey(), "vd", validDuration);
    }
}
