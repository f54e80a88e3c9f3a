// Stand-in for the platform's BillEntityType: the main type of a bill, with the keys of its bill-number, status and bill-type fields; its main organization field is found through the main-org key.
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.MainOrgProp;

public class BillEntityType extends MainEntityType {
    private String billNo;
    private String billStatus;
    private String billType;

    public BillEntityType() {
    }

    public BillEntityType(String name) {
        super(name);
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(String billStatus) {
        this.billStatus = billStatus;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    /** The head property named by the main-org key when it is a main-org field, else null. */
    public MainOrgProp getMainOrgProperty() {
        IDataEntityProperty p = getProperty(getMainOrg());
        return p instanceof MainOrgProp ? (MainOrgProp) p : null;
    }
}
