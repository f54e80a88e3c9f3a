// Stand-in for the platform's PrivacyCenterTools: keeps the log of users viewing private fields in plain text, in memory.
package kd.bos.dataentity.privacy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.entity.privacy.PlaineyeLogInfo;

public class PrivacyCenterTools {
    private static final List<PlaineyeLogInfo> log = Collections.synchronizedList(new ArrayList<>());

    public static void writePlaintextLog(PlaineyeLogInfo info) {
        log.add(info);
    }
}
