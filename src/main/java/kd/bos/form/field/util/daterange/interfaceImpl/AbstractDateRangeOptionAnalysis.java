/*
 * Base class for date-range shortcut options. A subclass sets dateRangeOptionEnum in its
 * constructor and computes getStartDate and getEndDate from the protected helpers here;
 * getDateRangeOption then turns them into an id, a label and two formatted strings. Every helper
 * reads the current clock and converts through one time zone chosen from the date property, so
 * setDateTimeProp should be called first or the system zone applies. Start helpers return the
 * first instant of a day and end helpers its last instant, so each range covers whole days in that
 * zone.
 */
package kd.bos.form.field.util.daterange.interfaceImpl;

import java.text.DateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Month;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import kd.bos.context.RequestContext;
import kd.bos.entity.enums.DateRangeOptionEnum;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.form.field.util.daterange.inter.IDateRangeOptionAnalysis;
import kd.bos.inte.api.IInteService;
import kd.bos.service.InteTimeZone;
import kd.bos.service.ServiceFactory;

import org.apache.commons.lang3.time.DateUtils;

/**
 * 日期范围快捷选项解析抽象类，其他类继承该抽象类
 */
public abstract class AbstractDateRangeOptionAnalysis implements IDateRangeOptionAnalysis{
    /**
     * Keys of the map built by getDateRangeOption.
     */
    private static final String ID = "id";

    private static final String LABEL = "label";

    private static final String VALUE = "value";

    /**
     * 日期属性
     */
    private DateTimeProp dateTimeProp;

    /**
     * 日期快捷选项枚举
     */
    protected DateRangeOptionEnum dateRangeOptionEnum;

    @Override
    public boolean isShortTime() {
        // Region type 1 marks a short-time field. With no property set, this always returns false.
        if (dateTimeProp != null) {
            return dateTimeProp.getRegionType() == 1;
        }
        return false;
    }

    public DateTimeProp getDateTimeProp() { return dateTimeProp; }

    @Override
    public void setDateTimeProp(DateTimeProp dateTimeProp) {
        this.dateTimeProp = dateTimeProp;
    }

    @Override
    public Map<String, Object> getDateRangeOption() {
        // With no option enum there is nothing to describe, so an immutable empty map is returned.
        if (dateRangeOptionEnum == null) {
            return Collections.emptyMap();
        }

        Map<String, Object> result = new HashMap<>(8);
        result.put(ID, dateRangeOptionEnum.getId());

        result.put(LABEL, dateRangeOptionEnum.getLabel());
        // Start and end are computed separately, and each reads the clock itself. Both are
        // formatted with the same zone-aware format; for last month viewed in March, this gives
        // the first and last day of February.
        Date startDate = getStartDate();
        Date endDate = getEndDate();
        DateFormat dateFormat = getDateFormat();

        List<String> values = new ArrayList<>(2);
        values.add(dateFormat.format(startDate));
        values.add(dateFormat.format(endDate));
        result.put(VALUE, values);

        return result;
    }


    @Override
    public DateFormat getDateFormat() {
        // The zone is set on the format so the strings show the calendar day in the same zone the
        // helpers used. Otherwise an end time near midnight could print as a different day.
        DateFormat dateFormat = IDateRangeOptionAnalysis.super.getDateFormat();
        dateFormat.setTimeZone(getCurrentDatePropTimeZone());
        return dateFormat;
    }

    /**
     * 获取今日开始时间
     *
     * @return 返回Date类型的今日开始时间
     */
    private Date getTodayStartTime() {
        // Today is taken in the chosen zone and cut back to its first instant. For example, 15:30
        // on the 10th becomes 00:00 on the 10th in that zone.
        ZoneId zoneId = getCurrentDatePropTimeZone().toZoneId();
        ZonedDateTime now = ZonedDateTime.now(zoneId);
        ZonedDateTime nowBaseTime = now.toLocalDate().atStartOfDay(zoneId);
        return Date.from(nowBaseTime.toInstant());
    }

