/*
 * Turns one FilterField into the filter and sort settings of a list column. It does this by
 * writing keys into the caller's mutable column map. Every public setColumnCompareOperators
 * overload forwards to the widest one. Combo-like fields receive a "comboItems" list. Other fields
 * receive "filterItems", which getCompareTypes and getCompareTypesByColumnType build, and
 * item-class fields also receive "otherFilterItems". Callers can pass functions that rewrite the
 * combo items or the compare types before they are stored. Later checks only switch SORT or FILTER
 * to false and never back on. The two option methods read bill parameters and developer system
 * parameters through ThreadCache, using keys built from their inputs.
 */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterMetadata;
import kd.bos.entity.param.AppParam;
import kd.bos.entity.property.AdminDivisionProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.list.ListColumnCompareType;
import kd.bos.list.ListColumnCompareTypeBuilder;
import kd.bos.param.ParameterReader;
import kd.bos.param.service.IParameterHelperService;
import kd.bos.service.ServiceSvcFactory;

import org.jetbrains.annotations.NotNull;

public class ListColumnCompareHelper {
    /**
     * Keys written into the column map. In this class FILTER and SORT only ever receive the value
     * false.
     */
    private static final String FILTER = "filter";
    private static final String COMBO = "combo";

    /**
     * VALUE is the key for an option's value inside each option map. EDITOR names the nested
     * editor map that must already be present in the column.
     */
    private static final String VALUE = "value";
    private static final String EDITOR = "editor";
    /**
     * Public, so callers can read or set the same sort flag key that this class writes.
     */
    public static final String SORT = "sort";

    /**
     * Used by option(String) as the view type of the AppParam that selects the system parameters.
     */
    private static final String OrgUnit = "15";

    //设基础平台web端应用id
    private static final String DevAppId = "83bfebc800003dac";

    /**
     * All members are static, so instances are blocked.
     */
    private ListColumnCompareHelper() {
    }

    /**
     * Shorthand overload. Passing type as null makes the main method take the control type from
     * the column's editor map. It also passes no excluded compare ids and no unreadable fields.
     */
    public static void setColumnCompareOperators(FilterField filterField, Map<String, Object> column,
                                                 Map<String, List<CompareType>> fieldCompareTypeMap, String fieldName,
                                                 Function<List<ValueMapItem>, List<ValueMapItem>> functionCombo,
                                                 Function<List<ListColumnCompareType>, List<ListColumnCompareType>> functionCompareType,
                                                 boolean isListColumnBasedataFilter) {

        setColumnCompareOperators(filterField, column, fieldCompareTypeMap, fieldName, null, functionCombo,
                functionCompareType, new ArrayList<>(), isListColumnBasedataFilter, new HashSet<>(0));
    }

    /**
     * Like the shorter overload, but callers can name source field keys whose sort and filter must
     * be switched off.
     */
    public static void setColumnCompareOperators(FilterField filterField, Map<String, Object> column,
                                                 Map<String, List<CompareType>> fieldCompareTypeMap, String fieldName,
                                                 Function<List<ValueMapItem>, List<ValueMapItem>> functionCombo,
                                                 Function<List<ListColumnCompareType>, List<ListColumnCompareType>> functionCompareType,
                                                 boolean isListColumnBasedataFilter, Set<String> canNotReadFields) {

        setColumnCompareOperators(filterField, column, fieldCompareTypeMap, fieldName, null, functionCombo,
                functionCompareType, new ArrayList<>(), isListColumnBasedataFilter, canNotReadFields);
    }

    /**
     * Lets callers force the control type and drop compare ids; unreadable fields default to an
     * empty set.
     */
    public static void setColumnCompareOperators(FilterField filterField, Map<String, Object> column,
                                                 Map<String, List<CompareType>> fieldCompareTypeMap, String fieldName, String type,
                                                 Function<List<ValueMapItem>, List<ValueMapItem>> functionCombo,
                                                 Function<List<ListColumnCompareType>, List<ListColumnCompareType>> functionCompareType,
                                                 List<String> excludeCompareIds, boolean isListColumnBasedataFilter) {
        setColumnCompareOperators(filterField, column, fieldCompareTypeMap, fieldName, type, functionCombo,
                functionCompareType, excludeCompareIds, isListColumnBasedataFilter, new HashSet<>(0));
    }

