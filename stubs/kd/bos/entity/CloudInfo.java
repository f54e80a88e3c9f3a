// Stand-in for the platform's CloudInfo: clouds looked up by id (none are held here, so no cloud is found); a virtual cloud groups apps without being deployed.
package kd.bos.entity;

public class CloudInfo {
    private String number;
    private boolean virtual;

    public static CloudInfo getCloudInfo(String cloudId) {
        return null;
    }

    public static boolean isVirtualCloud(String cloudId) {
        CloudInfo cloud = getCloudInfo(cloudId);
        return cloud != null && cloud.isVirtual();
    }

    public String getNumber() {
        return number;
    }

    public boolean isVirtual() {
        return virtual;
    }
}
