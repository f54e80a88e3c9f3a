package kd.bos.form.flex;

import kd.bos.entity.flex.FlexEntireData;
import kd.bos.form.field.FlexEdit;

/**
 * The flex data of one entry row of a flex field: the field, the row's whole flex data, the entry
 * and the row index.
 */
public class FlexEditData {

    private FlexEdit flexEdit;

    private FlexEntireData flexEntireData;

    private String entryKey;

    private int rowIndex;

    public FlexEditData(FlexEdit flexEdit, FlexEntireData flexEntireData, String entryKey, int rowIndex) {
        this.flexEdit = flexEdit;
        this.flexEntireData = flexEntireData;
        this.entryKey = entryKey;
        this.rowIndex = rowIndex;
    }

    public FlexEdit getFlexEdit() {
        return flexEdit;
    }

    public FlexEntireData getFlexEntireData() {
        return flexEntireData;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public int getRowIndex() {
        return rowIndex;
    }
}
