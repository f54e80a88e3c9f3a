// Stand-in for the platform's PermissionControlType: an entity's permission settings, here whether anonymous users may open it.
package kd.bos.entity;

public class PermissionControlType {
    private boolean anonymousUserControl;

    public boolean isAnonymousUserControl() {
        return anonymousUserControl;
    }

    public void setAnonymousUserControl(boolean anonymousUserControl) {
        this.anonymousUserControl = anonymousUserControl;
    }
}
