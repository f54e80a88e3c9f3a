package kd.bos.form.field;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.BillTypeProp;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * Reads the layout forms a bill type is bound to from the stored bill-type records
 * (bos_billtype): "layout" is the form a bill of that type opens in on the desktop, "moblayout"
 * the form it opens in on mobile. Each holds a form id, or a form record whose number is the id.
 */
final class ORMUtil {

    private static final String LAYOUT = "layout";
    private static final String MOBLAYOUT = "moblayout";

    private ORMUtil() {
    }

    /**
     * The desktop layout form of the bill type; null when the type is unknown or names none.
     */
    static String getFormIdByBillTypeId(Long billTypeId) {
        DynamicObject billType = loadBillType(billTypeId);
        return billType == null ? null : readFormId(billType, LAYOUT);
    }

    /**
     * "formId": the layout form of the bill type for the client kind, "isMobFormId": "true" when
     * that is the mobile layout. On mobile the mobile layout is taken when the type names one,
     * otherwise the desktop layout. Null when the bill type is unknown.
     */
    static Map<String, String> getFormIdByBillTypeId(Long billTypeId, boolean isMob) {
        DynamicObject billType = loadBillType(billTypeId);
        if (billType == null) {
            return null;
        }
        Map<String, String> result = new HashMap<>(2);
        String mobFormId = isMob ? readFormId(billType, MOBLAYOUT) : null;
        if (StringUtils.isNotBlank(mobFormId)) {
            result.put("formId", mobFormId);
            result.put("isMobFormId", Boolean.TRUE.toString());
        } else {
            result.put("formId", readFormId(billType, LAYOUT));
            result.put("isMobFormId", Boolean.FALSE.toString());
        }
        return result;
    }

    private static DynamicObject loadBillType(Long billTypeId) {
        if (billTypeId == null) {
            return null;
        }
        List<DynamicObject> rows = ORM.create().find(BillTypeProp.BILLTYPE_ENTITY,
                new QFilter[] { new QFilter("id", "=", billTypeId) });
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static String readFormId(DynamicObject billType, String field) {
        if (!billType.containsProperty(field)) {
            return null;
        }
        Object value = billType.get(field);
        if (value instanceof DynamicObject) {
            DynamicObject form = (DynamicObject) value;
            Object number = form.containsProperty("number") ? form.get("number") : form.getPkValue();
            return number == null ? null : number.toString();
        }
        return StringUtils.isBlank(value) ? null : value.toString();
    }
}
