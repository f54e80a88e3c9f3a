/*
 * Pairs a field name with the values used to filter selected rows. Each value is wrapped in a
 * SelectedRowValue so the list serializes as property objects, and getValues unwraps them again.
 */
package kd.bos.list;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class SelectedRowCondition implements Serializable {

    private static final long serialVersionUID = 7401034807869923836L;
    private List<SelectedRowValue> filterValues = new ArrayList<>(10);
    private String fieldName;

    /**
     * Wraps each raw value in its original order; null elements become wrappers holding null. A
     * null list throws.
     */
    public SelectedRowCondition(List<Object> filterValues, String fieldName) {
        for (Object filterValue : filterValues) {
            this.filterValues.add(new SelectedRowValue(filterValue));
        }
        this.fieldName = fieldName;
    }

    public SelectedRowCondition() {
    }

    @CollectionPropertyAttribute(collectionItemPropertyType = ArrayList.class)
    public List<SelectedRowValue> getFilterValues() {
        return filterValues;
    }

    /**
     * Stores the given list reference without copying it; a null list here makes getValues throw.
     */
    public void setFilterValues(List<SelectedRowValue> filterValues) {
        this.filterValues = filterValues;
    }

    public List<Object> getValues() {
        // Builds a new list on every call, so changes to the returned list do not affect the
        // condition.
        List<Object> values = new ArrayList<>(10);
        for (SelectedRowValue filterValue : filterValues) {
            values.add(filterValue.getValue());
        }
        return values;
    }

    @SimplePropertyAttribute
    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }
}
