/*
 * Maps each DateRangeOptionEnum value to a new analyzer that gives that option's start and end
 * dates, and attaches the date field to it. Every call builds a new instance, so no analyzer is
 * shared between callers. A null enum, or a value with no case in the switch, returns null. Any
 * exception raised while an analyzer is built or set up is rethrown as a KDBizException.
 */
package kd.bos.form.field.util.factory;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.enums.DateRangeOptionEnum;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.field.util.daterange.inter.IDateRangeOptionAnalysis;
import kd.bos.form.field.util.daterange.interfaceImpl.LastMonthOptionAnalysis;
import kd.bos.form.field.util.daterange.interfaceImpl.LastQuarterOptionAnalysis;
import kd.bos.form.field.util.daterange.interfaceImpl.LastWeekOptionAnalysis;
import kd.bos.form.field.util.daterange.interfaceImpl.LastYearOptionAnalysis;
import kd.bos.form.field.util.daterange.interfaceImpl.NextMonthOptionAnalysis;
import kd.bos.form.field.util.daterange.interfaceImpl.NextWeekOptionAnalysis;
import kd.bos.form.field.util.daterange.interfaceImpl.ThisMonthOptionAnalysis;
import kd.bos.form.field.util.daterange.interfaceImpl.ThisQuarterOptionAnalysis;
import kd.bos.form.field.util.daterange.interfaceImpl.ThisWeekOptionAnalysis;
import kd.bos.form.field.util.daterange.interfaceImpl.ThisYearOptionAnalysis;
import kd.bos.form.field.util.daterange.interfaceImpl.TodayOptionAnalysis;
import kd.bos.form.field.util.daterange.interfaceImpl.TomorrowOptionAnalysis;
import kd.bos.form.field.util.daterange.interfaceImpl.YesterdayOptionAnalysis;

/**
 * 日期范围选项工厂。
 */
public class DateRangeOptionFactory {
    /**
     * Resource project name passed to ResManager when the localized error text is loaded.
     */
    private static final String BOS_FORM_METADATA = "bos-form-metadata";
    /**
     *  通过日期范围选项枚举和字段获取工厂类中相应的实例
     * @param optionEnum 日期范围选项枚举
     * @param property 日期字段
     */
    public static IDateRangeOptionAnalysis createDateRangeOptionAnalysis(DateRangeOptionEnum optionEnum, DateTimeProp property){

        // The try covers both the constructor and setDateTimeProp, so a failure in either one
        // reaches the catch below.
        try {
            // A null enum returns early, before any object is built.
            if (optionEnum==null)
                return null;

            IDateRangeOptionAnalysis dateRangeOptionAnalysis = null;
            // Only the thirteen values listed here get an analyzer. The switch has no default, so
            // any other value leaves the variable null.
            switch (optionEnum) {
                case Today:
                    dateRangeOptionAnalysis = new TodayOptionAnalysis();
                    break;
                case Yesterday:
                    dateRangeOptionAnalysis = new YesterdayOptionAnalysis();
                    break;
                case Tomorrow:
                    dateRangeOptionAnalysis = new TomorrowOptionAnalysis();
                    break;
                case ThisWeek:
                    dateRangeOptionAnalysis = new ThisWeekOptionAnalysis();
                    break;
                case LastWeek:
                    dateRangeOptionAnalysis = new LastWeekOptionAnalysis();
                    break;
                case NextWeek:
                    dateRangeOptionAnalysis = new NextWeekOptionAnalysis();
                    break;
                case ThisMonth:
                    dateRangeOptionAnalysis = new ThisMonthOptionAnalysis();
                    break;
                case LastMonth:
                    dateRangeOptionAnalysis = new LastMonthOptionAnalysis();
                    break;
                case NextMonth:
                    dateRangeOptionAnalysis = new NextMonthOptionAnalysis();
                    break;
                case ThisQuarter:
                    dateRangeOptionAnalysis = new ThisQuarterOptionAnalysis();
                    break;
                case LastQuarter:
                    dateRangeOptionAnalysis = new LastQuarterOptionAnalysis();
                    break;
                case ThisYear:
                    dateRangeOptionAnalysis = new ThisYearOptionAnalysis();
                    break;
                case LastYear:
                    dateRangeOptionAnalysis = new LastYearOptionAnalysis();
                    break;
            }
            // The field is attached only when an analyzer was built, so an unmatched value returns
            // null and the property is left untouched. A null property is passed on unchanged.
            if (dateRangeOptionAnalysis != null) {
                dateRangeOptionAnalysis.setDateTimeProp(property);
            }
            return dateRangeOptionAnalysis;
        }
        catch (Exception e) {
            // The localized text is loaded by its key, then String.format puts the enum into the
            // %s placeholder. For example, a failure for ThisWeek names ThisWeek in the message.
            throw new KDBizException(
                    String.format(ResManager.loadKDString("实例化日期范围快捷选项分析器失败：%s", "DateRangeOptionFactory_0", BOS_FORM_METADATA, new Object[0]), optionEnum));
        }
    }
}
