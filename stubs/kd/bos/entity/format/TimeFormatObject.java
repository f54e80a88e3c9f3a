// Stand-in for the platform's TimeFormatObject: the time pattern a user sees times in; read from the user format's "timeFormat" section.
package kd.bos.entity.format;

import java.io.Serializable;

public class TimeFormatObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private String pattern = "HH:mm:ss";

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }
}
