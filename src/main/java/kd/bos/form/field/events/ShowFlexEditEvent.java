package kd.bos.form.field.events;

import java.util.EventObject;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * Raised before a flex field shows its editing panel for a row, once the row's flex model is
 * built: the row and the key of the basedata field the flex dimensions come from. A listener may
 * cancel the display.
 */
@KSObject
@SdkPublic
public class ShowFlexEditEvent extends EventObject {

    private static final long serialVersionUID = 6650416377285312880L;

    private int rowIndex;

    private String basedataKey;

    private boolean cancel;

    public ShowFlexEditEvent(Object source, int rowIndex, String basedataKey) {
        super(source);
        this.rowIndex = rowIndex;
        this.basedataKey = basedataKey;
    }

    @KSMethod
    public int getRowIndex() {
        return rowIndex;
    }

    @KSMethod
    public String getBasedataKey() {
        return basedataKey;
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
