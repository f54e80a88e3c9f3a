/*
 * A status to show on a QR code control, with the message shown under it.
 */
package kd.bos.form.control.qrcode;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class QRCodeOption {

    private final QRCodeStatus status;
    private final String message;

    public QRCodeOption(QRCodeStatus status, String message) {
        this.status = status;
        this.message = message;
    }

    public QRCodeStatus getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
