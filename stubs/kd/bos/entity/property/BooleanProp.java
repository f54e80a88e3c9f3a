// Stand-in for the platform's BooleanProp: a check-box (true/false) field.
package kd.bos.entity.property;

public class BooleanProp extends FieldProp {
    public BooleanProp(String name) {
        super(name, Boolean.class);
    }

    @Override
    public String getDefaultCompareTypeId() {
        return "67";
    }

    @Override
    public String getFilterControlType() {
        return "checkbox";
    }
}
