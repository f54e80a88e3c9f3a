// Stand-in for the platform's PermissionControlType: an entity's permission settings: anonymous access, the permission dimension (for example "DIM_ORG", "DIM_NULL"), the fields holding the dimension value and whether functions are controlled by it.
package kd.bos.entity;

public class PermissionControlType {
    private boolean anonymousUserControl;
    private String dimension;
    private String dataDimensionField;
    private String dataAssistDimensionField;
    private boolean controlFunction;

    public boolean isAnonymousUserControl() {
        return anonymousUserControl;
    }

    public void setAnonymousUserControl(boolean anonymousUserControl) {
        this.anonymousUserControl = anonymousUserControl;
    }

    /** The permission dimension type, or null. */
    public String getDimension() {
        return dimension;
    }

    /** The key of the field holding the dimension value ("org" or "entity.org"), or null. */
    public String getDataDimensionField() {
        return dataDimensionField;
    }

    /** The key of the field holding the assistant dimension value, or null. */
    public String getDataAssistDimensionField() {
        return dataAssistDimensionField;
    }

    /** True when function permissions are checked per dimension value. */
    public boolean isControlFunction() {
        return controlFunction;
    }
}
