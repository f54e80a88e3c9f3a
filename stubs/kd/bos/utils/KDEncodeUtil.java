// Stand-in for the platform's KDEncodeUtil: the client's text encoding, here "kdbase64:" + Base64 of the UTF-8 text.
package kd.bos.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class KDEncodeUtil {
    public static final String HEADER = "kdbase64:";

    public static String kdEncoding(String type, String text) {
        if (text == null) {
            return null;
        }
        return HEADER + Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** Text without the header is returned unchanged. */
    public static String kdDecoding(String text) {
        if (text == null || !text.startsWith(HEADER)) {
            return text;
        }
        return new String(Base64.getDecoder().decode(text.substring(HEADER.length())), StandardCharsets.UTF_8);
    }
}
