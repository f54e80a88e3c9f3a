// Stand-in for the platform's InteTimeZone: a java.util.TimeZone chosen for a user, an org or the system from the zone ids registered here; anything unregistered uses the system zone (the JVM default unless one was set).
package kd.bos.service;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class InteTimeZone {
    private static final Map<Long, String> USER_ZONES = new ConcurrentHashMap<>();
    private static final Map<Long, String> ORG_ZONES = new ConcurrentHashMap<>();
    private static volatile String sysZoneId;

    private final TimeZone timeZone;

    public InteTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    /** How a date-time field picks its zone: the user's, its org's or the system's. */
    public enum TransType {
        UserTimeZone("1"), OrgTimeZone("2"), SysTimeZone("3");

        private final String value;

        TransType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /** The type with this value; unknown or null values mean the user's zone. */
        public static TransType get(String value) {
            for (TransType type : values()) {
                if (type.value.equals(value)) {
                    return type;
                }
            }
            return UserTimeZone;
        }
    }

    /** Sets a user's zone; null removes it (the system zone applies again). */
    public static void setUserTimeZone(long userId, String zoneId) {
        put(USER_ZONES, userId, zoneId);
    }

    /** Sets an org's zone; null removes it (the system zone applies again). */
    public static void setOrgTimeZone(long orgId, String zoneId) {
        put(ORG_ZONES, orgId, zoneId);
    }

    private static void put(Map<Long, String> zones, long id, String zoneId) {
        if (zoneId == null) {
            zones.remove(id);
        } else {
            zones.put(id, zoneId);
        }
    }

    /** Sets the system zone; null goes back to the JVM default. */
    public static void setSysTimeZone(String zoneId) {
        sysZoneId = zoneId;
    }

    public static InteTimeZone getSysTimeZone() {
        String id = sysZoneId;
        return new InteTimeZone(id == null ? TimeZone.getDefault() : TimeZone.getTimeZone(id));
    }

    public static InteTimeZone getUserTimeZone(long userId) {
        String id = USER_ZONES.get(userId);
        return id == null ? getSysTimeZone() : new InteTimeZone(TimeZone.getTimeZone(id));
    }

    public static InteTimeZone getOrgTimeZone(long orgId) {
        String id = ORG_ZONES.get(orgId);
        return id == null ? getSysTimeZone() : new InteTimeZone(TimeZone.getTimeZone(id));
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    /** The zone's id, e.g. "Asia/Shanghai". */
    public String getTimeZoneDesc() {
        return timeZone.getID();
    }

    /** date as "yyyy-MM-dd HH:mm:ss" in this zone. */
    public String format(Date date) {
        return format(date, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
    }

    /** Formats date in this zone (a copy of df is used, so df keeps its own zone). */
    public String format(Date date, DateFormat df) {
        DateFormat copy = (DateFormat) df.clone();
        copy.setTimeZone(timeZone);
        return copy.format(date);
    }

    /** Parses text as a local time of this zone (a copy of df is used, so df keeps its own zone). */
    public Date parse(String text, DateFormat df) throws ParseException {
        DateFormat copy = (DateFormat) df.clone();
        copy.setTimeZone(timeZone);
        return copy.parse(text);
    }
}