    /**
     * 获取指定日期当天的结束时间
     *
     * @param date date
     */
    private Date getDateEndTime(Date date) {
        ZoneId zoneId = getCurrentDatePropTimeZone().toZoneId();
        // The instant is first read as a local date in the chosen zone, then paired with
        // LocalTime.MAX. Date keeps only milliseconds, so the result is 23:59:59.999 of that day.
        LocalDateTime dateEndTime = LocalDateTime.of(date.toInstant().atZone(zoneId).toLocalDate(), LocalTime.MAX);
        return Date.from(dateEndTime.atZone(zoneId).toInstant());
    }

    /**
     * 获取指定日期开始时间，包含日期的简单计算
     * 日期从今日开始
     *
     * @param diff  日期相差天数，为负数时表示减
     */
    protected Date addDaysStartTime(int diff) {
        // Shifts today's midnight by diff days: 0 gives today, -1 yesterday and 1 tomorrow.
        return DateUtils.addDays(getTodayStartTime(), diff);
    }

    /**
     * 获取指定日期结束时间，包含日期的简单计算
     * 日期从今日开始
     *
     * @param diff  日期相差天数，为负数时表示减
     */
    protected Date addDaysEndTime(int diff) {
        // Finds the start of the shifted day and widens it to that day's last instant. Start and
        // end helpers called with the same diff therefore bound exactly one day.
        Date dateStartTime = addDaysStartTime(diff);
        return getDateEndTime(dateStartTime);
    }

    /**
     * 获取某周的第一天
     *
     * @param diffWeek 相差周数
     * @param firstDayOfWeek 一周的第一天，如SUNDAY
     */
    protected Date getWeekStartTime(int diffWeek, DayOfWeek firstDayOfWeek) {
        TimeZone timeZone = getCurrentDatePropTimeZone();
        ZoneId zoneId = timeZone.toZoneId();
        ZonedDateTime now = ZonedDateTime.now(zoneId);
        // previousOrSame keeps today when today already is the first day of the week. For example,
        // on a Wednesday with a Monday start, the week begins two days back, and diffWeek -1 moves
        // that to the Monday one week earlier.
        ZonedDateTime thisWeekStartTime = now.with(TemporalAdjusters.previousOrSame(firstDayOfWeek)).toLocalDate().atStartOfDay(zoneId);
        ZonedDateTime startTime = thisWeekStartTime.plusWeeks(diffWeek);
        return Date.from(startTime.toInstant());
    }

    /**
     * 获取某周的最后一天
     *
     * @param startTime 某周的第一天
     */
    protected Date getWeekEndTime(Date startTime) {
        // The week's last day is six days after its first, taken to its last instant. A Monday
        // start therefore ends on Sunday at 23:59:59.999.
        Date sixDayStartTime = DateUtils.addDays(startTime, 6);
        return getDateEndTime(sixDayStartTime);
    }

    /**
     * 获取某月的第一天
     *
     * @param diffMonth 相差月数
     */
    protected Date getMonthStartTime(int diffMonth) {
        TimeZone timeZone = getCurrentDatePropTimeZone();
        ZoneId zoneId = timeZone.toZoneId();
        ZonedDateTime now = ZonedDateTime.now(zoneId);
        // The first of the current month is found before shifting, so plusMonths always lands on
        // the 1st of the target month, even when today is the 31st.
        ZonedDateTime thisMonthStartTime = now.with(TemporalAdjusters.firstDayOfMonth()).toLocalDate().atStartOfDay(zoneId);
        ZonedDateTime startTime = thisMonthStartTime.plusMonths(diffMonth);
        return Date.from(startTime.toInstant());
    }

