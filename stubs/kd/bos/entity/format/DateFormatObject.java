// Stand-in for the platform's DateFormatObject: the date pattern a user sees dates in (e.g. "yyyy-MM-dd").
package kd.bos.entity.format;

import java.io.Serializable;

public class DateFormatObject implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final String DEFAULT_PATTERN = "yyyy-MM-dd";

    private final String pattern;

    public DateFormatObject(String pattern) {
        this.pattern = pattern;
    }
}
