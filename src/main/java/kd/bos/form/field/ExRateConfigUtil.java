package kd.bos.form.field;

/**
 * Reads the exchange-rate settings of the form runtime.
 */
public final class ExRateConfigUtil {

    /**
     * System property that switches exchange-rate precision control on ("true").
     */
    static final String EXRATE_PRECISION_CONTROL = "bos.exrate.precision.control";

    private ExRateConfigUtil() {
    }

    /**
     * Whether exchange rates are shown with at least the digits each row's rate carries (the grid
     * then sends a per-row scale for exchange-rate columns). Off unless the system property is
     * "true".
     */
    public static boolean isEnableExRatePrecisionControl() {
        return Boolean.parseBoolean(System.getProperty(EXRATE_PRECISION_CONTROL));
    }
}
