// Stand-in for the platform's NumberFormatProvider: works out, for a slice of entry rows, the formats of the columns whose precision comes from another field (currency for amounts, unit for quantities, org time zone for date-times), per column and per row.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.datamodel.FmtBaseDataPropField;
import kd.bos.entity.datamodel.FmtField;
import kd.bos.entity.datamodel.FmtInfoUtils;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.entity.property.UnitProp;

/**
 * For every formatted cell whose format comes from another field, that field is read on the row
 * (or, when the row's type has no such field, on the bill). Currencies, units and org time zones
 * met are collected by number (org by id); a cell's format is kept per absolute row index.
 * Columns whose format does not change by row (their field is on the bill, or they have none and
 * use their own scale) are listed in the column formats.
 */
public class NumberFormatProvider {
    private final Map<String, Object> colfmt = new LinkedHashMap<>();
    private final Map<String, Object> currencyfmt = new LinkedHashMap<>();
    private final Map<String, Object> unitfmt = new LinkedHashMap<>();
    private final Map<String, Object> timeZoneFmt = new LinkedHashMap<>();
    private final Map<Integer, Map<String, Object>> rowFmtInfo = new LinkedHashMap<>();
    private final Map<Integer, Map<String, Map<String, Object>>> rowAllFmtInfo = new LinkedHashMap<>();

    public NumberFormatProvider(NumberFormatInitParam param) {
        DynamicObjectCollection rows = param.getDataEntitys();
        List<?> fields = param.getFmtFields();
        for (int pos = 0; rows != null && pos < rows.size(); pos++) {
            DynamicObject row = rows.get(pos);
            int rowIndex = param.getRowStartIndex() + pos;
            for (Object field : fields) {
                if (field instanceof FmtField) {
                    FmtField f = (FmtField) field;
                    formatCell(param, row, rowIndex, f.getKey(), f.getProp(), f.getControlPropName());
                } else if (field instanceof FmtBaseDataPropField) {
                    formatRefCell(param, row, rowIndex, (FmtBaseDataPropField) field);
                }
            }
        }
    }

    private void formatCell(NumberFormatInitParam param, DynamicObject row, int rowIndex, String key,
            IDataEntityProperty prop, String controlPropName) {
        if (prop == null) {
            return;
        }
        if (controlPropName == null || controlPropName.isEmpty()) {
            if (prop instanceof DecimalProp) {
                Map<String, Object> fmt = new LinkedHashMap<>();
                fmt.put("scale", ((DecimalProp) prop).getScale());
                colfmt.put(key, fmt);
            }
            return;
        }
        boolean onRow = row != null && hasProperty(row.getDataEntityType(), controlPropName);
        DynamicObject owner = onRow ? row : param.getDataEntity();
        if (owner == null || !hasProperty(owner.getDataEntityType(), controlPropName)) {
            return;
        }
        Map<String, Object> fmt = formatOf(param, owner, prop, controlPropName);
        if (fmt == null) {
            return;
        }
        rowAllFmtInfo.computeIfAbsent(rowIndex, k -> new LinkedHashMap<>()).put(key, fmt);
        if (prop instanceof QtyProp) {
            rowFmtInfo.computeIfAbsent(rowIndex, k -> new LinkedHashMap<>()).put(key, fmt);
        }
        if (!onRow) {
            colfmt.put(key, fmt);
        }
    }

    private void formatRefCell(NumberFormatInitParam param, DynamicObject row, int rowIndex, FmtBaseDataPropField f) {
        if (row == null || f.getProp() == null || !(row.get(f.getProp().getName()) instanceof DynamicObject)) {
            return;
        }
        DynamicObject record = (DynamicObject) row.get(f.getProp().getName());
        IDataEntityProperty refProp = record.getDataEntityType().getProperties().get(f.getRefPropName());
        if (refProp instanceof DecimalProp && ((DecimalProp) refProp).getControlPropName() != null
                && hasProperty(record.getDataEntityType(), ((DecimalProp) refProp).getControlPropName())) {
            Map<String, Object> fmt = formatOf(param, record, refProp, ((DecimalProp) refProp).getControlPropName());
            if (fmt != null) {
                rowAllFmtInfo.computeIfAbsent(rowIndex, k -> new LinkedHashMap<>()).put(f.getKey(), fmt);
            }
        }
    }

    /** The format the control field's record gives the property, collected by kind; null when the field is empty. */
    private Map<String, Object> formatOf(NumberFormatInitParam param, DynamicObject owner, IDataEntityProperty prop,
            String controlPropName) {
        Object value = owner.get(controlPropName);
        if (!(value instanceof DynamicObject)) {
            return null;
        }
        DynamicObject record = (DynamicObject) value;
        IDataEntityProperty control = owner.getDataEntityType().getProperties().get(controlPropName);
        if (prop instanceof DateTimeProp) {
            Map<String, Object> fmt = FmtInfoUtils.getTimeZone(record);
            timeZoneFmt.put(String.valueOf(record.getPkValue()), fmt);
            return fmt;
        }
        if (control instanceof UnitProp) {
            UnitProp unitProp = (UnitProp) control;
            DynamicObject materiel = null;
            String materielKey = unitProp.getMaterielField();
            if (param.isApplyMaterialPrecision() && materielKey != null
                    && hasProperty(owner.getDataEntityType(), materielKey)
                    && owner.get(materielKey) instanceof DynamicObject) {
                materiel = (DynamicObject) owner.get(materielKey);
            }
            Map<String, Object> fmt = FmtInfoUtils.getUnitFmt(unitProp, record, materiel);
            unitfmt.put(String.valueOf(fmt.getOrDefault("number", record.getPkValue())), fmt);
            return fmt;
        }
        if (control instanceof CurrencyProp || prop instanceof AmountProp) {
            Map<String, Object> fmt = FmtInfoUtils.getCurrencyFmt(record);
            currencyfmt.put(String.valueOf(fmt.getOrDefault("number", record.getPkValue())), fmt);
            return fmt;
        }
        return null;
    }

    private static boolean hasProperty(IDataEntityType type, String name) {
        return type != null && type.getProperties().get(name) != null;
    }

    /** Formats of the columns that are the same on every row, by column key. */
    public Map<String, Object> getColfmt() {
        return colfmt;
    }

    /** The currencies met, by number. */
    public Map<String, Object> getCurrencyfmt() {
        return currencyfmt;
    }

    /** The units met, by number. */
    public Map<String, Object> getUnitfmt() {
        return unitfmt;
    }

    /** The org time zones met, by org id. */
    public Map<String, Object> getTimeZoneFmt() {
        return timeZoneFmt;
    }

    /** Per absolute row index, the unit formats of its quantity cells by column key. */
    public Map<Integer, Map<String, Object>> getRowFmtInfo() {
        return rowFmtInfo;
    }

    /** Per absolute row index, the format of each of its cells that has one, by column key. */
    public Map<Integer, Map<String, Map<String, Object>>> getRowAllFmtInfo() {
        return rowAllFmtInfo;
    }
}
