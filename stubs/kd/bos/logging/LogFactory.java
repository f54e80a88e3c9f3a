// Stand-in for the platform's LogFactory: hands out Logs that write through slf4j, or to stderr when slf4j has no binding.
package kd.bos.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.helpers.NOPLoggerFactory;

public class LogFactory {
    private static final boolean SLF4J_BOUND = !(LoggerFactory.getILoggerFactory() instanceof NOPLoggerFactory);

    public static Log getLog(Class<?> clazz) {
        return getLog(clazz.getName());
    }

    public static Log getLog(String name) {
        return SLF4J_BOUND ? new Slf4jLog(LoggerFactory.getLogger(name)) : new StderrLog(name);
    }

    private static final class Slf4jLog implements Log {
        private final Logger logger;

        Slf4jLog(Logger logger) {
            this.logger = logger;
        }

        public void debug(String msg) { logger.debug(msg); }

        public void info(String msg) { logger.info(msg); }

        public void info(String format, Object... args) { logger.info(format, args); }

        public void warn(String msg) { logger.warn(msg); }

        public void error(String msg) { logger.error(msg); }

        public void error(String msg, Throwable t) { logger.error(msg, t); }

        public void error(String format, Object... args) { logger.error(format, args); }

        public void error(Throwable t) { logger.error(String.valueOf(t.getMessage()), t); }
    }

    // Debug is dropped; other levels print one line "LEVEL name - message" and the stack trace if any.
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

        public void info(String msg) { print("INFO", msg, null); }

        public void info(String format, Object... args) {
            print("INFO", org.slf4j.helpers.MessageFormatter.arrayFormat(format, args).getMessage(), null);
        }

        public void warn(String msg) { print("WARN", msg, null); }

        public void error(String msg) { print("ERROR", msg, null); }

        public void error(String msg, Throwable t) { print("ERROR", msg, t); }

        public void error(String format, Object... args) {
            org.slf4j.helpers.FormattingTuple ft = org.slf4j.helpers.MessageFormatter.arrayFormat(format, args);
            print("ERROR", ft.getMessage(), ft.getThrowable());
        }

        public void error(Throwable t) { print("ERROR", String.valueOf(t.getMessage()), t); }
    }
}
