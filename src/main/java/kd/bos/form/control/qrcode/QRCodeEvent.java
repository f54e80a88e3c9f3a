/*
 * Passed to QRCodeListener.getQrCodeUrl: the QR code control and the parameters its client sent.
 */
package kd.bos.form.control.qrcode;

import java.util.EventObject;
import java.util.Map;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class QRCodeEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final Map<String, Object> params;

    public QRCodeEvent(Object source, Map<String, Object> params) {
        super(source);
        this.params = params;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
