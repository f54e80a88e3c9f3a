// Stand-in for the platform's BaseShowParameter: show parameter of a basedata form, a bill show parameter that also carries the org(s) the record is used in.
package kd.bos.base;

import java.util.ArrayList;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class BaseShowParameter extends BillShowParameter {
    private long useOrgId;
    private List<Long> useOrgIds = new ArrayList<>();

    /** The org the basedata form works in (0: none chosen). */
    @SimplePropertyAttribute
    public long getUseOrgId() {
        return useOrgId;
    }

    public void setUseOrgId(long useOrgId) {
        this.useOrgId = useOrgId;
    }

    /** The orgs chosen when several are; empty otherwise. */
    @SimplePropertyAttribute
    public List<Long> getUseOrgIds() {
        return useOrgIds;
    }

    public void setUseOrgIds(List<Long> useOrgIds) {
        this.useOrgIds = useOrgIds;
    }
}
