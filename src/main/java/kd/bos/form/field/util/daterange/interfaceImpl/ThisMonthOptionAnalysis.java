/*
 * Gives the ThisMonth option its date range by passing offset 0 to both inherited month helpers;
 * the constructor tags the instance with its enum value.
 */
package kd.bos.form.field.util.daterange.interfaceImpl;

import java.util.Date;

import kd.bos.entity.enums.DateRangeOptionEnum;

/**
 * 本月选项的日期范围分析器。
 *
 */
public class ThisMonthOptionAnalysis extends AbstractDateRangeOptionAnalysis {

    public ThisMonthOptionAnalysis() {
        this.dateRangeOptionEnum = DateRangeOptionEnum.ThisMonth;
    }

    @Override
    public Date getStartDate() {
        return getMonthStartTime(0);
    }

    @Override
    public Date getEndDate() {
        return getMonthEndTime(0);
    }
}
