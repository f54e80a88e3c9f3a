// Stand-in for the platform's ShareUrlService: share links by flag; none are registered here (null).
package kd.bos.share;

public class ShareUrlService {
    public static ShareInfo getShareInfo(String shareFlag) {
        return null;
    }
}
