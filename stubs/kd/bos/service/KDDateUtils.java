// Stand-in for the platform's KDDateUtils: the current moment and today's date in the current user's time zone.
package kd.bos.service;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import kd.bos.context.RequestContext;

public class KDDateUtils {
    private KDDateUtils() {
    }

    /** The zone registered for the current request's user (InteTimeZone), or the system zone without a numeric user. */
    public static TimeZone getUserTimeZone() {
        RequestContext ctx = RequestContext.get();
        if (ctx != null && ctx.getUserId() != null && ctx.getUserId().matches("-?\\d+")) {
            return InteTimeZone.getUserTimeZone(Long.parseLong(ctx.getUserId())).getTimeZone();
        }
        return InteTimeZone.getSysTimeZone().getTimeZone();
    }

    /** The current moment (TimeService's clock). */
    public static Date now() {
        return new TimeService().now();
    }

    /** Midnight at the start of the current day in the user's time zone. */
    public static Date today() {
        Calendar c = Calendar.getInstance(getUserTimeZone());
        c.setTime(now());
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }
}
