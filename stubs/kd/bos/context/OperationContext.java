// Stand-in for the platform's OperationContext: the thread-bound app, form, operation key and method of the operation running now; a test or the host sets it with set(...).
package kd.bos.context;

public class OperationContext {
    private static final ThreadLocal<OperationContext> CURRENT = new ThreadLocal<>();

    private String appId;
    private String formId;
    private String opKey;
    private String opMethod;

    /** The context bound to this thread, or null when none was set. */
    public static OperationContext get() {
        return CURRENT.get();
    }

    /** Binds ctx to this thread (null unbinds). */
    public static void set(OperationContext ctx) {
        if (ctx == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(ctx);
        }
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getOpKey() {
        return opKey;
    }

    public void setOpKey(String opKey) {
        this.opKey = opKey;
    }

    public String getOpMethod() {
        return opMethod;
    }

    public void setOpMethod(String opMethod) {
        this.opMethod = opMethod;
    }
}
