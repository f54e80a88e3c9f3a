package kd.bos.form.field.events;

import java.util.EventObject;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * Raised before a basedata field opens the detail form of the record in a row; a listener may
 * cancel the opening.
 */
@KSObject
@SdkPublic
public class BeforeF7ViewDetailEvent extends EventObject {

    private static final long serialVersionUID = 2757023317434924307L;

    private int rowIndex;

    private Object pkId;

    private boolean cancel;

    public BeforeF7ViewDetailEvent(Object source, int rowIndex, Object pkId) {
        super(source);
        this.rowIndex = rowIndex;
        this.pkId = pkId;
    }

    @KSMethod
    public int getRowIndex() {
        return rowIndex;
    }

    @KSMethod
    public Object getPkId() {
        return pkId;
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
