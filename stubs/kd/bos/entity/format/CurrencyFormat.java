// Stand-in for the platform's CurrencyFormat: a DecimalFormat from the user's currency settings (symbol, separators, grouping, fraction digits; halves round up).
package kd.bos.entity.format;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.util.Locale;

class CurrencyFormat implements IFormat {
    @Override
    public Format getFormat(FormatObject formatObject) {
        CurrencyFormatObject cf = formatObject.getCurrencyFormat();
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ROOT);
        symbols.setDecimalSeparator(firstChar(cf.getDecimalSymbol(), '.'));
        symbols.setGroupingSeparator(firstChar(cf.getGroupingSymbol(), ','));
        DecimalFormat df = new DecimalFormat("#,##0", symbols);
        df.setGroupingUsed(cf.isGroupingUsed());
        int digits = Math.max(cf.getMinimumFractionDigits(), 0);
        df.setMinimumFractionDigits(digits);
        df.setMaximumFractionDigits(digits);
        df.setRoundingMode(RoundingMode.HALF_UP);
        String symbol = cf.getCurrencySymbols() == null ? "" : cf.getCurrencySymbols();
        df.setPositivePrefix(symbol);
        df.setNegativePrefix("-" + symbol);
        return df;
    }

    @Override
    public String formatZeroPos(String formatted, BigDecimal value, NumberFormatObject numberFormat) {
        if (formatted == null || value == null) {
            return formatted;
        }
        int digits = numberFormat instanceof CurrencyFormatObject
                ? Math.max(((CurrencyFormatObject) numberFormat).getMinimumFractionDigits(), 0) : value.scale();
        if (value.setScale(Math.max(digits, 0), RoundingMode.HALF_UP).signum() == 0 && formatted.startsWith("-")) {
            return formatted.substring(1);
        }
        return formatted;
    }

    private static char firstChar(String s, char dflt) {
        return s == null || s.isEmpty() ? dflt : s.charAt(0);
    }
}
