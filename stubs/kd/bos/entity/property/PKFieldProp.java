// Stand-in for the platform's PKFieldProp: the primary-key field of an entity.
package kd.bos.entity.property;

public class PKFieldProp extends FieldProp {
    public PKFieldProp() {
        setPrimaryKey(true);
    }

    public PKFieldProp(String name, Class<?> propertyType) {
        super(name, propertyType);
        setPrimaryKey(true);
    }

    @Override
    public String getDefaultCompareTypeId() {
        return "67";
    }
}
