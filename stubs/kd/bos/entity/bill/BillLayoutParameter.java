// Stand-in for the platform's BillLayoutParameter: what picks a bill's layout scheme (organisation and bill type, 0 for none).
package kd.bos.entity.bill;

public class BillLayoutParameter {
    private long orgId;
    private long billTypeId;

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public long getBillTypeId() {
        return billTypeId;
    }

    public void setBillTypeId(long billTypeId) {
        this.billTypeId = billTypeId;
    }
}
