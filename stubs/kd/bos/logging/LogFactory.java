// Stand-in for the platform's LogFactory: hands out Logs that print to stderr, one line "LEVEL name - message" and the stack trace if any; debug is dropped.
package kd.bos.logging;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;

public class LogFactory {
    public static Log getLog(Class<?> clazz) {
        return getLog(clazz.getName());
    }

    public static Log getLog(String name) {
        return new StderrLog(name);
    }

    private static final class StderrLog implements Log {
        private final String name;

        StderrLog(String name) {
            this.name = name;
        }

        private void print(String level, String msg, Throwable t) {
            System.err.println(level + " " + name + " - " + msg);
            if (t != null) {
                t.printStackTrace();
            }
        }

        public void debug(String msg) { }

        public void debug(String format, Object... args) { }

        /** Debug output is dropped, so callers can skip building it. */
        public boolean isDebugEnabled() { return false; }

        public void info(String msg) { print("INFO", msg, null); }

        public void info(String format, Object... args) {
            print("INFO", MessageFormatter.arrayFormat(format, args).getMessage(), null);
        }

        public void warn(String msg) { print("WARN", msg, null); }

        public void warn(String msg, Throwable t) { print("WARN", msg, t); }

        public void error(String msg) { print("ERROR", msg, null); }

        public void error(String msg, Throwable t) { print("ERROR", msg, t); }

        public void error(String format, Object... args) {
            FormattingTuple ft = MessageFormatter.arrayFormat(format, args);
            print("ERROR", ft.getMessage(), ft.getThrowable());
        }

        public void error(Throwable t) { print("ERROR", String.valueOf(t.getMessage()), t); }
    }
}