    /**
     * 获取某月的最后一天
     *
     * @param diffMonth 相差月数
     */
    protected Date getMonthEndTime(int diffMonth) {
        TimeZone timeZone = getCurrentDatePropTimeZone();
        ZoneId zoneId = timeZone.toZoneId();
        ZonedDateTime now = ZonedDateTime.now(zoneId);
        // The current date is shifted first and the month's last day is taken afterwards. If
        // plusMonths moves from the 31st into a 30-day month, it clamps to the 30th, and
        // lastDayOfMonth keeps that day.
        LocalDateTime endTime = LocalDateTime.of(now.plusMonths(diffMonth).with(TemporalAdjusters.lastDayOfMonth()).toLocalDate(), LocalTime.MAX);
        return Date.from(endTime.atZone(zoneId).toInstant());
    }

    /**
     * 获取某季度的第一天
     *
     * @param diffQuarter 相差季度数
     */
    protected Date getQuarterStartTime(int diffQuarter) {
        TimeZone timeZone = getCurrentDatePropTimeZone();
        ZoneId zoneId = timeZone.toZoneId();
        ZonedDateTime now = ZonedDateTime.now(zoneId);

        int monthValue = now.getMonthValue();
        // Months 1-3 map to quarter 1, months 4-6 to quarter 2, and so on. For example, May gives
        // (5-1)/3+1 = 2.
        int thisQuarter = (monthValue - 1) / 3 + 1;
        int thisYear = now.getYear();

        int analysedQuarter = thisQuarter + diffQuarter;
        // A result of 0 means the fourth quarter of the previous year. For example, in February
        // with diffQuarter -1, quarter 1 becomes 0, which turns into quarter 4 of last year.
        if (analysedQuarter == 0) {
            analysedQuarter = 4;
            thisYear--;
        }
        thisYear += Math.floorDiv(analysedQuarter - 1, 4);
        analysedQuarter = Math.floorMod(analysedQuarter - 1, 4) + 1;

        // A quarter's first month is 1, 4, 7 or 10; for quarter 4 this is (4-1)*3+1 = 10, October.
        Month amountQuarterFirstMonth = Month.of((analysedQuarter - 1) * 3 + 1);
        LocalDate amountQUarterStartTime = LocalDate.of(thisYear, amountQuarterFirstMonth, 1);
        ZonedDateTime startTime = amountQUarterStartTime.atStartOfDay(zoneId);

        return Date.from(startTime.toInstant());
    }

    /**
     * 获取某季度的最后一天
     *
     * @param diffQuarter 相差季度数
     */
    protected Date getQuarterEndTime(int diffQuarter) {
        TimeZone timeZone = getCurrentDatePropTimeZone();
        ZoneId zoneId = timeZone.toZoneId();
        ZonedDateTime now = ZonedDateTime.now(zoneId);

        int monthValue = now.getMonthValue();
        int thisQuarter = (monthValue - 1) / 3 + 1;
        int thisYear = now.getYear();

        int analysedQuarter = thisQuarter + diffQuarter;
        if (analysedQuarter == 0) {
            analysedQuarter = 4;
            thisYear--;
        }
        thisYear += Math.floorDiv(analysedQuarter - 1, 4);
        analysedQuarter = Math.floorMod(analysedQuarter - 1, 4) + 1;

        Month amountQuarterFirstMonth = Month.of((analysedQuarter - 1) * 3 + 1);
        // The last month is two after the first, so October gives December.
        Month amountQuarterLastMonth = amountQuarterFirstMonth.plus(2L);

        YearMonth lastMonth = YearMonth.of(thisYear, amountQuarterLastMonth);
        // lengthOfMonth gives that month's day count for that year, such as 30 for June or 31 for
        // December, which becomes the quarter's last day.
        int lastMonthDays = lastMonth.lengthOfMonth();

        LocalDate lastMonthLastDays = LocalDate.of(thisYear, amountQuarterLastMonth, lastMonthDays);
        LocalDateTime endTime = LocalDateTime.of(lastMonthLastDays, LocalTime.MAX);

        return Date.from(endTime.atZone(zoneId).toInstant());
    }

