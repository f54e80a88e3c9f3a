/*
 * Hands listeners the list of grid columns. The constructor stores the caller's list reference,
 * and getDataGridColumns returns that same object. Adding, removing or editing entries through the
 * getter therefore changes the very list that was passed in.
 */
package kd.bos.form.control.grid.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.form.control.grid.column.DataGridColumn;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * description:     创建列头前触发
 */
@KSObject
@SdkPublic
public class BeforeCreateDataGridColumnsEvent extends EventObject {

    private static final long serialVersionUID = -2015229869457186739L;

    private List<DataGridColumn> dataGridColumns;

    public BeforeCreateDataGridColumnsEvent(Object source, List<DataGridColumn> dataGridColumns) {
        super(source);
        this.dataGridColumns = dataGridColumns;
    }

    public List<DataGridColumn> getDataGridColumns() {
        return dataGridColumns;
    }
}
