// Stand-in for the platform's TimeService: the current time, from the system clock.
package kd.bos.service;

import java.util.Date;

public class TimeService implements ITimeService {
    public Date now() {
        return new Date(System.currentTimeMillis());
    }
}
