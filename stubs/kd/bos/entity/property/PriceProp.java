// Stand-in for the platform's PriceProp: a unit-price field formatted by its currency's price precision.
package kd.bos.entity.property;

public class PriceProp extends AmountProp {
}
