// Stand-in for the platform's PrivacyDataConstant: constants of privacy (desensitized) data, e.g. the error code of a refused decryption.
package kd.bos.db.privacy;

import kd.bos.exception.ErrorCode;

public class PrivacyDataConstant {
    /** The code a KDException carries when the user may not see a privacy field's plain text. */
    public static final ErrorCode ERRORCODE = new ErrorCode("bos.privacy.noDecryptPermission", "%s");

    private PrivacyDataConstant() {
    }
}
