/*
 * Gives the ThisWeek option its date range: the start uses week offset 0 and the
 * getUserFormatForDayOfWeek value, and the end is computed from that start.
 */
package kd.bos.form.field.util.daterange.interfaceImpl;

import java.util.Date;

import kd.bos.entity.enums.DateRangeOptionEnum;

/**
 * 本周选项的日期范围分析器。
 *
 */
public class ThisWeekOptionAnalysis extends AbstractDateRangeOptionAnalysis {

    public ThisWeekOptionAnalysis() {
        this.dateRangeOptionEnum = DateRangeOptionEnum.ThisWeek;
    }

    @Override
    public Date getStartDate() {

        return getWeekStartTime(0, this.getUserFormatForDayOfWeek());
    }

    @Override
    public Date getEndDate() {
        // Deriving the end from the start keeps both ends in the same week.
        Date startDate = getStartDate();
        return getWeekEndTime(startDate);
    }
}
