package kd.bos.form.field.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * Raised before a basedata field writes the rows selected in its F7 list into the model; the row
 * is -1 for a header field. A listener may cancel the write.
 */
@KSObject
@SdkPublic
public class BeforeBasedataSetValueEvent extends EventObject {

    private static final long serialVersionUID = 8803526741109318377L;

    private ListSelectedRowCollection listSelectedRowCollection;

    private int rowIndex;

    private boolean cancel;

    private boolean appendEntryRow;

    public BeforeBasedataSetValueEvent(Object source, ListSelectedRowCollection listSelectedRowCollection,
            int rowIndex) {
        super(source);
        this.listSelectedRowCollection = listSelectedRowCollection;
        this.rowIndex = rowIndex;
    }

    @KSMethod
    public ListSelectedRowCollection getListSelectedRowCollection() {
        return listSelectedRowCollection;
    }

    @KSMethod
    public int getRowIndex() {
        return rowIndex;
    }

    @KSMethod
    public boolean isCancel() {
        return cancel;
    }

    @KSMethod
    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    /**
     * For an entry field given several rows: true inserts the new rows right after the current
     * row; false (the default) fills from the current row on and adds only the missing rows at
     * the end.
     */
    @KSMethod
    public boolean isAppendEntryRow() {
        return appendEntryRow;
    }

    @KSMethod
    public void setAppendEntryRow(boolean appendEntryRow) {
        this.appendEntryRow = appendEntryRow;
    }
}
