// Stand-in for the platform's TimeService: the current time, from the clock set here (a fixed instant a test or the host sets) or else the system clock.
package kd.bos.service;

import java.util.Date;

public class TimeService implements ITimeService {
    private static volatile Long fixedTime;

    /** Fixes the time now() answers; null goes back to the system clock. */
    public static void setCurrentTime(Date time) {
        fixedTime = time == null ? null : time.getTime();
    }

    public Date now() {
        Long t = fixedTime;
        return new Date(t == null ? System.currentTimeMillis() : t);
    }
}
