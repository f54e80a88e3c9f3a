// Stand-in for the platform's EntityTracer: tracing is off, so spans are no-ops and reported exceptions are not recorded.
package kd.bos.dataentity.trace;

import java.util.Map;

public final class EntityTracer {
    private EntityTracer() {
    }

    public static EntityTraceSpan create(String type, String method) {
        return new EntityTraceSpan();
    }

    public static boolean isRealtime() {
        return false;
    }

    public static void throwException(String type, String method, String message, Throwable e, Map<String, ?> tags) {
    }
}
