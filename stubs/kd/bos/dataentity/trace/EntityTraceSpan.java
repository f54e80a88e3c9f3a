// Stand-in for the platform's EntityTraceSpan: a no-op trace span (never realtime); closing it does nothing.
package kd.bos.dataentity.trace;

public class EntityTraceSpan implements AutoCloseable {
    public boolean isRealtime() {
        return false;
    }

    public void addTag(String key, Object value) {
    }

    public void addLocaleTag(String key, Object value) {
    }

    /** Reports an exception on the span; not recorded while tracing is off. */
    public void throwException(Throwable e) {
    }

    @Override
    public void close() {
    }
}
