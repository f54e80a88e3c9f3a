/*
 * Gives the NextWeek option its date range from the inherited week helpers, using week offset 1
 * where ThisWeek uses 0, together with the getUserFormatForDayOfWeek value.
 */
package kd.bos.form.field.util.daterange.interfaceImpl;

import java.util.Date;

import kd.bos.entity.enums.DateRangeOptionEnum;

/**
 * 下周选项的日期范围分析器。
 *
 */
public class NextWeekOptionAnalysis extends AbstractDateRangeOptionAnalysis {

    public NextWeekOptionAnalysis() {
        this.dateRangeOptionEnum = DateRangeOptionEnum.NextWeek;
    }

    @Override
    public Date getStartDate() {

        return getWeekStartTime(1, this.getUserFormatForDayOfWeek());
    }

    @Override
    public Date getEndDate() {
        // The end is computed from this start, so both ends of the range fall in the same week.
        Date startDate = getStartDate();
        return getWeekEndTime(startDate);
    }
}
