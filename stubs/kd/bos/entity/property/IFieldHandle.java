// Stand-in for the platform's IFieldHandle: what a field property offers the field editors and filters (must-input flag, filter editor and default compare type, display value read from a record).
package kd.bos.entity.property;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public interface IFieldHandle extends IDataEntityProperty {
    /** True when the user must fill the field. */
    boolean isMustInput();

    /** The id of the compare type a new filter on the field starts with ("59" contains, "67" equals, "17" in). */
    default String getDefaultCompareTypeId() {
        return "59";
    }

    /** The client editor used to type filter values: text, number, date, datetime, time, combo, checkbox, basedata or org. */
    default String getFilterControlType() {
        return "text";
    }

    /** This field's value on the record, made displayable: multi-language text in the current language, null as "". */
    default Object getBasePropDisplayValue(Object dataEntity) {
        if (dataEntity == null) {
            return "";
        }
        Object value = getValueFast(dataEntity);
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        return value == null ? "" : value;
    }
}