    /**
     * Main entry point. The column map must already hold an EDITOR map whenever the field passes
     * the first checks. fieldCompareTypeMap and canNotReadFields are dereferenced directly. The
     * method returns nothing; every result is written into column, and the map given under EDITOR
     * is also changed in place for numeric and date fields.
     */
    public static void setColumnCompareOperators(FilterField filterField, Map<String, Object> column,
                                                 Map<String, List<CompareType>> fieldCompareTypeMap, String fieldName, String type,
                                                 Function<List<ValueMapItem>, List<ValueMapItem>> functionCombo,
                                                 Function<List<ListColumnCompareType>, List<ListColumnCompareType>> functionCompareType,
                                                 List<String> excludeCompareIds, boolean isListColumnBasedataFilter, Set<String> canNotReadFields) {
        // A missing field or field name skips every other step and disables both sort and filter.
        if (filterField != null && filterField.getFieldName() != null) {
            // The ".seq" test runs on the lowercased name and matches anywhere in it, so
            // "entryentity.SEQ" qualifies. Fields caught here get no filterItems or comboItems at
            // all.
            if ((filterField.getFieldName() != null
                    && filterField.getFieldName().toLowerCase().lastIndexOf(".seq") != -1)
                    || (filterField.getLatestParent() instanceof IBasedataField && filterField.getFieldProp() instanceof PKFieldProp)
                    || (filterField.getLatestParent() instanceof OrgProp && filterField.getFieldProp() != null
                        && ("fullname".equalsIgnoreCase(filterField.getFieldProp().getName())
                            || "longnumber".equalsIgnoreCase(filterField.getFieldProp().getName())))) {
                // seq、主键及组织全称/长编码字段返回前端不过滤不排序
                column.put(SORT, false);
                column.put(FILTER, false);
            }
            else {

                // This is the same map instance held in the column, so editor.put below edits the
                // column directly.
                Map<String, Object> editor = (HashMap<String, Object>) column.get(EDITOR);
                // 如果参数没有输入input/combo, 则从Column中获取
                if ((editor.get("type") != null) && (type == null)) {
                    // An explicit type argument always wins; the editor's type is only a fallback.
                    type = editor.get("type").toString();

                }

                // 特殊处理combo类型或者枚举类型
                if (COMBO.equals(type) || "checkbox".equals(type) || "mulcombo".equals(type) || "radiooptgroup".equals(type)
                        || "checkboxgroup".equals(type) ||    filterField.getFieldProp() instanceof ComboProp )  {

                    // A ComboProp field enters this branch whatever type says. Each item becomes
                    // an option map built by createComboItem.
                    List<Map<String, Object>> comboItems = new ArrayList<>(10);
                    List<ValueMapItem> fieldComboItems = filterField.getComboItems();

                    if (functionCombo != null) {
                        // The function's return value fully replaces the field's own items, so it
                        // can drop or reorder options.
                        List<ValueMapItem> listenerComboItems = functionCombo.apply(fieldComboItems);
                        for(ValueMapItem v: listenerComboItems) {
                            comboItems.add(createComboItem(v));
                        }

                    } else {
                        for(ValueMapItem v: fieldComboItems) {
                            comboItems.add(createComboItem(v));

                        }
                    }

                    // When no options remain, the filter is disabled and no comboItems key is
                    // written.
                    if (comboItems.isEmpty()) {
                        column.put(FILTER, false);

                    } else {
                        column.put("comboItems", comboItems);
                    }
                }
                // 固定时间选择器字段选择器控制类型
                else {

                    // For date, time, integer, long and decimal fields, the filter control type
                    // overrides any type passed in. It is also written back to the editor, so the
                    // editor type matches the branch getCompareTypesByColumnType picks.
                    if (filterField.getFieldProp() instanceof DateTimeProp
                            || filterField.getFieldProp() instanceof TimeProp
                            || filterField.getFieldProp() instanceof IntegerProp
                            || (filterField.getFieldProp() instanceof LongProp)
                            || (filterField.getFieldProp() instanceof DecimalProp)) {
                        // 使用过滤字段的控件类型
                        type = filterField.getFilterControlType();
                        editor.put("type", type);
                    }

                    // getCompareTypes fills this set with the ids of custom compare types. Only
                    // those ids carry their full CompareType into the built item; all others get
                    // null.
                    Set<String> customCompareTypeSet = new HashSet<>(16);
                    List<CompareType> compareTypes = getCompareTypes(filterField, type, fieldCompareTypeMap, fieldName,
                            excludeCompareIds, isListColumnBasedataFilter, customCompareTypeSet);
                    List<ListColumnCompareType> listColumnCompareTypes = new ArrayList<>(compareTypes.size());

                    // The hint text is fetched once per call and attached only to IN and ORGIN
                    // entries.
                    LocaleString localeMarkedWord = ResManager.getLocaleString("粘贴Excel多个值或逗号分隔匹配",
                            "GridConfigRenderUtils_0", "bos-form-metadata");

                    for (CompareType compareType : compareTypes) {

                        // For IN and ORGIN, amongAt is forced true. Every other id keeps its own
                        // isAmongAt value and gets an empty marked word.
                        boolean isIN = compareType.getId().equals(CompareTypeEnum.IN.getId())
                                || compareType.getId().equals(CompareTypeEnum.ORGIN.getId());
                        ListColumnCompareType listColumnCompareType = new ListColumnCompareTypeBuilder()
                                .setId(compareType.getId())
                                .setName(compareType.getName())
                                .setInputCtlType(compareType.getInputCtlType())
                                .setValue(compareType.getValue())
                                .setIsEqual(isEqual(compareType.getId()))
                                .setCompareType(customCompareTypeSet.contains(compareType.getId()) ? compareType : null)
                                .setMarkedWord(isIN ? localeMarkedWord.getLocaleValue() : "")
                                .setAmongAt(isIN || compareType.isAmongAt())
                                .createListColumnCompareType();
                        listColumnCompareTypes.add(listColumnCompareType);
                    }
                    // The emptiness test runs before functionCompareType is applied. An empty list
                    // disables the filter and also skips the item-class and enum-filter settings.
                    if (listColumnCompareTypes.isEmpty()) {
                        column.put(FILTER, false);
                    } else {
                        List<ListColumnCompareType> listColumnCompareTypesSetListenerByCompareTypes = listColumnCompareTypes;
                        // Whatever the function returns is stored as filterItems, even if it
                        // removes every entry.
                        if (functionCompareType != null) {
                            listColumnCompareTypesSetListenerByCompareTypes = functionCompareType.apply(listColumnCompareTypes);
                        }

                        IDataEntityProperty fieldProp = filterField.getLatestParent();

                        // Item-class parents take precedence: for them the
                        // enableBasedataEnumFilter flag is never written.
                        if (fieldProp instanceof ItemClassProp) {
                            getItemClassFieldCompareType(filterField, column, (ItemClassProp) fieldProp);

                        } else if (isListColumnBasedataFilter) {
                            column.put("enableBasedataEnumFilter", isListColumnBasedataFilter);
                        }

                        column.put("filterItems", listColumnCompareTypesSetListenerByCompareTypes);
                    }
                }

                // 加密或隐私字段不排序
                if (filterField.getSrcFieldProp() instanceof ISimpleProperty) {
                    // Encrypted fields and fields with any non-zero privacy type lose sorting. If
                    // such a field is a DateTimeProp, filtering is disabled too.
                    ISimpleProperty srcprop = (ISimpleProperty) filterField.getSrcFieldProp();
                    if (srcprop.isEncrypt() ||
                            srcprop.getPrivacyType() != 0) {
                        column.put(SORT, false);

                        if (srcprop instanceof DateTimeProp) {
                            column.put(FILTER, false);
                        }
                    }
                }

                // These checks use the field property itself, while the privacy check above uses
                // the source property.
                IDataEntityProperty fieldProp = filterField.getFieldProp();

                if (fieldProp instanceof TimeProp) {
                    column.put(SORT, false);
                    column.put(FILTER, false);

                }
                else if (fieldProp instanceof AdminDivisionProp) {
                    column.put(SORT, false);
                }

                // The Object cast lets instanceof test for QueryEntityType against the static type
                // that getMainType returns.
                if (((Object) filterField.getMainType() instanceof QueryEntityType)
                    && (filterField.getLatestParent() instanceof MulBasedataProp)) {
                    column.put(SORT, false);
                }

                // This runs last, so for unreadable source field keys it overrides every setting
                // made earlier.
                if (canNotReadFields.contains(filterField.getSrcFieldKey())) {
                    column.put(SORT, false);
                    column.put(FILTER, false);
                }
            }
        }
        else {
            // Reached when filterField or its name is null.
            column.put(SORT, false);
            column.put(FILTER, false);
        }
    }

