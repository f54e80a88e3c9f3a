// Stand-in for the platform's TimeProp: a time-of-day field, stored as seconds of the day.
package kd.bos.entity.property;

import kd.bos.exception.KDBizException;

public class TimeProp extends FieldProp {
    public TimeProp(String name) {
        super(name, Integer.class);
    }

    @Override
    public String getDefaultCompareTypeId() {
        return "67";
    }

    @Override
    public String getFilterControlType() {
        return "time";
    }

    /**
     * Seconds of the day for a time text ("HH:mm" or "HH:mm:ss"); numbers are taken as seconds,
     * null and blank text stay null. Text that is not a time of day is rejected naming the field.
     */
    public static Object timeToSecond(Object value, String propName) {
        if (value == null || value instanceof Number) {
            return value;
        }
        String text = value.toString().trim();
        if (text.isEmpty()) {
            return null;
        }
        if (text.matches("\\d+")) {
            return Integer.valueOf(text);
        }
        String[] parts = text.split(":");
        if (parts.length == 2 || parts.length == 3) {
            try {
                int h = Integer.parseInt(parts[0].trim());
                int m = Integer.parseInt(parts[1].trim());
                int s = parts.length == 3 ? Integer.parseInt(parts[2].trim()) : 0;
                if (h >= 0 && h < 24 && m >= 0 && m < 60 && s >= 0 && s < 60) {
                    return h * 3600 + m * 60 + s;
                }
            } catch (NumberFormatException e) {
                // falls through to the rejection below
            }
        }
        throw new KDBizException(String.format("%s: \"%s\" is not a time of day (HH:mm:ss).", propName, text));
    }
}
