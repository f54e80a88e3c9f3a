/*
 * Holds the switches that one set-row-data call on an entry grid reads, each with a default and a
 * plain getter and setter. Nothing here validates or links the values, so maxRowSize may be zero
 * or negative and the flags can be set in any combination.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class EntryGridSetRowDataConfig {

    /**
     * 是否支持F7Name
     */
    private boolean supportName = true;

    /**
     * Defaults to false, like addRowDisabled and updateView, while supportName,
     * forcePropertyChange and supportBeforeF7Filter start true.
     */
    private boolean disabled = false;

    private boolean addRowDisabled = false;

    private boolean forcePropertyChange = true;

    private boolean updateView = false;

    private boolean supportBeforeF7Filter = true;


    /**
     * Defaults to 1000 rows; the setter stores any int unchanged.
     */
    private int maxRowSize = 1000;

    private boolean supportByRowSetFilter = false;


    /**
     * Starts empty with room for ten keys; the getter hands out this same list, so edits through
     * it change the config.
     */
    private List<String> byRowSetFilterFields = new ArrayList<>(10);

    private boolean supportLockCellSetRowData = false;

    /**
     * Has no add method; callers fill it through the list the getter returns or replace it with
     * the setter.
     */
    private List<String> supportLockCellSetRowDataFields = new ArrayList<>(10);

    /**
     * Off by default, like supportByRowSetFilter and supportLockCellSetRowData.
     */
    private boolean selectFirstOnMultiMatch = false;


    public boolean isForcePropertyChange() {
        return forcePropertyChange;
    }

    public void setForcePropertyChange(boolean forcePropertyChange) {
        this.forcePropertyChange = forcePropertyChange;
    }

    public boolean isSupportName() {
        return supportName;
    }

    public void setSupportName(boolean supportName) {
        this.supportName = supportName;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isAddRowDisabled() {
        return addRowDisabled;
    }

    public void setAddRowDisabled(boolean addRowDisabled) {
        this.addRowDisabled = addRowDisabled;
    }

    public boolean isUpdateView() {
        return updateView;
    }

    public void setUpdateView(boolean updateView) {
        this.updateView = updateView;
    }

    public int getMaxRowSize() {
        return maxRowSize;
    }

    public void setMaxRowSize(int maxRowSize) {
        this.maxRowSize = maxRowSize;
    }

    public boolean isSupportBeforeF7Filter() {
        return supportBeforeF7Filter;
    }

    public void setSupportBeforeF7Filter(boolean supportBeforeF7Filter) {
        this.supportBeforeF7Filter = supportBeforeF7Filter;
    }

    public boolean isSupportByRowSetFilter() {
        return supportByRowSetFilter;
    }

    public void setSupportByRowSetFilter(boolean supportByRowSetFilter) {
        this.supportByRowSetFilter = supportByRowSetFilter;
    }

    public List<String> getByRowSetFilterFields() {
        return byRowSetFilterFields;
    }

    /**
     * Replaces the list reference, so later addByRowSetFilterFields calls append to the caller's
     * list, which must then be non-null and mutable.
     */
    public void setByRowSetFilterFields(List<String> byRowSetFilterFields) {
        this.byRowSetFilterFields = byRowSetFilterFields;
    }

    /**
     * Duplicates and null keys are appended as given, with no check.
     */
    public void addByRowSetFilterFields(String fieldKey) {
        this.byRowSetFilterFields.add(fieldKey);
    }


    public boolean isSupportLockCellSetRowData() {
        return supportLockCellSetRowData;
    }

    public void setSupportLockCellSetRowData(boolean supportLockCellSetRowData) {
        this.supportLockCellSetRowData = supportLockCellSetRowData;
    }

    public List<String> getSupportLockCellSetRowDataFields() {
        return supportLockCellSetRowDataFields;
    }

    public void setSupportLockCellSetRowDataFields(List<String> supportLockCellSetRowDataFields) {
        this.supportLockCellSetRowDataFields = supportLockCellSetRowDataFields;
    }

    public boolean isSelectFirstOnMultiMatch() {
        return selectFirstOnMultiMatch;
    }

    public void setSelectFirstOnMultiMatch(boolean selectFirstOnMultiMatch) {
        this.selectFirstOnMultiMatch = selectFirstOnMultiMatch;
    }
}
