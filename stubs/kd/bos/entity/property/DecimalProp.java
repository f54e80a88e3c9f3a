// Stand-in for the platform's DecimalProp: a decimal field with its scale, the field that controls its precision (currency or unit) and the field it sums into.
package kd.bos.entity.property;

import java.math.BigDecimal;

import kd.bos.entity.SummaryToField;

public class DecimalProp extends FieldProp {
    private int scale = 10;
    private String controlPropName;
    private SummaryToField summaryToField;

    public DecimalProp() {
        setPropertyType(BigDecimal.class);
    }

    public DecimalProp(String name) {
        super(name, BigDecimal.class);
    }

    /** The digits kept after the decimal point. */
    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    /** The key of the field (currency for amounts, unit for quantities) whose precision applies, or null. */
    public String getControlPropName() {
        return controlPropName;
    }

    /** Where the entry's total of this column is written, or null. */
    public SummaryToField getSummaryToField() {
        return summaryToField;
    }

    public void setSummaryToField(SummaryToField summaryToField) {
        this.summaryToField = summaryToField;
    }

    @Override
    public String getDefaultCompareTypeId() {
        return "67";
    }

    @Override
    public String getFilterControlType() {
        return "number";
    }
}
