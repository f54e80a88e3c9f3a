/*
 * Option for the previous calendar month; both bounds use -1. Viewed in March, the range runs from
 * midnight on February 1 to the last instant of February.
 */
package kd.bos.form.field.util.daterange.interfaceImpl;

import java.util.Date;

import kd.bos.entity.enums.DateRangeOptionEnum;

public class LastMonthOptionAnalysis extends AbstractDateRangeOptionAnalysis {

    public LastMonthOptionAnalysis() {
        this.dateRangeOptionEnum = DateRangeOptionEnum.LastMonth;
    }

    @Override
    public Date getStartDate() {
        return getMonthStartTime(-1);
    }

    @Override
    public Date getEndDate() {
        return getMonthEndTime(-1);
    }
}
