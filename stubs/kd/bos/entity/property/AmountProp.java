// Stand-in for the platform's AmountProp: an amount field formatted by its currency.
package kd.bos.entity.property;

public class AmountProp extends DecimalProp {
}
