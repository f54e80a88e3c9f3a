// Stand-in for the platform's AdminDivisionProp: an administrative-division (region) field, holding the division's id.
package kd.bos.entity.property;

public class AdminDivisionProp extends FieldProp {
}
