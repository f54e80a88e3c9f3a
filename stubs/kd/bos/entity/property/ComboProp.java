// Stand-in for the platform's ComboProp: a drop-down field with its items, optionally rejecting values that are no item.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ValueMapItem;

public class ComboProp extends FieldProp {
    private final List<ValueMapItem> comboItems = new ArrayList<>();
    private boolean comboValueCheck;

    public ComboProp() {
        setPropertyType(String.class);
    }

    public ComboProp(String name) {
        super(name, String.class);
    }

    /** The items in display order (filled by the caller). */
    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }

    /** The caption (in the current language) of the item whose value is given, or null when no item has it. */
    public String getItemByName(String value) {
        if (value == null) {
            return null;
        }
        for (ValueMapItem item : comboItems) {
            if (value.equals(item.getValue())) {
                return item.getName() == null ? null : item.getName().getLocaleValue();
            }
        }
        return null;
    }

    /** True when a value that is no item's value is rejected. */
    public boolean isComboValueCheck() {
        return comboValueCheck;
    }

    public void setComboValueCheck(boolean comboValueCheck) {
        this.comboValueCheck = comboValueCheck;
    }

    @Override
    public String getDefaultCompareTypeId() {
        return "17";
    }

    @Override
    public String getFilterControlType() {
        return "combo";
    }
}
