// Stand-in for the platform's EntryFilterItemInfo: one filter condition on an entry column (field, compare type id, value or values, how basedata values are shown).
package kd.bos.entity.property.entryfilter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EntryFilterItemInfo implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private String propName;
    private Object value;
    private String compareType;
    private String[] displayProps;
    private String realFieldName;
    private boolean orgProp;

    public EntryFilterItemInfo() {
    }

    /** value is one value (text) or a list of values; compareType is a CompareTypeEnum id. */
    public EntryFilterItemInfo(String propName, Object value, String compareType) {
        this.propName = propName;
        this.value = value;
        this.compareType = compareType;
    }

    public String getPropName() {
        return propName;
    }

    public void setPropName(String propName) {
        this.propName = propName;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getCompareType() {
        return compareType;
    }

    public void setCompareType(String compareType) {
        this.compareType = compareType;
    }

    /** The properties of a basedata value the condition reads (e.g. number, name); null for plain fields. */
    public String[] getDisplayProps() {
        return displayProps;
    }

    public void setDisplayProps(String[] displayProps) {
        this.displayProps = displayProps;
    }

    /** The path of the value the column shows (e.g. "material.name"), when it is not propName itself. */
    public String getRealFieldName() {
        return realFieldName;
    }

    public void setRealFieldName(String realFieldName) {
        this.realFieldName = realFieldName;
    }

    /** True when the column is an organisation shown as text. */
    public boolean isOrgProp() {
        return orgProp;
    }

    public void setOrgProp(boolean orgProp) {
        this.orgProp = orgProp;
    }

    @Override
    public EntryFilterItemInfo clone() throws CloneNotSupportedException {
        EntryFilterItemInfo copy = (EntryFilterItemInfo) super.clone();
        if (value instanceof List) {
            copy.value = new ArrayList<Object>((List<?>) value);
        }
        if (displayProps != null) {
            copy.displayProps = displayProps.clone();
        }
        return copy;
    }
}
