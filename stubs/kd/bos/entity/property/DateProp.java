// Stand-in for the platform's DateProp: a date-only field, shown in the user's time zone.
package kd.bos.entity.property;

public class DateProp extends DateTimeProp {
}
