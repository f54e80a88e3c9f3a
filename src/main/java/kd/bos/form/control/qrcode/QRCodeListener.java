/*
 * Callback interface with one method, which receives a QRCodeEvent.
 */
package kd.bos.form.control.qrcode;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface QRCodeListener {

    public void getQrCodeUrl(QRCodeEvent event);

}
