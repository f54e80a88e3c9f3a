// Stand-in for the platform's Log: the logging calls the code makes (messages with {} arguments, throwables).
package kd.bos.logging;

public interface Log {
    void debug(String msg);

    void debug(String format, Object... args);

    boolean isDebugEnabled();

    void info(String msg);

    void info(String format, Object... args);

    void warn(String msg);

    void warn(String msg, Throwable t);

    void error(String msg);

    void error(String msg, Throwable t);

    void error(String format, Object... args);

    void error(Throwable t);
}
