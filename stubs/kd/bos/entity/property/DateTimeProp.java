// Stand-in for the platform's DateTimeProp: a date-time field with its region type (1 short time, 2 own time zone) and the rule that picks its time zone.
package kd.bos.entity.property;

import kd.bos.context.RequestContext;
import kd.bos.service.InteTimeZone;

public class DateTimeProp extends FieldProp {
    private int regionType;
    private String timeZoneTransType = InteTimeZone.TransType.UserTimeZone.getValue();

    public int getRegionType() {
        return regionType;
    }

    public void setRegionType(int regionType) {
        this.regionType = regionType;
    }

    public void setTimeZoneTransType(String timeZoneTransType) {
        this.timeZoneTransType = timeZoneTransType;
    }

    /** The zone of this field's values: the org's, the system's, or the current user's (the system's without a request context). */
    public InteTimeZone getTimeZone(long orgId) {
        switch (InteTimeZone.TransType.get(timeZoneTransType)) {
            case OrgTimeZone:
                return InteTimeZone.getOrgTimeZone(orgId);
            case SysTimeZone:
                return InteTimeZone.getSysTimeZone();
            default:
                RequestContext ctx = RequestContext.get();
                return ctx == null || ctx.getUserId() == null ? InteTimeZone.getSysTimeZone()
                        : InteTimeZone.getUserTimeZone(ctx.getCurrUserId());
        }
    }
}
