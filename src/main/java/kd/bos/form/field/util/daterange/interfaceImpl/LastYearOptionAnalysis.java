/*
 * Option for the previous calendar year, from midnight on its first day through the last instant
 * of its final day, in the zone the base class picks.
 */
package kd.bos.form.field.util.daterange.interfaceImpl;

import java.util.Date;

import kd.bos.entity.enums.DateRangeOptionEnum;

public class LastYearOptionAnalysis extends AbstractDateRangeOptionAnalysis {

    public LastYearOptionAnalysis() {
        this.dateRangeOptionEnum = DateRangeOptionEnum.LastYear;
    }

    @Override
    public Date getStartDate() {
        return getYearStartTime(-1);
    }

    @Override
    public Date getEndDate() {
        return getYearEndTime(-1);
    }
}
