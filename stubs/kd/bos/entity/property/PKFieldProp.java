// Stand-in for the platform's PKFieldProp: the primary-key field of an entity.
package kd.bos.entity.property;

public class PKFieldProp extends FieldProp {
    @Override
    public String getDefaultCompareTypeId() {
        return "67";
    }
}