    /**
     * Returns true only for the three fixed ids. The result sets the isEqual flag of each built
     * compare type.
     */
    public static boolean isEqual(String id) {
        return "67".equals(id) || "110".equals(id) || "800".equals(id);
    }

    /**
     * Every option map carries the same fixed id "17", the same one the item-class options below
     * use.
     */
    @NotNull
    private static Map<String, Object> createComboItem(ValueMapItem v) {
        Map<String, Object> map = new HashMap<>(16);
        map.put("id", "17");
        map.put("name", v.getName());
        map.put(VALUE, v.getValue());
        return map;
    }

    /**
     * Adds one combo descriptor to the column under otherFilterItems. For example, a type property
     * name "itemtype" yields the fieldName "itemclassprop_itemtype". The filter is disabled when
     * getTypeProp finds no usable type property.
     */
    private static void getItemClassFieldCompareType(FilterField filterField, Map<String, Object> column, ItemClassProp classProp) {

        ItemClassTypeProp typeProp = getTypeProp(filterField.getMainType(), classProp, filterField.getSrcFieldProp());

        if (typeProp == null) {
            column.put(FILTER, false);
            return;
        }

        // 前端过滤栏
        List<Map<String, Object>> fieldList = new ArrayList<>();
        // Maps a base entity id to its DynamicObjectType; each option shows that type's display
        // name.
        Map<String, DynamicObjectType> itemTypes = new HashMap<>();
        List<String> entityIds = null;
        LocaleString caption = null;
        if (typeProp != null) {
            itemTypes = typeProp.getItemTypes();
            entityIds = typeProp.getBaseEntityIds();
            caption = typeProp.getDisplayName();
        }
        Map<String, Object> typeMap = new HashMap<>();
        Set<String> keySet = itemTypes.keySet();
        List<Map<String, Object>> items = new ArrayList<>();
        // When base entity ids are listed, options follow their order and each id is looked up in
        // itemTypes. Otherwise every key of itemTypes becomes an option, in that map's key-set
        // order.
        if (entityIds != null && !entityIds.isEmpty()) {
            // 按基础资料标识顺序生成选项
            for (String s : entityIds) {
                Map<String, Object> item = new HashMap<>();
                item.put("id", "17");
                DynamicObjectType entityType = itemTypes.get(s);
                item.put("name", entityType.getDisplayName());
                item.put(VALUE, s);
                items.add(item);
            }

        } else {
            // 没有基础资料标识时按全部数据项类型生成选项
            Map<String, DynamicObjectType> finalItemTypes = itemTypes;
            // finalItemTypes exists because itemTypes is reassigned above, so the lambda cannot
            // capture it directly.
            keySet.forEach(key -> {
                Map<String, Object> item = new HashMap<>();
                item.put("id", "17");
                DynamicObjectType entityType = finalItemTypes.get(key);
                item.put("name", entityType.getDisplayName());
                item.put(VALUE, key);
                items.add(item);
            });


        }
        // The descriptor holds the option list, type combo, the type property's display name as
        // caption, and a derived fieldName.
        typeMap.put("items", items);
        typeMap.put("type", COMBO);
        typeMap.put("caption", caption);
        typeMap.put("fieldName", "itemclassprop_" + classProp.getTypePropName());
        fieldList.add(typeMap);
        column.put("otherFilterItems", fieldList);
    }

