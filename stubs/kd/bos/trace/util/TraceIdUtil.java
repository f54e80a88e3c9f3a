// Stand-in for the platform's TraceIdUtil: the current trace id, taken from the thread's request context ("" when there is none).
package kd.bos.trace.util;

import kd.bos.context.RequestContext;

public class TraceIdUtil {
    public static String getCurrentTraceIdString() {
        RequestContext rc = RequestContext.get();
        return rc == null || rc.getTraceId() == null ? "" : rc.getTraceId();
    }
}
