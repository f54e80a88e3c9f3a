// Stand-in for the platform's DateProp: a date-only field, shown in the user's time zone.
package kd.bos.entity.property;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class DateProp extends DateTimeProp {
    public DateProp() {
    }

    public DateProp(String name) {
        super(name);
    }

    /** The format of the field's values: the date only. */
    @Override
    public DateFormat getDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd");
    }

    @Override
    public String getFilterControlType() {
        return "date";
    }
}