    /**
     * Returns null when mainType or the type property name is missing. It also returns null unless
     * itemClassProp equals the column's source property, so only a column bound to the item-class
     * field itself qualifies, and unless the name resolves to an ItemClassTypeProp on the main
     * entity.
     */
    private static ItemClassTypeProp getTypeProp(MainEntityType mainType, ItemClassProp itemClassProp,
                                                 IDataEntityProperty srcFieldProp) {
        if (mainType == null || itemClassProp == null
                || StringUtils.isBlank(itemClassProp.getTypePropName())) {
            return null;
        }
        if (!itemClassProp.equals(srcFieldProp)) {
            return null;
        }

        IDataEntityProperty prop = mainType.findProperty(itemClassProp.getTypePropName());

        if (!(prop instanceof ItemClassTypeProp)) {
            return null;
        }

        return (ItemClassTypeProp) prop;
    }

    /**
     * 获取比较类型。 自定义的比较类型的值通过customCompareTypeSet返回
     *
     * @param filterField                 过滤字段
     * @param type                        显示控制类型
     * @param fieldCompareTypeMap         客户自定义的比较类型, key:字段名。
     * @param fieldName                   字段名
     * @param excludeCompareIds           不使用的比较类型id
     * @param isListColumnBasedataFilter  是否开启基础资料枚举类型过滤
     * @param customCompareTypeSet        自定义的比较类型
     * @return 比较类型
     */
    private static List<CompareType> getCompareTypes(FilterField filterField,
                                                     String type, Map<String, List<CompareType>> fieldCompareTypeMap, String fieldName,
                                                     List<String> excludeCompareIds, boolean isListColumnBasedataFilter,
                                                     Set<String> customCompareTypeSet) {
        // Result order: caller-mapped types first, then field custom types that need no input,
        // then the field's own types filtered by control type. Duplicate ids are not merged.
        List<CompareType> compareTypes = new ArrayList<>();

        /**
         * 根据客户自定义的比较类型过滤
         */
        if (fieldCompareTypeMap.containsKey(fieldName)) {
            // Looked up by the fieldName argument, not by filterField's own name. All mapped ids
            // count as custom.
            List<CompareType> thisCompareTypes = fieldCompareTypeMap.get(fieldName);
            compareTypes.addAll(thisCompareTypes);
            customCompareTypeSet.addAll(thisCompareTypes.stream().map(CompareType::getId).collect(Collectors.toList()));

        }

        /**
         * 根据字段自定义的比较类型过滤
         */
        List<CompareType> customCompareTypes = filterField.getCustomCompareTypes();

            // Custom types that need input are only recorded in the set and never added to the
            // list here.
            for (CompareType compareType : customCompareTypes) {
                customCompareTypeSet.add(compareType.getId());
                if (!compareType.isNeedInput()) {
                    compareTypes.add(compareType);
                }
            }

        /**
         * 不使用的比较类型过滤
         */
        List<CompareType> filterFieldCompareTypes = filterField.getCompareTypes();
        if (!filterFieldCompareTypes.isEmpty()) {
            // Removal happens in place on the list that getCompareTypes returned.
            filterFieldCompareTypes.removeIf(compareType -> excludeCompareIds.contains(compareType.getId()));
        }

        /**
         * 根据输入类型过滤
         */
        compareTypes.addAll(getCompareTypesByColumnType(filterFieldCompareTypes, type, isListColumnBasedataFilter, filterField));
        return compareTypes;
    }

