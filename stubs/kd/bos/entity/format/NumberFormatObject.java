// Stand-in for the platform's NumberFormatObject: how numbers show (decimal and grouping symbols, grouping on or off); read from the user format's "numberFormat" section.
package kd.bos.entity.format;

import java.io.Serializable;

public class NumberFormatObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private String decimalSymbol = ".";
    private String groupingSymbol = ",";
    private boolean groupingUsed = true;

    public String getDecimalSymbol() {
        return decimalSymbol;
    }

    public void setDecimalSymbol(String decimalSymbol) {
        this.decimalSymbol = decimalSymbol;
    }

    public String getGroupingSymbol() {
        return groupingSymbol;
    }

    public void setGroupingSymbol(String groupingSymbol) {
        this.groupingSymbol = groupingSymbol;
    }

    public boolean isGroupingUsed() {
        return groupingUsed;
    }

    public void setGroupingUsed(boolean groupingUsed) {
        this.groupingUsed = groupingUsed;
    }
}
