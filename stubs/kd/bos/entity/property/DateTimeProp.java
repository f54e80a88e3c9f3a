// Stand-in for the platform's DateTimeProp: a date-time field with its region type (1 short time, 2 own time zone) and the rule that picks its time zone.
package kd.bos.entity.property;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.service.InteTimeZone;

public class DateTimeProp extends FieldProp {
    private int regionType;
    private String timeZoneTransType = InteTimeZone.TransType.UserTimeZone.getValue();
    private String quickOptions;
    private String relateOrg;

    public DateTimeProp() {
        setPropertyType(Date.class);
    }

    public DateTimeProp(String name) {
        super(name, Date.class);
    }

    public int getRegionType() {
        return regionType;
    }

    public void setRegionType(int regionType) {
        this.regionType = regionType;
    }

    public String getTimeZoneTransType() {
        return timeZoneTransType;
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

    /** The format of the field's values: date and time to the second. */
    public DateFormat getDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    /** The quick date-range options offered, comma-separated option ids ("today,thisweek"), or null. */
    public String getQuickOptions() {
        return quickOptions;
    }

    public void setQuickOptions(String quickOptions) {
        this.quickOptions = quickOptions;
    }

    /** The key of the org field whose time zone applies to the value, or null. */
    public String getRelateOrg() {
        return relateOrg;
    }

    @Override
    public String getDefaultCompareTypeId() {
        return "67";
    }

    @Override
    public String getFilterControlType() {
        return "datetime";
    }
}
