// Stand-in for the platform's IntegerProp: an integer field.
package kd.bos.entity.property;

public class IntegerProp extends FieldProp {
    @Override
    public String getDefaultCompareTypeId() {
        return "67";
    }

    @Override
    public String getFilterControlType() {
        return "number";
    }
}
