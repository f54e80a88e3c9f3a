// Stand-in for the platform's ExchangeRateProp: an exchange-rate field, shown with at least the digits its row value carries.
package kd.bos.entity.property;

import java.math.BigDecimal;

import kd.bos.entity.datamodel.IDataModel;

public class ExchangeRateProp extends DecimalProp {
    /**
     * The scale to show the rate of this row with: the field's scale, widened to the digits of the
     * row's current rate so no digit of a stored rate is cut off.
     */
    public int getEnsureScale(IDataModel model, Object dataEntity) {
        int ensure = getScale();
        Object value = dataEntity == null ? null : getValueFast(dataEntity);
        if (value instanceof BigDecimal) {
            int digits = ((BigDecimal) value).stripTrailingZeros().scale();
            ensure = Math.max(ensure, digits);
        }
        return ensure;
    }
}
