/*
 * Option for the previous quarter. In quarter 2 it covers January to March; in quarter 1 the base
 * class wraps to October to December of the previous year.
 */
package kd.bos.form.field.util.daterange.interfaceImpl;

import java.util.Date;

import kd.bos.entity.enums.DateRangeOptionEnum;

public class LastQuarterOptionAnalysis extends AbstractDateRangeOptionAnalysis {

    public LastQuarterOptionAnalysis() {
        this.dateRangeOptionEnum = DateRangeOptionEnum.LastQuarter;
    }

    @Override
    public Date getStartDate() {
        return getQuarterStartTime(-1);
    }

    @Override
    public Date getEndDate() {
        return getQuarterEndTime(-1);
    }
}
