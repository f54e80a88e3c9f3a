// Stand-in for the platform's PrivacyCenterUtils: the privacy rules of entity fields (which are masked, by what strategy, who may decrypt them); none are registered here, so no field is masked and values are shown as they are.
package kd.bos.dataentity.privacy;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class PrivacyCenterUtils {
    /** Values are shown as they are. */
    public static final String PLAINTEXT = "PLAINTEXT";
    /** Values are masked, and a user allowed to decrypt may click to see the plain text. */
    public static final String CLICKVIEW = "CLICKVIEW";
    /** Values are masked. */
    public static final String MASK = "MASK";

    private static final IPrivacyCenterService SERVICE = () -> () -> false;

    public static IPrivacyCenterService getService() {
        return SERVICE;
    }

    /** False: no masking rule is registered for any field. */
    public static boolean isDesensitizeField(IDataEntityProperty property, String lang, String scene, DynamicObject data) {
        return false;
    }

    /** PLAINTEXT: no strategy is registered for any field. */
    public static String getDesensitizeStrategy(IDataEntityProperty property, String scene, DynamicObject data) {
        return PLAINTEXT;
    }

    /** The value as given: no field is masked. */
    public static Object getDesensitizeValue(IDataEntityProperty property, String lang, String scene, DynamicObject data,
            Object value) {
        return value;
    }

    /** Refuses nothing: no field is masked, so there is nothing to decrypt. */
    public static void checkDecryptPermission(IDataEntityProperty property, String scene, String terminal, DynamicObject data) {
    }
}
