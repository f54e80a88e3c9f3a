// Stand-in for the platform's LongProp: a long-integer field.
package kd.bos.entity.property;

public class LongProp extends FieldProp {
    public LongProp(String name) {
        super(name, Long.class);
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
