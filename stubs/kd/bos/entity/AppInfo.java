// Stand-in for the platform's AppInfo: one business app (id, number, cloud, all-user flag).
package kd.bos.entity;

public class AppInfo {
    private String id;
    private String number;
    private String cloudId;
    private boolean allUserApp;

    public AppInfo() {
    }

    public AppInfo(String id, String number, String cloudId) {
        this.id = id;
        this.number = number;
        this.cloudId = cloudId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public boolean isAllUserApp() {
        return allUserApp;
    }

    public void setAllUserApp(boolean allUserApp) {
        this.allUserApp = allUserApp;
    }
}
