// Stand-in for the platform's EntityTraceHint: hints passed when a trace span is created (here only "do not link to APM", which changes nothing while tracing is off).
package kd.bos.dataentity.trace;

public class EntityTraceHint {
    private static final EntityTraceHint DIS_LINK_APM = new EntityTraceHint(true);

    private final boolean disLinkAPM;

    private EntityTraceHint(boolean disLinkAPM) {
        this.disLinkAPM = disLinkAPM;
    }

    /** The hint that keeps a span out of the APM trace. */
    public static EntityTraceHint getHintDisLinkAPM() {
        return DIS_LINK_APM;
    }
}
