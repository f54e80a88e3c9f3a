/*
 * Tests the date range quick options. Each option's start and end must be whole days in the zone
 * the field calls for, weeks must start on the user's chosen day or on Monday without one, and
 * quarter steps must wrap across years. setUp gives a dedicated user a zone and sets the system
 * and org zones to two more, so that using the wrong zone shows up as a wrong day. tearDown resets
 * the zones and the user format. Expected values are computed with java.time from today in the
 * chosen zone and compared with what the factory's analysis returns.
 */
package kd.bos.form.field.util;

import static org.junit.jupiter.api.Assertions.*;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.Map;
import java.util.TimeZone;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.enums.DateRangeOptionEnum;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.form.field.util.daterange.inter.IDateRangeOptionAnalysis;
import kd.bos.form.field.util.daterange.interfaceImpl.AbstractDateRangeOptionAnalysis;
import kd.bos.form.field.util.factory.DateRangeOptionFactory;
import kd.bos.inte.api.InteServiceImpl;
import kd.bos.service.InteTimeZone;
import kd.bos.testing.TestHost;

/** Date range quick options. */
public class DateRangeOptionTest {
    /** UTC+14 and UTC-11, no daylight saving: their calendar days always differ. */
    private static final String USER_ZONE = "Pacific/Kiritimati";
    /**
     * System zone, which the tests expect for a date-time field of trans type 3 and when no field
     * is given.
     */
    private static final String SYS_ZONE = "Pacific/Pago_Pago";
    /**
     * Zone of org 0, which a date-time field of trans type 2 is expected to use.
     */
    private static final String ORG_ZONE = "Asia/Kolkata";
    /** A user of its own, so no other test sees its zone or week start. */
    private static final long USER_ID = 7001L;

    @BeforeEach
    public void setUp() {
        // Makes the test user current, so the user zone and format set for USER_ID are the ones
        // read.
        TestHost.reset().setUserId(String.valueOf(USER_ID));
        InteTimeZone.setUserTimeZone(USER_ID, USER_ZONE);
        InteTimeZone.setSysTimeZone(SYS_ZONE);
        InteTimeZone.setOrgTimeZone(0L, ORG_ZONE);
    }

    @AfterEach
    public void tearDown() {
        InteTimeZone.setUserTimeZone(USER_ID, null);
        InteServiceImpl.putUserFormat(USER_ID, Collections.<String, Object>emptyMap());
        InteTimeZone.setSysTimeZone(null);
        InteTimeZone.setOrgTimeZone(0L, null);
    }

    /**
     * Midnight at the start of the day in the zone, as a Date.
     */
    private static Date start(LocalDate day, String zone) {
        return Date.from(day.atStartOfDay(ZoneId.of(zone)).toInstant());
    }

    /**
     * Last instant of the day in the zone; Date keeps milliseconds, so the expected end is
     * 23:59:59.999.
     */
    private static Date end(LocalDate day, String zone) {
        return Date.from(day.atTime(LocalTime.MAX).atZone(ZoneId.of(zone)).toInstant());
    }

    private static IDateRangeOptionAnalysis of(DateRangeOptionEnum option, DateTimeProp prop) {
        return DateRangeOptionFactory.createDateRangeOptionAnalysis(option, prop);
    }

    /**
     * A date-time field with the given trans type and region type; the tests use region type 1 for
     * the short-time field.
     */
    private static DateTimeProp prop(String transType, int regionType) {
        DateTimeProp prop = new DateTimeProp();
        prop.setTimeZoneTransType(transType);
        prop.setRegionType(regionType);
        return prop;
    }

