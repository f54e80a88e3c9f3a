/*
 * Event raised before the basic-data selection prepares the user's organizations. It records the
 * field's property, the row and the field's earlier value, and lets a listener supply organization
 * ids through setUserOrgIds.
 */
package kd.bos.form.field.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.field.FieldEdit;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class BeforeF7PrepareUserOrgsEvent extends EventObject {

    private static final long serialVersionUID = -7308968684058464068L;

    private IDataEntityProperty property;

    private Object originalValue;

    private int row;

    private List<Long> userOrgIds;

    /**
     * The property is read from the FieldEdit once, at construction. userOrgIds stays null unless
     * a listener sets it.
     */
    public BeforeF7PrepareUserOrgsEvent(FieldEdit source, int row, Object originalValue) {
        super(source);
        this.property = source.getProperty();
        this.row = row;
        this.originalValue = originalValue;
    }

    public IDataEntityProperty getProperty() {
        return property;
    }

    @KSMethod
    public int getRow() {
        return this.row;
    }

    @KSMethod
    public Object getOriginalValue() {
        return this.originalValue;
    }

    public List<Long> getUserOrgIds() {
        return userOrgIds;
    }

    public void setUserOrgIds(List<Long> userOrgIds) {
        this.userOrgIds = userOrgIds;
    }
}
