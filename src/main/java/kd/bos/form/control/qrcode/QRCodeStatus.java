/*
 * Lists QR code states. Each constant pairs a lowercase key with a display name held in a
 * MultiLangEnumBridge. getName loads the localized text on every call, and valueOfKey maps a key
 * string back to its constant.
 */
package kd.bos.form.control.qrcode;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.multilang.MultiLangEnumBridge;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public enum QRCodeStatus {

    Scanned("scanned", new MultiLangEnumBridge("已扫描", "QRCodeStatus_0", "bos-form-metadata")),

    Expired("expired", new MultiLangEnumBridge("已过期", "QRCodeStatus_1", "bos-form-metadata")),

    Loading("loading", new MultiLangEnumBridge("加载中", "QRCodeStatus_2", "bos-form-metadata")),

    Success("success", new MultiLangEnumBridge("加载成功", "QRCodeStatus_3", "bos-form-metadata")),

    Failure("failure", new MultiLangEnumBridge("加载失败", "QRCodeStatus_4", "bos-form-metadata"));

    private final String key;
    private final MultiLangEnumBridge name;

    QRCodeStatus(String key, MultiLangEnumBridge name) {
        this.key = key;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name.loadKDString();
    }

    /**
     * Scans the constants in declaration order and uses a case-sensitive equals, so "Scanned" does
     * not match. A null or unknown key falls through to a KDException with variableNotValid.
     */
    public static QRCodeStatus valueOfKey(String key) {

        for(QRCodeStatus codeStatus : QRCodeStatus.values()) {

            if(codeStatus.getKey().equals(key)) {
                return codeStatus;
            }
        }

        throw new KDException(BosErrorCode.variableNotValid, new Object[]{String.format("Can't convert the %s to QRCodeStatus.", key)});
    }
}
