/*
 * Gives the Yesterday option its date range by passing a day offset of -1 to the inherited day
 * start and day end helpers, one day before Today.
 */
package kd.bos.form.field.util.daterange.interfaceImpl;

import java.util.Date;

import kd.bos.entity.enums.DateRangeOptionEnum;

/**
 * 昨天选项的日期范围分析器。
 *
 */
public class YesterdayOptionAnalysis extends AbstractDateRangeOptionAnalysis {

    public YesterdayOptionAnalysis() {
        this.dateRangeOptionEnum = DateRangeOptionEnum.Yesterday;
    }

    @Override
    public Date getStartDate() {
        return addDaysStartTime(-1);
    }

    @Override
    public Date getEndDate() {
        return addDaysEndTime(-1);
    }
}
