// Stand-in for the platform's QtyProp: a quantity field formatted by its unit.
package kd.bos.entity.property;

public class QtyProp extends DecimalProp {
}
