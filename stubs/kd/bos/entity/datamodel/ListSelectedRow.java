// Stand-in for the platform's ListSelectedRow: one selected list row (primary key, entry key and id, number, name, row index).
package kd.bos.entity.datamodel;

import java.io.Serializable;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class ListSelectedRow implements Serializable {
    private static final long serialVersionUID = 1L;

    private Object primaryKeyValue;
    private String entryEntityKey;
    private Object entryPrimaryKeyValue;
    private String number;
    private String name;
    private int rowKey = -1;
    private boolean entryRow;

    public ListSelectedRow() {
    }

    /** entryRow: whether the row stands for an entry row rather than the bill head. */
    public ListSelectedRow(Object primaryKeyValue, boolean entryRow) {
        this.primaryKeyValue = primaryKeyValue;
        this.entryRow = entryRow;
    }

    @SimplePropertyAttribute
    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    public void setPrimaryKeyValue(Object primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    @SimplePropertyAttribute
    public String getEntryEntityKey() {
        return entryEntityKey;
    }

    public void setEntryEntityKey(String entryEntityKey) {
        this.entryEntityKey = entryEntityKey;
    }

    @SimplePropertyAttribute
    public Object getEntryPrimaryKeyValue() {
        return entryPrimaryKeyValue;
    }

    public void setEntryPrimaryKeyValue(Object entryPrimaryKeyValue) {
        this.entryPrimaryKeyValue = entryPrimaryKeyValue;
    }

    @SimplePropertyAttribute
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @SimplePropertyAttribute
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @SimplePropertyAttribute
    public int getRowKey() {
        return rowKey;
    }

    public void setRowKey(int rowKey) {
        this.rowKey = rowKey;
    }

    @SimplePropertyAttribute
    public boolean isEntryRow() {
        return entryRow;
    }

    public void setEntryRow(boolean entryRow) {
        this.entryRow = entryRow;
    }
}
