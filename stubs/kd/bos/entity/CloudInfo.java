// Stand-in for the platform's CloudInfo: clouds held in memory by id; a virtual cloud groups apps without being deployed.
package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CloudInfo {
    private static final Map<String, CloudInfo> clouds = new ConcurrentHashMap<>();

    private String id;
    private String number;
    private boolean virtual;

    public CloudInfo(String id, String number, boolean virtual) {
        this.id = id;
        this.number = number;
        this.virtual = virtual;
    }

    public static void putCloudInfo(CloudInfo cloud) {
        clouds.put(cloud.getId(), cloud);
    }

    public static CloudInfo getCloudInfo(String cloudId) {
        return cloudId == null ? null : clouds.get(cloudId);
    }

    public static boolean isVirtualCloud(String cloudId) {
        CloudInfo cloud = getCloudInfo(cloudId);
        return cloud != null && cloud.isVirtual();
    }

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public boolean isVirtual() {
        return virtual;
    }
}
