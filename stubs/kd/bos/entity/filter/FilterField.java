// Stand-in for the platform's FilterField: a filterable field path of an entity ("billno", "org.name", "entryentity.qty") resolved to its properties, caption and compare types.
package kd.bos.entity.filter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.RefBillProp;
import kd.bos.entity.property.TimeProp;

/**
 * The path is walked from the main type: an entry property steps into its row type, a basedata
 * or referenced-bill property into the referenced type. A path ending on a basedata property is
 * completed with the referenced type's name property (or number, or primary key). srcFieldProp is
 * the first property of the path that is not an entry (the field of the entity the path starts
 * from), latestParent the last basedata/referenced-bill property crossed (null for plain fields),
 * fieldProp the property whose values are compared.
 */
public class FilterField {
    private final MainEntityType mainType;
    private final String fieldName;
    private final String fullFieldName;
    private final IDataEntityProperty fieldProp;
    private final IDataEntityProperty srcFieldProp;
    private final IDataEntityProperty latestParent;
    private final String refPropKey;
    private final LocaleString caption;
    private String compareGroupID;
    private List<CompareType> compareTypes;
    private final List<CompareType> customCompareTypes = new ArrayList<>();

    private FilterField(MainEntityType mainType, String fieldName, String fullFieldName,
            IDataEntityProperty fieldProp, IDataEntityProperty srcFieldProp, IDataEntityProperty latestParent,
            String refPropKey, LocaleString caption) {
        this.mainType = mainType;
        this.fieldName = fieldName;
        this.fullFieldName = fullFieldName;
        this.fieldProp = fieldProp;
        this.srcFieldProp = srcFieldProp;
        this.latestParent = latestParent;
        this.refPropKey = refPropKey;
        this.caption = caption;
        this.compareGroupID = groupOf(fieldProp, latestParent);
        this.compareTypes = compareTypesOf(compareGroupID);
    }

    /** The filter field for the path, or null when the type is null or the path does not resolve. */
    public static FilterField create(MainEntityType mainType, String fieldName) {
        if (mainType == null || fieldName == null || fieldName.trim().isEmpty()) {
            return null;
        }
        String[] parts = fieldName.trim().split("\\.");
        IDataEntityType type = mainType;
        IDataEntityProperty prop = null;
        IDataEntityProperty src = null;
        IDataEntityProperty parent = null;
        StringBuilder refKey = new StringBuilder();
        List<String> captions = new ArrayList<>();
        for (int i = 0; i < parts.length; i++) {
            if (type == null) {
                return null;
            }
            prop = type.getProperties().get(parts[i]);
            if (prop == null && i == 0) {
                prop = findInEntries(mainType, parts[i]);
            }
            if (prop == null) {
                return null;
            }
            captions.add(captionOf(prop));
            boolean entry = prop instanceof ICollectionProperty && !(prop instanceof IBasedataField);
            if (src == null && !entry) {
                src = prop;
            }
            if (parent != null) {
                if (refKey.length() > 0) {
                    refKey.append('.');
                }
                refKey.append(prop.getName());
            }
            if (isReference(prop)) {
                parent = prop;
                refKey.setLength(0);
                type = ((IComplexProperty) prop).getComplexType();
            } else if (prop instanceof ICollectionProperty) {
                type = ((ICollectionProperty) prop).getItemType();
            } else {
                type = null;
            }
        }
        String fullName = fieldName.trim();
        if (isReference(prop) && type != null) {
            IDataEntityProperty display = displayPropOf(type);
            if (display != null) {
                prop = display;
                refKey.setLength(0);
                refKey.append(display.getName());
                fullName = fullName + "." + display.getName();
                captions.add(captionOf(display));
            }
        }
        if (prop instanceof ICollectionProperty && !(prop instanceof IBasedataField)) {
            return null;
        }
        String key = parent == null ? prop.getName() : refKey.toString();
        return new FilterField(mainType, fieldName.trim(), fullName, prop, src, parent, key,
                new LocaleString(String.join(".", captions)));
    }

    private static boolean isReference(IDataEntityProperty prop) {
        return prop instanceof IComplexProperty
                && (prop instanceof IBasedataField || prop instanceof RefBillProp || prop instanceof OrgProp);
    }

