/*
 * Option for the following calendar month, from midnight on its 1st to the last instant of its
 * final day. Viewed in December, this reaches January of the next year.
 */
package kd.bos.form.field.util.daterange.interfaceImpl;

import java.util.Date;

import kd.bos.entity.enums.DateRangeOptionEnum;

/**
 * 下月
 *
 */
public class NextMonthOptionAnalysis extends AbstractDateRangeOptionAnalysis {

    public NextMonthOptionAnalysis() {
        this.dateRangeOptionEnum = DateRangeOptionEnum.NextMonth;
    }

    @Override
    public Date getStartDate() {
        return getMonthStartTime(1);
    }

    @Override
    public Date getEndDate() {
        return getMonthEndTime(1);
    }
}