    /**
     * 根据输入类型过滤列表列筛选的比较类型
     *
     * @param compareTypes 比较类型
     * @param type 输入类型
     * @param enableBasedataEnumFilter 是否开启基础资料枚举类型过滤器
     * @return 过滤后的比较类型
     */
    static private List<CompareType> getCompareTypesByColumnType(List<CompareType> compareTypes, String type, boolean enableBasedataEnumFilter, FilterField filterField) {
        // Chooses compare types by control type. Text-like types are whitelisted and ranked.
        // Number and unknown types pass through unchanged. Date types are whitelisted in a fixed
        // order. Combo types keep only IN, and time keeps only EQUAL and NOTEQUAL.
        List<CompareType> compareList = new ArrayList<>(10);
       // 按需输出需要的数据类型
        if ("text".equals(type) || "textarea".equals(type) || "localeText".equals(type) || "address".equals(type)
                || "telephone".equals(type) || "email".equals(type) || "cascademenu".equals(type)) {
            // Whitelist for text-like controls. A collected list is mutable here, so IN and ORGIN
            // can be appended.
            List<String> commonTypeList = Stream.of(CompareTypeEnum.EQUAL.getId(), CompareTypeEnum.NOTEQUAL.getId(),
                    CompareTypeEnum.LIKE.getId(), CompareTypeEnum.NOTLIKE.getId(),
                    CompareTypeEnum.LEFTLIKE.getId(), CompareTypeEnum.RIGHTLIKE.getId(),
                    CompareTypeEnum.ISNULL.getId(), CompareTypeEnum.ISNOTNULL.getId(),
                    CompareTypeEnum.ORGNOTEQUAL.getId(), CompareTypeEnum.ORGEQUAL.getId(),
                    CompareTypeEnum.ITEMCLASSEQUALS.getId(), CompareTypeEnum.ITEMCLASSNOTEQUALS.getId(),
                    CompareTypeEnum.ITEMCLASSLIKE.getId(), CompareTypeEnum.ITEMCLASSNOTLIKE.getId(),
                    CompareTypeEnum.ITEMCLASSISNULL.getId(), CompareTypeEnum.ITEMCLASSISNOTNULL.getId(),
                    CompareTypeEnum.ITEMCLASSLIFTLIKE.getId(), CompareTypeEnum.ITEMCLASSRIGHTLIKE.getId()
                    ).collect(Collectors.toList());
            // Only plain text and locale text may use IN and ORGIN.
            if ("text".equals(type) || "localeText".equals(type)) {
                commonTypeList.add(CompareTypeEnum.IN.getId());
                commonTypeList.add(CompareTypeEnum.ORGIN.getId());
            }

            if (compareTypes != null) {
                // Removes in place from the passed list, so the caller's list is changed as well.
                compareTypes.removeIf(compareType -> !commonTypeList.contains(compareType.getId()));
            }

            // Rank table: lower ranks sort first, and plain, org and item-class variants share a
            // rank. For example, [ISNULL, EQUAL, LIKE] has ranks 7, 2, 0 and becomes LIKE, EQUAL,
            // ISNULL. Every whitelisted id has an entry here, so the sort never looks up an
            // unranked id.
            Map<String, Integer> map = new HashMap<>(16);
            boolean isOptionEnum = enableBasedataEnumFilter;
            if (isOptionEnum) {
                map.put(CompareTypeEnum.OPTIONVALUEFILTER.getId(), 0);

            }

            map.put(CompareTypeEnum.LIKE.getId(), 0);
            map.put(CompareTypeEnum.ITEMCLASSLIKE.getId(), 0);
            map.put(CompareTypeEnum.NOTLIKE.getId(), 1);
            map.put(CompareTypeEnum.ITEMCLASSNOTLIKE.getId(), 1);
            map.put(CompareTypeEnum.EQUAL.getId(), 2);
            map.put(CompareTypeEnum.ORGEQUAL.getId(), 2);
            map.put(CompareTypeEnum.ITEMCLASSEQUALS.getId(), 2);
            map.put(CompareTypeEnum.NOTEQUAL.getId(), 3);
            map.put(CompareTypeEnum.ORGNOTEQUAL.getId(), 3);
            map.put(CompareTypeEnum.ITEMCLASSNOTEQUALS.getId(), 3);
            map.put(CompareTypeEnum.IN.getId(), 4);
            map.put(CompareTypeEnum.ORGIN.getId(), 4);
            map.put(CompareTypeEnum.LEFTLIKE.getId(), 5);
            map.put(CompareTypeEnum.ITEMCLASSLIFTLIKE.getId(), 5);
            map.put(CompareTypeEnum.RIGHTLIKE.getId(), 6);
            map.put(CompareTypeEnum.ITEMCLASSRIGHTLIKE.getId(), 6);
            map.put(CompareTypeEnum.ISNULL.getId(), 7);
            map.put(CompareTypeEnum.ITEMCLASSISNULL.getId(), 7);
            map.put(CompareTypeEnum.ISNOTNULL.getId(), 8);
            map.put(CompareTypeEnum.ITEMCLASSISNOTNULL.getId(), 8);

            if (compareTypes != null && !compareTypes.isEmpty()) {
                // Subtracting two small ranks cannot overflow, so it is a valid comparator.
                compareTypes.sort((c1, c2) -> map.get(c1.getId()) - map.get(c2.getId()));
                compareList.addAll(compareTypes);
            }

            if (isOptionEnum) {
                // The types FilterMetadata holds under "16" are inserted at the front, ahead of
                // the ranked list.
                compareList.addAll(0, FilterMetadata.get().getCompareTypes("16"));
            }

        }
        else if ("number".equals(type)) {
            // The same list object is returned, so later changes to one affect the other.
            compareList = compareTypes;
        }
        else if (type != null && "datetime".equals(type) || "date".equals(type)) {
            // Output order follows this list, not the input order. For example, input [EQUAL,
            // TODAY] gives [TODAY, EQUAL]. When two inputs share an id, only the later one
            // survives the map.
            List<String> commonTypeList = Stream.of(
                    CompareTypeEnum.TODAY.getId(),
                    CompareTypeEnum.THISWEEK.getId(),
                    CompareTypeEnum.THISMONTH.getId(),
                    CompareTypeEnum.LASTMONTH.getId(),
                    CompareTypeEnum.LASTONEMONTH.getId(),
                    CompareTypeEnum.LASTTHREEMONTH.getId(),

                    CompareTypeEnum.ISNULL.getId(),
                    CompareTypeEnum.ISNOTNULL.getId(),
                    CompareTypeEnum.EQUAL.getId(),
                    CompareTypeEnum.BETWEEN.getId() ).collect(Collectors.toList());
            // 自定义比较条件排序
            if (compareTypes != null) {
                Map<String, CompareType> map = new HashMap<>(16);
                for (CompareType compareType : compareTypes) {
                    map.put(compareType.getId(), compareType);
                }
                for (String s : commonTypeList) {
                    if (map.containsKey(s)) {
                        compareList.add(map.get(s));
                    }

                }

            }

            // Adds the same front entries as the text branch when enumeration filtering is on.
            if (enableBasedataEnumFilter) {
                compareList.addAll(0, FilterMetadata.get().getCompareTypes("16"));
            }
        }
        else if (type != null && ("combo".equals(type) || "checkbox".equals(type) || "mulcombo".equals(type)) ) {
            // Combo-like controls keep only the IN comparison.
            compareList = compareTypes.stream().filter(p -> CompareTypeEnum.IN.getId().equals(p.getId())).collect(Collectors.toList());
        }
        else if ("time".equals(type) ) {
            // Time controls keep only EQUAL and NOTEQUAL.
            compareList = compareTypes.stream().filter(p -> CompareTypeEnum.EQUAL.getId().equals(p.getId())
                                                                        || CompareTypeEnum.NOTEQUAL.getId().equals(p.getId())).collect(Collectors.toList());
        }
        else {
            // Any other type, including null, passes through unchanged.
            compareList = compareTypes;
        }
        return compareList;
    }

