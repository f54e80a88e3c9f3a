// Stand-in for the platform's CurrencyProp: a currency field (its record carries the currency's sign and precisions).
package kd.bos.entity.property;

public class CurrencyProp extends BasedataProp {
}