    /**
     * 获取某年的第一天
     *
     * @param diffYear 相差年数
     */
    protected Date getYearStartTime(int diffYear) {
        TimeZone timeZone = getCurrentDatePropTimeZone();
        ZoneId zoneId = timeZone.toZoneId();
        ZonedDateTime now = ZonedDateTime.now(zoneId);
        int thisYear = now.getYear();

        // The target year is the current year in the chosen zone plus diffYear, so -1 gives the
        // year before.
        int analysedYear = thisYear + diffYear;

        LocalDate localStartTime = LocalDate.of(analysedYear, Month.JANUARY, 1);
        ZonedDateTime startTime = localStartTime.atStartOfDay(zoneId);
        return Date.from(startTime.toInstant());
    }

    /**
     * 获取某年的最后一天
     *
     * @param diffYear 相差年数
     */
    protected Date getYearEndTime(int diffYear) {
        TimeZone timeZone = getCurrentDatePropTimeZone();
        ZoneId zoneId = timeZone.toZoneId();
        ZonedDateTime now = ZonedDateTime.now(zoneId);
        int thisYear = now.getYear();

        int analysedYear = thisYear + diffYear;

        // A year always ends on December 31, so no month-length lookup is needed.
        LocalDate localEndTime = LocalDate.of(analysedYear, Month.DECEMBER, 31);
        LocalDateTime endTime = LocalDateTime.of(localEndTime, LocalTime.MAX);
        return Date.from(endTime.atZone(zoneId).toInstant());
    }

    /**
     * 获取用户一周的第一天
     */
    protected DayOfWeek getUserFormatForDayOfWeek() {
        IInteService inteService = ServiceFactory.getService(IInteService.class);
        Map<String, Object> userFormat = inteService.getUserFormat(RequestContext.get().getCurrUserId());
        // Monday is the default when the user format has no calendar settings, no first-day value,
        // or a value outside 0 to 6.
        DayOfWeek dayOfWeek = DayOfWeek.MONDAY;
        Object calendarFormatObj = userFormat.get("calendarFormat");
        if (calendarFormatObj != null) {
            Map<Object, Object> carlendarFormat = (Map) calendarFormatObj;
            Object firstDayOfWeek = carlendarFormat.get("firstDayOfWeek");
            if (firstDayOfWeek != null) {
                // The value is parsed from its string form, so a non-numeric value makes parseInt
                // throw NumberFormatException.
                int firstDayOfWeekInt = Integer.parseInt(firstDayOfWeek.toString());
                // 0 is mapped to Sunday by hand because DayOfWeek numbers Monday 1 through Sunday
                // 7. Values 1 to 6 map directly, so 1 is Monday.
                if (firstDayOfWeekInt == 0) {
                    dayOfWeek = DayOfWeek.SUNDAY;
                } else if (firstDayOfWeekInt >= 1 && firstDayOfWeekInt <= 6) {
                    dayOfWeek = DayOfWeek.of(firstDayOfWeekInt);
                }
            }
        }
        return dayOfWeek;
    }

    /**
     * 获取当前日期控件数据展示时区
     */
    private TimeZone getCurrentDatePropTimeZone() {
        DateTimeProp prop = getDateTimeProp();
        InteTimeZone tz = null;
        if (prop != null) {
            // Other date-time properties ask the property for its own zone. A missing property or
            // a null zone falls back to getSysTimeZone.
            if (((Object) prop instanceof DateProp) || prop.getRegionType() == 1) {
                // 日期或短时间字段使用用户时区
                tz = InteTimeZone.getUserTimeZone(RequestContext.get().getCurrUserId());
            } else {
                tz = prop.getTimeZone(0L);
            }
        }
        if (tz == null) {
            return getSysTimeZone();
        }
        return tz.getTimeZone();
    }
}
