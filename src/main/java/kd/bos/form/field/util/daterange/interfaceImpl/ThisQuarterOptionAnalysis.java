/*
 * Gives the ThisQuarter option its date range by passing offset 0 to both inherited quarter
 * helpers; the constructor tags the instance with its enum value.
 */
package kd.bos.form.field.util.daterange.interfaceImpl;

import java.util.Date;

import kd.bos.entity.enums.DateRangeOptionEnum;

/**
 * 本季选项的日期范围分析器。
 *
 */
public class ThisQuarterOptionAnalysis extends AbstractDateRangeOptionAnalysis {

    public ThisQuarterOptionAnalysis() {
        this.dateRangeOptionEnum = DateRangeOptionEnum.ThisQuarter;
    }

    @Override
    public Date getStartDate() {
        return getQuarterStartTime(0);
    }

    @Override
    public Date getEndDate() {
        return getQuarterEndTime(0);
    }
}
