package kd.bos.form.field.events;

import java.util.EventObject;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * Raised when the user clicks a tip shown in a field's cell: the row and the id of the tip.
 */
@KSObject
@SdkPublic
public class CellTipsClickEvent extends EventObject {

    private static final long serialVersionUID = -4180960815278413416L;

    private int rowIndex;

    private String tipsId;

    public CellTipsClickEvent(Object source, int rowIndex, String tipsId) {
        super(source);
        this.rowIndex = rowIndex;
        this.tipsId = tipsId;
    }

    @KSMethod
    public int getRowIndex() {
        return rowIndex;
    }

    @KSMethod
    public String getTipsId() {
        return tipsId;
    }
}
