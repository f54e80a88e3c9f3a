// Stand-in for the platform's NumberPrecision: a computed total with the number of decimals it is shown with.
package kd.bos.entity.list;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberPrecision {
    private final BigDecimal value;
    private final int scale;

    /** A negative scale keeps the value as computed. */
    public NumberPrecision(BigDecimal value, int scale) {
        this.value = value;
        this.scale = scale;
    }

    /** The value rounded half up to the scale. */
    public BigDecimal getResult() {
        if (value == null || scale < 0) {
            return value;
        }
        return value.setScale(scale, RoundingMode.HALF_UP);
    }
}