    // 读取单据参数，读取失败时返回false
    public static boolean option(String entityName, String parameterName, boolean defaultValue) {
        // The cache key joins the entity and parameter names, so each pair is computed separately.
        // Found values go through Boolean.parseBoolean, so "TRUE" gives true while "1" or "yes"
        // gives false. A missing map or a missing parameter returns defaultValue.
        return ThreadCache.get(entityName + "_" + parameterName + "_ListBillParameter_option", () -> {
            Map<String, Object> billParam;
            try {
                billParam = ParameterReader.loadBillParameterObjectFromCache(entityName);
            } catch (Exception e) {
                return false;
            }
            if (billParam != null) {
                Object para = billParam.get(parameterName);
                if (para != null) {
                    return Boolean.parseBoolean(para.toString());
                }
                return defaultValue;
            }
            return defaultValue;
        });
    }

    //只支持查看基础平台开发者参数。
    public static Object option(String key) {
        // Returns the raw system parameter value stored under key, or null when the loaded map
        // lacks it.
        AppParam appParam = new AppParam();
        appParam.setAppId(DevAppId);
        // The root org id comes from IParameterHelperService under the key "paramRootOrgId" and is
        // unboxed to long.
        long rootOrgId = ThreadCache.get("paramRootOrgId", () -> {
            IParameterHelperService parameterHelperService = ServiceSvcFactory
                    .getService(IParameterHelperService.class);
            return parameterHelperService.getParamRootOrgId();
        });
        appParam.setOrgId(rootOrgId);
        appParam.setViewType(OrgUnit);
        // A new AppParam is built from the first one's getters, so the first one only collects the
        // app id, view type and org id.
        Map<String, Object> map = ParameterReader.loadSystemParameterFromCache(new AppParam(null,
                appParam.getAppId(), appParam.getViewType(), appParam.getOrgId(), appParam.getActBookId(), appParam.getAcctingBookId()));
        return map.get(key);

    }

}
