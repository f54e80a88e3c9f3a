package kd.bos.form.field.events;

import kd.sdk.annotation.SdkPublic;

/**
 * Arguments of the check made before the main organization of a bill is changed: a listener may
 * cancel the change and give the message shown instead of the default one.
 */
@SdkPublic
public class BeforeChangeMainOrgEventArgs {

    private boolean cancel;

    private String message;

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
