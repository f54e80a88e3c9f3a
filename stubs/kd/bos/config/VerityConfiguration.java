// Stand-in for the platform's VerityConfiguration: verification switches read from System properties.
package kd.bos.config;

public class VerityConfiguration {
    public static final String CHECK_TEXT_LENGTH = "bos.verity.checktextlength";

    private VerityConfiguration() {
    }

    /** Whether posted text is checked against the field's length (on unless the property is "false"). */
    public static boolean needCheckTextLength() {
        return Boolean.parseBoolean(System.getProperty(CHECK_TEXT_LENGTH, "true"));
    }
}
