package kd.bos.form.field.events;

import java.util.EventObject;

import kd.sdk.annotation.SdkPublic;

/**
 * Raised after a basedata (or flex) field has read its binding value. A listener can name another
 * display property or edit-search property for the bound record; non-blank choices replace the
 * matching slots of the value sent to the client.
 */
@SdkPublic
public class AfterBindingDataEvent extends EventObject {

    private static final long serialVersionUID = 3160781452361823640L;

    /**
     * The bound value (usually the referenced DynamicObject), as read from the data entity.
     */
    private Object dataEntity;

    private String displayProp;

    private String editSearchProp;

    public AfterBindingDataEvent(Object source, Object dataEntity) {
        super(source);
        this.dataEntity = dataEntity;
    }

    public Object getDataEntity() {
        return dataEntity;
    }

    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    public String getEditSearchProp() {
        return editSearchProp;
    }

    public void setEditSearchProp(String editSearchProp) {
        this.editSearchProp = editSearchProp;
    }
}
