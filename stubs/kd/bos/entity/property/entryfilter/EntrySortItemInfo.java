// Stand-in for the platform's EntrySortItemInfo: one sort column of an entry (column, style: 1 ascending, any other non-zero descending).
package kd.bos.entity.property.entryfilter;

import java.io.Serializable;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class EntrySortItemInfo implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private String sortColumnName;
    private int sortStyle;
    private String[] displayProps;
    private String realFieldName;

    public String getSortColumnName() {
        return sortColumnName;
    }

    public void setSortColumnName(String sortColumnName) {
        this.sortColumnName = sortColumnName;
    }

    public int getSortStyle() {
        return sortStyle;
    }

    public void setSortStyle(int sortStyle) {
        this.sortStyle = sortStyle;
    }

    @JsonIgnore
    public boolean isAscending() {
        return sortStyle == 1;
    }

    /** The properties of a basedata value the column sorts by (the first one present is used). */
    public String[] getDisplayProps() {
        return displayProps;
    }

    public void setDisplayProps(String[] displayProps) {
        this.displayProps = displayProps;
    }

    /** The path of the value the column shows (e.g. "material.name"), when it is not the column itself. */
    public String getRealFieldName() {
        return realFieldName;
    }

    public void setRealFieldName(String realFieldName) {
        this.realFieldName = realFieldName;
    }

    @Override
    public EntrySortItemInfo clone() throws CloneNotSupportedException {
        EntrySortItemInfo copy = (EntrySortItemInfo) super.clone();
        if (displayProps != null) {
            copy.displayProps = displayProps.clone();
        }
        return copy;
    }
}
