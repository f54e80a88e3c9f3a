// Stand-in for the platform's CurrencyFormatObject: how amounts show: the number settings plus the currency symbol, currency number and fraction digits.
package kd.bos.entity.format;

public class CurrencyFormatObject extends NumberFormatObject {
    private static final long serialVersionUID = 1L;

    private String currencySymbols = "";
    private String currencyNumber;
    private int minimumFractionDigits = 2;

    /** Shown before the amount. */
    public String getCurrencySymbols() {
        return currencySymbols;
    }

    public void setCurrencySymbols(String currencySymbols) {
        this.currencySymbols = currencySymbols;
    }

    public void setCurrencyNumber(String currencyNumber) {
        this.currencyNumber = currencyNumber;
    }

    /** The fraction digits amounts are rounded to and shown with. */
    public int getMinimumFractionDigits() {
        return minimumFractionDigits;
    }

    public void setMinimumFractionDigits(int minimumFractionDigits) {
        this.minimumFractionDigits = minimumFractionDigits;
    }
}
