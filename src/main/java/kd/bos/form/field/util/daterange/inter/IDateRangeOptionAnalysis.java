/*
 * One date-range quick option: its start and end instants for the attached date field, and the
 * id, label and formatted values sent to the client.
 */
package kd.bos.form.field.util.daterange.inter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import kd.bos.entity.property.DateTimeProp;
import kd.bos.service.InteTimeZone;

public interface IDateRangeOptionAnalysis {

    Date getStartDate();

    Date getEndDate();

    void setDateTimeProp(DateTimeProp dateTimeProp);

    boolean isShortTime();

    /** id, label and value (the formatted start and end). */
    Map<String, Object> getDateRangeOption();

    /** A new format on each call: date only for a short-time field, date and time otherwise. */
    default DateFormat getDateFormat() {
        return new SimpleDateFormat(isShortTime() ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss");
    }

    default TimeZone getSysTimeZone() {
        return InteTimeZone.getSysTimeZone().getTimeZone();
    }
}