    /** First and last day of each option, computed from today in the zone with java.time. */
    private static Map<DateRangeOptionEnum, LocalDate[]> expectedDays(LocalDate today, DayOfWeek firstDay) {
        // Week start is today, or else the nearest earlier day that is firstDay.
        LocalDate week = today.with(TemporalAdjusters.previousOrSame(firstDay));
        LocalDate month = today.withDayOfMonth(1);
        // Quarter start month: for May, (5-1)/3*3+1 = 4, giving April 1.
        LocalDate quarter = LocalDate.of(today.getYear(), (today.getMonthValue() - 1) / 3 * 3 + 1, 1);
        LocalDate year = today.withDayOfYear(1);
        Map<DateRangeOptionEnum, LocalDate[]> m = new EnumMap<>(DateRangeOptionEnum.class);
        m.put(DateRangeOptionEnum.Today, new LocalDate[] { today, today });
        m.put(DateRangeOptionEnum.Yesterday, new LocalDate[] { today.minusDays(1), today.minusDays(1) });
        m.put(DateRangeOptionEnum.Tomorrow, new LocalDate[] { today.plusDays(1), today.plusDays(1) });
        m.put(DateRangeOptionEnum.ThisWeek, new LocalDate[] { week, week.plusDays(6) });
        m.put(DateRangeOptionEnum.LastWeek, new LocalDate[] { week.minusWeeks(1), week.minusDays(1) });
        // Next week runs from week plus 7 days to week plus 13 days.
        m.put(DateRangeOptionEnum.NextWeek, new LocalDate[] { week.plusWeeks(1), week.plusDays(13) });
        // A month ends on the day before the next month's first, which covers 28 to 31 day months
        // and leap years.
        m.put(DateRangeOptionEnum.ThisMonth, new LocalDate[] { month, month.plusMonths(1).minusDays(1) });
        m.put(DateRangeOptionEnum.LastMonth, new LocalDate[] { month.minusMonths(1), month.minusDays(1) });
        m.put(DateRangeOptionEnum.NextMonth, new LocalDate[] { month.plusMonths(1), month.plusMonths(2).minusDays(1) });
        m.put(DateRangeOptionEnum.ThisQuarter, new LocalDate[] { quarter, quarter.plusMonths(3).minusDays(1) });
        m.put(DateRangeOptionEnum.LastQuarter, new LocalDate[] { quarter.minusMonths(3), quarter.minusDays(1) });
        m.put(DateRangeOptionEnum.ThisYear, new LocalDate[] { year, year.plusYears(1).minusDays(1) });
        m.put(DateRangeOptionEnum.LastYear, new LocalDate[] { year.minusYears(1), year.minusDays(1) });
        return m;
    }

    @Test
    public void everyOptionCoversWholeDaysInTheFieldsZone() {
        // the user starts weeks on Sunday; the field shows the system zone
        InteServiceImpl.putUserFormat(USER_ID,
                Collections.<String, Object>singletonMap("calendarFormat", Collections.singletonMap("firstDayOfWeek", 0)));
        DateTimeProp prop = prop("3", 0);
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        fmt.setTimeZone(TimeZone.getTimeZone(SYS_ZONE));
        // Today is taken in the system zone, the zone a trans type 3 field is expected to use.
        Map<DateRangeOptionEnum, LocalDate[]> days = expectedDays(LocalDate.now(ZoneId.of(SYS_ZONE)), DayOfWeek.SUNDAY);

        // Loops over every enum value, so each option must have an entry in expectedDays or
        // days.get returns null and the loop fails.
        for (DateRangeOptionEnum option : DateRangeOptionEnum.values()) {
            IDateRangeOptionAnalysis analysis = of(option, prop);
            Date from = start(days.get(option)[0], SYS_ZONE);
            Date to = end(days.get(option)[1], SYS_ZONE);
            assertEquals(from, analysis.getStartDate(), option + " start");
            assertEquals(to, analysis.getEndDate(), option + " end");
            Map<String, Object> client = analysis.getDateRangeOption();
            assertEquals(option.getId(), client.get("id"));
            assertEquals(option.getLabel(), client.get("label"));
            // The client value is both bounds formatted in the system zone as yyyy-MM-dd HH:mm:ss,
            // so the end reads 23:59:59.
            assertEquals(Arrays.asList(fmt.format(from), fmt.format(to)), client.get("value"), option + " value");
        }
        // A null option yields no analysis.
        assertNull(of(null, prop));
    }

