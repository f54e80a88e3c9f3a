package kd.bos.form.operate.webapi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.FlexEntityType;
import kd.bos.entity.flex.FlexProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FlexProp;

/**
 * Identifies one posted flex value: the flex field, its flex type, and the dimension values
 * given, as parallel lists of dimension property names (in the flex type's order) and value
 * texts. A basedata dimension's text is "field:=value" (the field the record is searched by, or
 * "id"); other dimensions keep the posted text. Equal keys resolve to the same flex data, whatever
 * row or base record they came from.
 */
public final class FlexValueCacheKey {

    private static final String SEPARATOR = ":=";

    private final String flexPropName;

    private final int flexTypeId;

    private final String baseEntityName;

    private final Object basePk;

    private final FlexEntityType flexEntityType;

    private final List<String> flexItems;

    private final List<String> flexItemValues;

    private FlexValueCacheKey(String flexPropName, int flexTypeId, String baseEntityName, Object basePk,
            FlexEntityType flexEntityType, List<String> flexItems, List<String> flexItemValues) {
        this.flexPropName = flexPropName;
        this.flexTypeId = flexTypeId;
        this.baseEntityName = baseEntityName;
        this.basePk = basePk;
        this.flexEntityType = flexEntityType;
        this.flexItems = Collections.unmodifiableList(flexItems);
        this.flexItemValues = Collections.unmodifiableList(flexItemValues);
    }

    /**
     * Reads the posted dimension values (keyed by dimension name, or by flex field) for the
     * dimensions of the flex type; dimensions not posted are left out.
     */
    @SuppressWarnings("unchecked")
    public static FlexValueCacheKey create(BasedataProp baseProp, FlexProp flexProp, FlexEntityType flexEntityType,
            Map<String, Object> flexValue, Object basePk) {
        List<String> items = new ArrayList<>();
        List<String> values = new ArrayList<>();
        for (FlexProperty fp : flexEntityType.getFlexProperties()) {
            Object value = null;
            if (fp.getName() != null) {
                value = flexValue.get(fp.getName().toString());
            }
            if (value == null) {
                value = flexValue.get(fp.getFlexField());
            }
            if (value == null) {
                continue;
            }
            String itemName = getItemPropName(flexEntityType, flexProp, fp);
            IDataEntityProperty itemProp = flexEntityType.findProperty(itemName);
            items.add(itemName);
            if (itemProp instanceof BasedataProp) {
                values.add(toSearchText((BasedataProp) itemProp, value));
            } else if (value instanceof Map) {
                Object v = ((Map<String, Object>) value).get("number");
                values.add(v == null ? "" : v.toString());
            } else {
                values.add(value.toString());
            }
        }
        String baseEntityName = baseProp == null ? null : baseProp.getBaseEntityId();
        return new FlexValueCacheKey(flexProp.getName(), flexProp.getFlexTypeId(), baseEntityName, basePk,
                flexEntityType, items, values);
    }

    /**
     * Name of a dimension's property in the flex entity type: "$$&lt;flexKey&gt;__&lt;flexField&gt;",
     * or the flex field itself when the type names its properties so.
     */
    static String getItemPropName(FlexEntityType flexEntityType, FlexProp flexProp, FlexProperty fp) {
        String name = String.format("$$%s__%s", flexProp.getName(), fp.getFlexField());
        if (flexEntityType.findProperty(name) == null && flexEntityType.findProperty(fp.getFlexField()) != null) {
            return fp.getFlexField();
        }
        return name;
    }

    @SuppressWarnings("unchecked")
    private static String toSearchText(BasedataProp itemProp, Object value) {
        String numberField = "number";
        String nameField = "name";
        if (itemProp.getComplexType() instanceof BasedataEntityType) {
            BasedataEntityType type = (BasedataEntityType) itemProp.getComplexType();
            if (StringUtils.isNotBlank(type.getNumberProperty())) {
                numberField = type.getNumberProperty();
            }
            if (StringUtils.isNotBlank(type.getNameProperty())) {
                nameField = type.getNameProperty();
            }
        }
        if (!(value instanceof Map)) {
            return numberField + SEPARATOR + value;
        }
        Map<String, Object> map = (Map<String, Object>) value;
        if (map.get("id") != null) {
            return "id" + SEPARATOR + map.get("id");
        }
        Object importprop = map.get("importprop");
        if (StringUtils.isNotBlank(importprop)) {
            Object v = map.get(importprop.toString());
            return importprop + SEPARATOR + (v == null ? "" : v);
        }
        if (map.containsKey("number")) {
            Object v = map.get("number");
            return numberField + SEPARATOR + (v == null ? "" : v);
        }
        Object v = map.get("name");
        return nameField + SEPARATOR + (v == null ? "" : v);
    }

    public String getFlexPropName() {
        return flexPropName;
    }

    public int getFlexTypeId() {
        return flexTypeId;
    }

    public String getBaseEntityName() {
        return baseEntityName;
    }

    /**
     * Key of the base record the value was posted with (not part of the key's identity).
     */
    public Object getBasePk() {
        return basePk;
    }

    /**
     * The flex type the value was read with (not part of the key's identity).
     */
    public FlexEntityType getFlexEntityType() {
        return flexEntityType;
    }

    public List<String> getFlexItems() {
        return flexItems;
    }

    public List<String> getFlexItemValues() {
        return flexItemValues;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FlexValueCacheKey)) {
            return false;
        }
        FlexValueCacheKey other = (FlexValueCacheKey) o;
        return flexTypeId == other.flexTypeId && Objects.equals(flexPropName, other.flexPropName)
                && flexItems.equals(other.flexItems) && flexItemValues.equals(other.flexItemValues);
    }

    @Override
    public int hashCode() {
        return Objects.hash(flexPropName, flexTypeId, flexItems, flexItemValues);
    }

    @Override
    public String toString() {
        return flexPropName + flexItems + "=" + flexItemValues;
    }
}
