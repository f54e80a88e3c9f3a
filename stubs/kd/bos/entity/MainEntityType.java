// Stand-in for the platform's MainEntityType: the main (head) type of a bill or basedata entity, with its app and permission settings.
package kd.bos.entity;

public class MainEntityType extends EntityType {
    private String appId;
    private PermissionControlType permissionControlType;

    public MainEntityType() {
    }

    public MainEntityType(String name) {
        super(name);
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public PermissionControlType getPermissionControlType() {
        return permissionControlType;
    }

    public void setPermissionControlType(PermissionControlType permissionControlType) {
        this.permissionControlType = permissionControlType;
    }
}
