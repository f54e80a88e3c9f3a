// Stand-in for the platform's PlaineyeLogInfo: one record of a user viewing a private field in plain text: bill, field, entity, terminal, scene, org and user.
package kd.bos.entity.privacy;

public class PlaineyeLogInfo {
    private String billno;
    private String fieldIdent;
    private String fielDesc;
    private String fentity_number;
    private String opTerminal;
    private String opType;
    private long orgId;
    private long currUserId;

    public void setBillno(String billno) {
        this.billno = billno;
    }

    public void setFieldIdent(String fieldIdent) {
        this.fieldIdent = fieldIdent;
    }

    public void setFielDesc(String fielDesc) {
        this.fielDesc = fielDesc;
    }

    public void setFentity_number(String fentity_number) {
        this.fentity_number = fentity_number;
    }

    public void setOpTerminal(String opTerminal) {
        this.opTerminal = opTerminal;
    }

    public void setOpType(String opType) {
        this.opType = opType;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }
}
