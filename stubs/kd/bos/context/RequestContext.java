// Stand-in for the platform's RequestContext: the thread-bound account, tenant, user and session of the current request; a test or the example sets it with set(...).
package kd.bos.context;

import kd.bos.lang.Lang;

public class RequestContext {
    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();

    private String accountId;
    private String tenantId;
    private String tenantCode;
    private String queryString;
    private Lang lang;
    private String userId;
    private long orgId;
    private String traceId;
    private String globalSessionId;

    /** The context bound to this thread, or null when none was set. */
    public static RequestContext get() {
        return CURRENT.get();
    }

    /** Binds ctx to this thread (null unbinds). */
    public static void set(RequestContext ctx) {
        if (ctx == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(ctx);
        }
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    /** The tenant's code (as cross-tenant calls name the tenant). */
    public String getTenantCode() {
        return tenantCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }

    /** The query string of the client request being served (e.g. "ac=setRowDataByNumber"). */
    public String getQueryString() {
        return queryString;
    }

    /** The request's language; the thread's Lang when none was set. */
    public Lang getLang() {
        return lang == null ? Lang.get() : lang;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /** The user id as a number; the user id must be numeric. */
    public long getCurrUserId() {
        return Long.parseLong(userId);
    }

    public long getOrgId() {
        return orgId;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getGlobalSessionId() {
        return globalSessionId;
    }
}
