// Stand-in for the platform's EntityTracer: tracing is off, so spans are no-ops and reported tags and exceptions are not recorded.
package kd.bos.dataentity.trace;

import java.util.Map;

public final class EntityTracer {
    private EntityTracer() {
    }

    public static EntityTraceSpan create(String type, String method) {
        return new EntityTraceSpan();
    }

    public static EntityTraceSpan create(String type, String method, EntityTraceHint hint) {
        return new EntityTraceSpan();
    }

    public static boolean isRealtime() {
        return false;
    }

    /** Adds a tag to the current span; not recorded while tracing is off. */
    public static void addLocaleTag(String key, Object value) {
    }

    /** Reports an exception on the current span; not recorded while tracing is off. */
    public static void throwException(Throwable e) {
    }

    public static void throwException(String type, String method, String message, Throwable e, Map<String, ?> tags) {
    }
}
