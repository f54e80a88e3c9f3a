// Stand-in for the platform's IFormat: makes the java.text.Format of one kind of value from a user's FormatObject.
package kd.bos.entity.format;

import java.math.BigDecimal;
import java.text.Format;

public interface IFormat {
    Format getFormat(FormatObject formatObject);

    /** The formatted text of value, without a minus sign when value rounds to zero at the format's fraction digits. */
    String formatZeroPos(String formatted, BigDecimal value, NumberFormatObject numberFormat);
}
