// Stand-in for the platform's EntityTypeUtil: builds the filter columns of an entity from its fields, tells main-org fields apart and reads basedata display fields.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterMetadata;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.CreateExtendFilterFieldsResult;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.OrgProp;

public class EntityTypeUtil {
    /** The compare group of the field-to-field compare types. */
    private static final String FIELD_COMPARE_GROUP = "9";

    private static final EntityTypeUtil INSTANCE = new EntityTypeUtil();

    public static EntityTypeUtil getInstance() {
        return INSTANCE;
    }

    /** The filter columns of the entity with client types and without field-to-field compares. */
    public List<Map<String, Object>> getFilterColumns(MainEntityType mainType) {
        GetFilterFieldsParameter parameter = new GetFilterFieldsParameter(mainType);
        parameter.setNeedClientType(true);
        return createFilterColumns(parameter);
    }

    /**
     * One column per field of the head, then of each entry (depth first): fieldName, fieldCaption,
     * clientType (when asked for), compareTypes (maps with id, name, value, groupId...), items (the
     * combo items), entityId and entryEntity (the entry's key, null on the head). Primary keys and
     * entries themselves are no columns; a flex field becomes one column per dimension when asked
     * for, else a "flex" column.
     */
    public static List<Map<String, Object>> createFilterColumns(GetFilterFieldsParameter parameter) {
        List<Map<String, Object>> columns = new ArrayList<>();
        MainEntityType mainType = parameter.getMainEntityType();
        if (mainType != null) {
            addColumns(parameter, mainType, mainType, null, columns);
        }
        return columns;
    }

    private static void addColumns(GetFilterFieldsParameter parameter, MainEntityType mainType, IDataEntityType type,
            String entryKey, List<Map<String, Object>> columns) {
        List<EntryProp> entries = new ArrayList<>();
        for (IDataEntityProperty prop : type.getProperties()) {
            if (prop instanceof EntryProp) {
                entries.add((EntryProp) prop);
                continue;
            }
            if (!(prop instanceof IFieldHandle) || isPrimaryKey(type, prop)) {
                continue;
            }
            if (!parameter.isNeedAliasEmptyFieldProp() && prop instanceof DynamicProperty
                    && "".equals(((DynamicProperty) prop).getAlias())) {
                continue;
            }
            if (prop instanceof FlexProp && parameter.isFlexFieldNeedExpand()) {
                CreateExtendFilterFieldsResult result = ((FlexProp) prop).createExtendFilterFields(mainType,
                        parameter.isFlexNeedNumberName());
                for (FilterField field : result.getFilterFields()) {
                    columns.add(column(parameter, mainType, field, entryKey, null));
                }
                continue;
            }
            FilterField field = FilterField.create(mainType, prop.getName());
            if (field != null) {
                columns.add(column(parameter, mainType, field, entryKey, prop instanceof FlexProp ? "flex" : null));
            }
        }
        for (EntryProp entry : entries) {
            if (entry.getItemType() != null) {
                addColumns(parameter, mainType, entry.getItemType(), entry.getName(), columns);
            }
        }
    }

    private static Map<String, Object> column(GetFilterFieldsParameter parameter, MainEntityType mainType,
            FilterField field, String entryKey, String forcedClientType) {
        Map<String, Object> column = new LinkedHashMap<>();
        column.put("fieldName", field.getFieldName());
        column.put("fieldCaption", field.getCaption() == null ? field.getFieldName() : field.getCaption().getLocaleValue());
        if (parameter.isNeedClientType()) {
            column.put("clientType", forcedClientType != null ? forcedClientType : clientType(field));
        }
        List<CompareType> compareTypes = setCompareTypes(new ArrayList<>(field.getCompareTypes()),
                parameter.isNeedFieldCompareType());
        List<Map<String, Object>> compareMaps = new ArrayList<>();
        for (CompareType ct : compareTypes) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("id", ct.getId());
            map.put("name", ct.getName() == null ? null : ct.getName().getLocaleValue());
            map.put("value", ct.getValue());
            map.put("groupId", ct.getGroupId());
            map.put("needInput", ct.isNeedInput());
            map.put("inputCtlType", ct.getInputCtlType());
            map.put("multi", ct.isMulti());
            map.put("between", ct.isBetween());
            map.put("fieldCompare", ct.isFieldCompare());
            compareMaps.add(map);
        }
        column.put("compareTypes", compareMaps);
        if (!field.getComboItems().isEmpty()) {
            column.put("items", field.getComboItems());
        }
        column.put("entityId", mainType.getName());
        column.put("entryEntity", entryKey);
        return column;
    }

    private static String clientType(FilterField field) {
        return field.getBaseDataClientType();
    }

    private static boolean isPrimaryKey(IDataEntityType type, IDataEntityProperty prop) {
        return type.getPrimaryKey() == prop;
    }

    /**
     * The list with the field-to-field compare types added (when needFieldCompareType; those
     * already in the list by id are not added again) or removed (otherwise).
     */
    public static List<CompareType> setCompareTypes(List<CompareType> compareTypes, boolean needFieldCompareType) {
        if (needFieldCompareType) {
            for (CompareType fieldCompare : FilterMetadata.get().getCompareTypes(FIELD_COMPARE_GROUP)) {
                boolean present = false;
                for (CompareType ct : compareTypes) {
                    if (StringUtils.equals(ct.getId(), fieldCompare.getId())) {
                        present = true;
                        break;
                    }
                }
                if (!present) {
                    compareTypes.add(fieldCompare);
                }
            }
        } else {
            for (Iterator<CompareType> it = compareTypes.iterator(); it.hasNext();) {
                if (it.next().isFieldCompare()) {
                    it.remove();
                }
            }
        }
        return compareTypes;
    }

    /**
     * True for the main organization field: a MainOrgProp, or an org field named as the main org
     * of the entity that holds it.
     */
    public static boolean isMainOrgProp(IDataEntityProperty property) {
        if (property instanceof MainOrgProp) {
            return true;
        }
        if (property instanceof OrgProp && property.getParent() instanceof MainEntityType) {
            return StringUtils.equalsIgnoreCase(property.getName(), ((MainEntityType) property.getParent()).getMainOrg());
        }
        return false;
    }

    /** The display fields set on a basedata field ("number,name" gives [number, name]); null for other fields or none set. */
    public static String[] getBasedataDisplayProps(IDataEntityProperty property) {
        String displayProp = null;
        if (property instanceof BasedataProp) {
            displayProp = ((BasedataProp) property).getDisplayProp();
        } else if (property instanceof MulBasedataProp) {
            displayProp = ((MulBasedataProp) property).getDisplayProp();
        }
        if (StringUtils.isBlank(displayProp)) {
            return null;
        }
        String[] parts = displayProp.split(",");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        return parts;
    }
}
