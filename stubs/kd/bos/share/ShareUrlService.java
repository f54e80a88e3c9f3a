// Stand-in for the platform's ShareUrlService: share links registered by flag.
package kd.bos.share;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ShareUrlService {
    private static final Map<String, ShareInfo> shares = new ConcurrentHashMap<>();

    public static void register(String shareFlag, ShareInfo info) {
        shares.put(shareFlag, info);
    }

    public static ShareInfo getShareInfo(String shareFlag) {
        return shares.get(shareFlag);
    }
}
