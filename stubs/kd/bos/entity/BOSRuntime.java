// Stand-in for the platform's BOSRuntime: tells whether a cloud is the platform's own "bos" cloud.
package kd.bos.entity;

public class BOSRuntime {
    public static final String BOS_CLOUD_NUMBER = "bos";

    public static boolean isBOSCloud(String cloudId) {
        if (BOS_CLOUD_NUMBER.equalsIgnoreCase(cloudId)) {
            return true;
        }
        CloudInfo cloud = CloudInfo.getCloudInfo(cloudId);
        return cloud != null && BOS_CLOUD_NUMBER.equalsIgnoreCase(cloud.getNumber());
    }
}
