package kd.bos.form.field.events;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * Raised before a basedata field opens the quick-add form. A listener may change the show
 * parameter, clear it or cancel; the form opens only when neither happened.
 */
@KSObject
@SdkPublic
public class BeforeQuickAddNewEvent extends EventObject {

    private static final long serialVersionUID = -3571870553400227744L;

    private FormShowParameter showParameter;

    private boolean cancel;

    public BeforeQuickAddNewEvent(Object source, FormShowParameter showParameter) {
        super(source);
        this.showParameter = showParameter;
    }

    @KSMethod
    public FormShowParameter getShowParameter() {
        return showParameter;
    }

    @KSMethod
    public void setShowParameter(FormShowParameter showParameter) {
        this.showParameter = showParameter;
    }

    @KSMethod
    public boolean isCancel() {
        return cancel;
    }

    @KSMethod
    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
