/*
 * Option for the previous week, starting on the user's first weekday one week back and ending six
 * days later at the day's last instant. getEndDate reuses getStartDate, so both read the user
 * format.
 */
package kd.bos.form.field.util.daterange.interfaceImpl;

import java.util.Date;

import kd.bos.entity.enums.DateRangeOptionEnum;

public class LastWeekOptionAnalysis extends AbstractDateRangeOptionAnalysis {

    public LastWeekOptionAnalysis() {
        this.dateRangeOptionEnum = DateRangeOptionEnum.LastWeek;
    }

    @Override
    public Date getStartDate() {
        return getWeekStartTime(-1, getUserFormatForDayOfWeek());
    }

    @Override
    public Date getEndDate() {
        Date startDate = getStartDate();
        return getWeekEndTime(startDate);
    }
}
