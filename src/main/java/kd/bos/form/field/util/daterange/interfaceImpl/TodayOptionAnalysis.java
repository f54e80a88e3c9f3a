/*
 * Gives the Today option its date range by passing a day offset of 0 to the inherited day start
 * and day end helpers.
 */
package kd.bos.form.field.util.daterange.interfaceImpl;

import java.util.Date;

import kd.bos.entity.enums.DateRangeOptionEnum;

/**
 * 今天选项的日期范围分析器。
 *
 */
public class TodayOptionAnalysis extends AbstractDateRangeOptionAnalysis {

    public TodayOptionAnalysis() {
        this.dateRangeOptionEnum = DateRangeOptionEnum.Today;
    }

    @Override
    public Date getStartDate() {
        return addDaysStartTime(0);
    }

    @Override
    public Date getEndDate() {
        return addDaysEndTime(0);
    }
}
