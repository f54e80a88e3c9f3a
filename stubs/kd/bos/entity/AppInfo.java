// Stand-in for the platform's AppInfo: one business app (id, number, cloud, all-user flag).
package kd.bos.entity;

public class AppInfo {
    private final String id;
    private final String number;
    private final String cloudId;
    private boolean allUserApp;

    public AppInfo(String id, String number, String cloudId) {
        this.id = id;
        this.number = number;
        this.cloudId = cloudId;
    }

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getCloudId() {
        return cloudId;
    }

    public boolean isAllUserApp() {
        return allUserApp;
    }
}
