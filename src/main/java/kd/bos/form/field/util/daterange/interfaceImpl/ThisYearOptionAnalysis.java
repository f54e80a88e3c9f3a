/*
 * Gives the ThisYear option its date range by passing offset 0 to both inherited year helpers; the
 * constructor tags the instance with its enum value.
 */
package kd.bos.form.field.util.daterange.interfaceImpl;

import java.util.Date;

import kd.bos.entity.enums.DateRangeOptionEnum;

/**
 * 本年选项的日期范围分析器。
 *
 */
public class ThisYearOptionAnalysis extends AbstractDateRangeOptionAnalysis {

    public ThisYearOptionAnalysis() {
        this.dateRangeOptionEnum = DateRangeOptionEnum.ThisYear;
    }

    @Override
    public Date getStartDate() {
        return getYearStartTime(0);
    }

    @Override
    public Date getEndDate() {
        return getYearEndTime(0);
    }
}
