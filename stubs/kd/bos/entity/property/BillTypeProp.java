// Stand-in for the platform's BillTypeProp: a bill-type field; finds the default bill type of a bill among the stored bill-type records.
package kd.bos.entity.property;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class BillTypeProp extends BasedataProp {
    public static final String BILLTYPE_ENTITY = "bos_billtype";

    public BillTypeProp(String name) {
        super(name, BILLTYPE_ENTITY);
    }

    /**
     * The id of the stored bill type of the bill (billformid = entityNumber) flagged isdefault, or
     * null when there is none.
     */
    public Long queryDefaultBillType(String entityNumber) {
        String entity = getBaseEntityId() == null ? BILLTYPE_ENTITY : getBaseEntityId();
        List<DynamicObject> rows = ORM.create().find(entity, new QFilter[] {
            new QFilter("billformid", "=", entityNumber), new QFilter("isdefault", "=", Boolean.TRUE)});
        if (rows.isEmpty() || rows.get(0).getPkValue() == null) {
            return null;
        }
        Object pk = rows.get(0).getPkValue();
        return pk instanceof Number ? ((Number) pk).longValue() : Long.valueOf(pk.toString());
    }
}
