// Stand-in for the platform's AppParam: the key of an app's parameters (app, view type, organisation, account books).
package kd.bos.entity.param;

/**
 * Plain holder of the fields that key an app's parameters, set through the constructor or setters
 * and read back unchanged.
 */
public class AppParam {
    private String appNumber;
    private String appId;
    private String viewType;
    private Long orgId;
    private Long actBookId;
    private Long acctingBookId;

    public AppParam() {
    }

    public AppParam(String appNumber, String appId, String viewType, Long orgId, Long actBookId, Long acctingBookId) {
        this.appNumber = appNumber;
        this.appId = appId;
        this.viewType = viewType;
        this.orgId = orgId;
        this.actBookId = actBookId;
        this.acctingBookId = acctingBookId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getViewType() {
        return viewType;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Long getActBookId() {
        return actBookId;
    }

    public Long getAcctingBookId() {
        return acctingBookId;
    }
}
