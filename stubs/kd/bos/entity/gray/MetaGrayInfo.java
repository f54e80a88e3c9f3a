// Stand-in for the platform's MetaGrayInfo: one gray-upgrade record of a metadata number (its main app id).
package kd.bos.entity.gray;

public class MetaGrayInfo {
    private String mainAppId;

    public String getMainAppId() {
        return mainAppId;
    }

    public void setMainAppId(String mainAppId) {
        this.mainAppId = mainAppId;
    }
}
