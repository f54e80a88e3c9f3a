// Stand-in for the platform's PrivacyCenterTools: the log of users viewing private fields in plain text; nothing here reads it, so it is not kept.
package kd.bos.dataentity.privacy;

import kd.bos.entity.privacy.PlaineyeLogInfo;

public class PrivacyCenterTools {
    public static void writePlaintextLog(PlaineyeLogInfo info) {
    }
}