    @Test
    public void zoneFollowsFieldKindAndWeekStartsMondayWithoutUserFormat() {
        LocalDate userDay = LocalDate.now(ZoneId.of(USER_ZONE));
        // a date field and a short-time field use the user's zone; the short one sends dates only
        IDateRangeOptionAnalysis date = of(DateRangeOptionEnum.Today, new DateProp());
        assertEquals(start(userDay, USER_ZONE), date.getStartDate());
        IDateRangeOptionAnalysis shortTime = of(DateRangeOptionEnum.Today, prop("3", 1));
        assertEquals(end(userDay, USER_ZONE), shortTime.getEndDate());
        // The short-time field sends only the dates in yyyy-MM-dd form, matching
        // LocalDate.toString.
        assertEquals(Arrays.asList(userDay.toString(), userDay.toString()), shortTime.getDateRangeOption().get("value"));
        // a date-time field by its own rule: the org's zone, the user's zone; no field: the system's
        assertEquals(start(LocalDate.now(ZoneId.of(ORG_ZONE)), ORG_ZONE), of(DateRangeOptionEnum.Today, prop("2", 0)).getStartDate());
        assertEquals(start(userDay, USER_ZONE), of(DateRangeOptionEnum.Today, prop("1", 0)).getStartDate());
        assertEquals(start(LocalDate.now(ZoneId.of(SYS_ZONE)), SYS_ZONE), of(DateRangeOptionEnum.Today, null).getStartDate());

        // No calendar format is stored for the user in this test, so the week is expected to start
        // on Monday.
        IDateRangeOptionAnalysis week = of(DateRangeOptionEnum.ThisWeek, prop("1", 0));
        LocalDate monday = userDay.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        assertEquals(start(monday, USER_ZONE), week.getStartDate());
        assertEquals(end(monday.plusDays(6), USER_ZONE), week.getEndDate());
    }

    @Test
    public void quarterStepWrapsIntoThePreviousYear() {
        LocalDate today = LocalDate.now(ZoneId.of(SYS_ZONE));
        // Quarter number from 1 to 4: for May, (5-1)/3+1 = 2.
        int quarter = (today.getMonthValue() - 1) / 3 + 1;
        // as many quarters back as today's quarter number: the fourth quarter of last year
        AbstractDateRangeOptionAnalysis lastQ4 = new AbstractDateRangeOptionAnalysis() {
            // Stepping back by the quarter number always reaches last year's fourth quarter: in
            // quarter 2, -2 goes from Q2 to Q1 and then to last year's Q4.
            public Date getStartDate() { return getQuarterStartTime(-quarter); }
            public Date getEndDate() { return getQuarterEndTime(-quarter); }
        };
        assertEquals(start(LocalDate.of(today.getYear() - 1, 10, 1), SYS_ZONE), lastQ4.getStartDate());
        assertEquals(end(LocalDate.of(today.getYear() - 1, 12, 31), SYS_ZONE), lastQ4.getEndDate());
    }

    @Test
    public void quarterStepsBeyondOneYearBoundaryWrap() {
        LocalDate today = LocalDate.now(ZoneId.of(SYS_ZONE));
        int quarter = (today.getMonthValue() - 1) / 3 + 1;
        // one quarter past this year's fourth, and one quarter before last year's fourth
        AbstractDateRangeOptionAnalysis nextQ1 = new AbstractDateRangeOptionAnalysis() {
            // 5 - quarter steps forward to next year's first quarter: in quarter 2, +3 passes Q3
            // and Q4 and lands on Q1.
            public Date getStartDate() { return getQuarterStartTime(5 - quarter); }
            public Date getEndDate() { return getQuarterEndTime(5 - quarter); }
        };
        AbstractDateRangeOptionAnalysis lastQ3 = new AbstractDateRangeOptionAnalysis() {
            // -quarter - 1 goes one quarter further back than last year's fourth, to its third,
            // from July 1 to September 30.
            public Date getStartDate() { return getQuarterStartTime(-quarter - 1); }
            public Date getEndDate() { return getQuarterEndTime(-quarter - 1); }
        };
        assertEquals(start(LocalDate.of(today.getYear() + 1, 1, 1), SYS_ZONE), nextQ1.getStartDate());
        assertEquals(end(LocalDate.of(today.getYear() + 1, 3, 31), SYS_ZONE), nextQ1.getEndDate());
        assertEquals(start(LocalDate.of(today.getYear() - 1, 7, 1), SYS_ZONE), lastQ3.getStartDate());
        assertEquals(end(LocalDate.of(today.getYear() - 1, 9, 30), SYS_ZONE), lastQ3.getEndDate());
    }
}
