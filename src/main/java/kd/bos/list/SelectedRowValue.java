/*
 * Wraps one filter value of any type in an object with a single value property; it is the element
 * type of SelectedRowCondition's filterValues. The no-argument constructor leaves the value null.
 */
package kd.bos.list;

import java.io.Serializable;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class SelectedRowValue implements Serializable {

    private static final long serialVersionUID = 7491468851632325720L;
    private Object value;

    @SimplePropertyAttribute
    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public SelectedRowValue(Object value) {
        this.value = value;
    }

    public SelectedRowValue() {
    }
}
