// Stand-in for the platform's FormatObject: a user's display formats (number, currency, date, time), each starting from a default.
package kd.bos.entity.format;

import java.io.Serializable;

public class FormatObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private NumberFormatObject numberFormat = new NumberFormatObject();
    private CurrencyFormatObject currencyFormat = new CurrencyFormatObject();
    private DateFormatObject dateFormat = new DateFormatObject(DateFormatObject.DEFAULT_PATTERN);
    private TimeFormatObject timeFormat = new TimeFormatObject();

    public void setNumberFormat(NumberFormatObject numberFormat) {
        this.numberFormat = numberFormat;
    }

    public CurrencyFormatObject getCurrencyFormat() {
        return currencyFormat;
    }

    public void setCurrencyFormat(CurrencyFormatObject currencyFormat) {
        this.currencyFormat = currencyFormat;
    }

    public void setDateFormat(DateFormatObject dateFormat) {
        this.dateFormat = dateFormat;
    }

    public void setTimeFormat(TimeFormatObject timeFormat) {
        this.timeFormat = timeFormat;
    }
}
