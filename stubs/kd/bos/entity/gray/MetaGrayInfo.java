// Stand-in for the platform's MetaGrayInfo: one gray-upgrade record of a metadata number (its number, main app id and the app group it is grayed in).
package kd.bos.entity.gray;

public class MetaGrayInfo {
    private String number;
    private String mainAppId;
    private String appGroup;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getMainAppId() {
        return mainAppId;
    }

    public String getAppGroup() {
        return appGroup;
    }

    public void setAppGroup(String appGroup) {
        this.appGroup = appGroup;
    }
}
