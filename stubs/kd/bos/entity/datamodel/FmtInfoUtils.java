// Stand-in for the platform's FmtInfoUtils: the display formats the client gets for amounts (currency), quantities (unit) and org time zones, read from the basedata records; no main currency's format is held (an empty map).
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.MaterielProp;
import kd.bos.entity.property.UnitProp;
import kd.bos.service.InteTimeZone;

public class FmtInfoUtils {
    public static synchronized Map<String, Object> getMainCurrencyFmt() {
        return new HashMap<>();
    }

    /** A currency's format: its number, sign, amount and price precision (those the record has); empty for null. */
    public static Map<String, Object> getCurrencyFmt(DynamicObject currency) {
        return copy(currency, "number", "sign", "amtprecision", "priceprecision");
    }

    /** A unit's format: its number, precision and rounding (those the record has); empty for null. */
    public static Map<String, Object> getUnitFmt(DynamicObject unit) {
        return copy(unit, "number", "precision", "precisionaccount");
    }

    /**
     * A unit's format for a quantity field: the unit's, where the material record overrides the
     * precision and rounding it sets itself.
     */
    public static Map<String, Object> getUnitFmt(UnitProp unitProp, DynamicObject unit, DynamicObject materiel) {
        Map<String, Object> fmt = getUnitFmt(unit);
        if (unit != null) {
            fmt.putAll(copy(materiel, "precision", "precisionaccount"));
        }
        return fmt;
    }

    /** An org's time zone: its id, description and offset from UTC in milliseconds; empty for null. */
    public static Map<String, Object> getTimeZone(DynamicObject org) {
        Map<String, Object> fmt = new LinkedHashMap<>();
        if (org == null || org.getPkValue() == null) {
            return fmt;
        }
        InteTimeZone zone = InteTimeZone.getOrgTimeZone(Long.parseLong(org.getPkValue().toString()));
        TimeZone tz = zone.getTimeZone();
        fmt.put("id", tz.getID());
        fmt.put("desc", zone.getTimeZoneDesc());
        fmt.put("offset", tz.getRawOffset());
        return fmt;
    }

    /** True when the model's entity has a material field, whose unit precision then applies to quantities. */
    public static boolean applyMaterialPrecision(IDataModel model) {
        MainEntityType type = model.getDataEntityType();
        if (type == null) {
            return false;
        }
        for (EntityType entity : type.getAllEntities().values()) {
            for (IDataEntityProperty p : entity.getProperties()) {
                if (p instanceof MaterielProp) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Map<String, Object> copy(DynamicObject obj, String... names) {
        Map<String, Object> fmt = new LinkedHashMap<>();
        if (obj != null) {
            for (String name : names) {
                if (obj.containsProperty(name) && obj.get(name) != null) {
                    fmt.put(name, obj.get(name));
                }
            }
        }
        return fmt;
    }
}
