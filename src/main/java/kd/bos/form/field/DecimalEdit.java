package kd.bos.form.field;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * Numeric field. In an entry it may be summarised at the grid's floating bottom (its summary type:
 * SummaryType value, 0 none), and it may name a control field (the currency of an amount, the
 * unit of a quantity) that decides how its value is formatted.
 */
@KSObject
@SdkPublic
public class DecimalEdit extends FieldEdit {

    private int summary;

    private String controlPropName;

    @SimplePropertyAttribute
    public int getSummary() {
        return summary;
    }

    public void setSummary(int summary) {
        this.summary = summary;
    }

    /**
     * Key of the field whose value formats this one (currency, unit); null when none.
     */
    @SimplePropertyAttribute
    public String getControlPropName() {
        return controlPropName;
    }

    public void setControlPropName(String controlPropName) {
        this.controlPropName = controlPropName;
    }
}