    private static IDataEntityProperty findInEntries(IDataEntityType type, String name) {
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof ICollectionProperty && !(p instanceof IBasedataField)) {
                IDataEntityType item = ((ICollectionProperty) p).getItemType();
                if (item != null) {
                    IDataEntityProperty found = item.getProperties().get(name);
                    if (found == null) {
                        found = findInEntries(item, name);
                    }
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    private static IDataEntityProperty displayPropOf(IDataEntityType type) {
        if (type instanceof BasedataEntityType) {
            BasedataEntityType bt = (BasedataEntityType) type;
            String[] names = { bt.getNameProperty(), bt.getNumberProperty() };
            for (String name : names) {
                if (name != null && type.getProperties().get(name) != null) {
                    return type.getProperties().get(name);
                }
            }
        }
        for (String name : new String[] { "name", "number" }) {
            if (type.getProperties().get(name) != null) {
                return type.getProperties().get(name);
            }
        }
        return type.getPrimaryKey();
    }

    private static String captionOf(IDataEntityProperty prop) {
        if (prop.getDisplayName() != null) {
            String text = prop.getDisplayName().toString();
            if (text != null && !text.isEmpty()) {
                return text;
            }
        }
        return prop.getName();
    }

    private static boolean isNumber(IDataEntityProperty prop) {
        if (prop instanceof DecimalProp || prop instanceof IntegerProp || prop instanceof LongProp) {
            return true;
        }
        Class<?> t = prop.getPropertyType();
        return t != null && (Number.class.isAssignableFrom(t) || t == int.class || t == long.class
                || t == short.class || t == double.class || t == float.class || t == BigDecimal.class);
    }

    private static boolean isBoolean(IDataEntityProperty prop) {
        Class<?> t = prop.getPropertyType();
        return prop instanceof BooleanProp || t == Boolean.class || t == boolean.class;
    }

    private static boolean isDate(IDataEntityProperty prop) {
        Class<?> t = prop.getPropertyType();
        return prop instanceof DateTimeProp || (t != null && Date.class.isAssignableFrom(t));
    }

    private static String groupOf(IDataEntityProperty prop, IDataEntityProperty parent) {
        if (prop instanceof ItemClassProp || parent instanceof ItemClassProp) {
            return FilterMetadata.GROUP_ITEMCLASS;
        }
        if (prop instanceof ComboProp) {
            return FilterMetadata.GROUP_COMBO;
        }
        if (isBoolean(prop)) {
            return FilterMetadata.GROUP_BOOLEAN;
        }
        if (prop instanceof TimeProp) {
            return FilterMetadata.GROUP_TIME;
        }
        if (isDate(prop)) {
            return FilterMetadata.GROUP_DATE;
        }
        if (isNumber(prop) && !(parent != null && prop == primaryKeyOf(parent))) {
            return FilterMetadata.GROUP_NUMBER;
        }
        if (parent instanceof OrgProp) {
            return FilterMetadata.GROUP_ORG;
        }
        if (parent != null) {
            return FilterMetadata.GROUP_BASEDATA;
        }
        return FilterMetadata.GROUP_TEXT;
    }

    private static IDataEntityProperty primaryKeyOf(IDataEntityProperty reference) {
        IDataEntityType type = ((IComplexProperty) reference).getComplexType();
        return type == null ? null : type.getPrimaryKey();
    }

    private static List<CompareType> compareTypesOf(String groupIds) {
        List<CompareType> result = new ArrayList<>();
        for (String group : groupIds.split(",")) {
            for (CompareType ct : FilterMetadata.get().getCompareTypes(group.trim())) {
                boolean present = false;
                for (CompareType existing : result) {
                    present |= existing.getId().equals(ct.getId());
                }
                if (!present) {
                    result.add(ct);
                }
            }
        }
        return result;
    }

    /** The field name as asked for. */
    public String getFieldName() {
        return fieldName;
    }

    /** The field name completed with the display property when it ends on a basedata field ("org" gives "org.name"). */
    public String getFullFieldName() {
        return fullFieldName;
    }

    public IDataEntityProperty getFieldProp() {
        return fieldProp;
    }

    public IDataEntityProperty getSrcFieldProp() {
        return srcFieldProp;
    }

    public String getSrcFieldKey() {
        return srcFieldProp == null ? null : srcFieldProp.getName();
    }

    public IDataEntityProperty getLatestParent() {
        return latestParent;
    }

    /** The path below the latest basedata parent ("name" for "org.name"); the field's own name for plain fields. */
    public String getRefPropKey() {
        return refPropKey;
    }

    public MainEntityType getMainType() {
        return mainType;
    }

    public LocaleString getCaption() {
        return caption;
    }

    /** The ids of the compare groups whose compare types the field offers, comma-separated ("0", "0,9"). */
    public String getCompareGroupID() {
        return compareGroupID;
    }

    public void setCompareGroupID(String compareGroupID) {
        this.compareGroupID = compareGroupID;
    }

    /** The field's compare types; the list itself, so callers may change it. */
    public List<CompareType> getCompareTypes() {
        return compareTypes;
    }

    public void setCompareTypes(List<CompareType> compareTypes) {
        this.compareTypes = compareTypes == null ? new ArrayList<>() : compareTypes;
    }

    /** The field's compare type with the id (its own ones first, then the custom ones), or null. */
    public CompareType getCompareType(String id) {
        if (id == null) {
            return null;
        }
        for (CompareType ct : compareTypes) {
            if (id.equals(ct.getId())) {
                return ct;
            }
        }
        for (CompareType ct : customCompareTypes) {
            if (id.equals(ct.getId())) {
                return ct;
            }
        }
        return null;
    }

    /** Compare types added for this field on top of its groups' ones. */
    public List<CompareType> getCustomCompareTypes() {
        return customCompareTypes;
    }

    /** The compare type a new single-value condition on the field starts with. */
    public String getDefaultCompareTypeId() {
        return defaultCompareType(false).getId();
    }

    /** The compare type a condition with several values on the field starts with. */
    public String getDefaultMultiCompareTypeId() {
        return defaultCompareType(true).getId();
    }

    private CompareTypeEnum defaultCompareType(boolean multi) {
        String group = compareGroupID.split(",")[0].trim();
        switch (group) {
            case FilterMetadata.GROUP_NUMBER:
                return multi ? CompareTypeEnum.IN : CompareTypeEnum.EQUAL;
            case FilterMetadata.GROUP_DATE:
            case FilterMetadata.GROUP_BOOLEAN:
            case FilterMetadata.GROUP_TIME:
                return CompareTypeEnum.EQUAL;
            case FilterMetadata.GROUP_COMBO:
                return CompareTypeEnum.IN;
            case FilterMetadata.GROUP_ORG:
                return multi ? CompareTypeEnum.ORGIN : CompareTypeEnum.LIKE;
            case FilterMetadata.GROUP_ITEMCLASS:
                return multi ? CompareTypeEnum.ITEMCLASSEQUALS : CompareTypeEnum.ITEMCLASSLIKE;
            default:
                return multi ? CompareTypeEnum.IN : CompareTypeEnum.LIKE;
        }
    }

    /**
     * The client editor of the compared values: combo, checkbox, time, date, datetime,
     * number or text.
     */
    public String getFilterControlType() {
        if (fieldProp instanceof ComboProp) {
            return "combo";
        }
        if (isBoolean(fieldProp)) {
            return "checkbox";
        }
        if (fieldProp instanceof TimeProp) {
            return "time";
        }
        if (fieldProp instanceof DateProp) {
            return "date";
        }
        if (isDate(fieldProp)) {
            return "datetime";
        }
        if (isNumber(fieldProp)) {
            return "number";
        }
        return "text";
    }

    /** "org" or "basedata" for the display field of an organisation or basedata field, else the filter control type. */
    public String getBaseDataClientType() {
        if (latestParent instanceof IBasedataField && !(fieldProp instanceof ComboProp) && !isBoolean(fieldProp)
                && !isDate(fieldProp)) {
            return latestParent instanceof OrgProp ? "org" : "basedata";
        }
        return getFilterControlType();
    }

    /** The combo items of a combo field; empty for other fields. */
    public List<ValueMapItem> getComboItems() {
        if (fieldProp instanceof ComboProp && ((ComboProp) fieldProp).getComboItems() != null) {
            return new ArrayList<>(((ComboProp) fieldProp).getComboItems());
        }
        return new ArrayList<>();
    }

    @Override
    public String toString() {
        return fullFieldName;
    }
}
