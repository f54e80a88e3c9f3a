// Stand-in for the platform's ShareInfo: what a share link opens.
package kd.bos.share;

public class ShareInfo {
    private final String pkId;

    public ShareInfo(String pkId) {
        this.pkId = pkId;
    }

    public String getPkId() {
        return pkId;
    }
}
