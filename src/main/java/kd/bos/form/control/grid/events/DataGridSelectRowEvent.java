/*
 * Reports a row-selection action to listeners, optionally with the row it concerns. Both fields
 * are set only in the constructors, so the event cannot change after creation.
 */
package kd.bos.form.control.grid.events;

import java.util.EventObject;

import kd.bos.form.control.grid.DataGridSelectedRow;
import kd.bos.form.control.grid.RowSelectAct;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
/**
 * description:     列表行选中事件
 */
public class DataGridSelectRowEvent extends EventObject {

    private static final long serialVersionUID = 8879092002290381215L;

    private DataGridSelectedRow selectedRow;

    private RowSelectAct action;

    /**
     * This constructor leaves selectedRow null, so callers of getSelectedRow must handle a missing
     * row.
     */
    public DataGridSelectRowEvent(Object source, RowSelectAct action) {
        super(source);
        this.action = action;
    }

    public DataGridSelectRowEvent(Object source, DataGridSelectedRow selectedRow, RowSelectAct action) {
        super(source);
        this.selectedRow = selectedRow;
        this.action = action;
    }

    public DataGridSelectedRow getSelectedRow() {
        return selectedRow;
    }

    public RowSelectAct getAction() {
        return action;
    }
}
