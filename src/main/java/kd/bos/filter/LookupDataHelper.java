/*
 * Builds the data for a base-data lookup dropdown (column layout, one page of rows and a paging
 * flag) and pushes it to a client control. The fuzzy-search setting for the referenced entity is
 * read from the page cache, or loaded once and cached as JSON. getLookupData then works out the
 * shown and searched fields, adds the keyword filter to the list parameter, maps each shown field
 * to a row position, runs the caller's query function and packs the result. fetchAndSendLookupData
 * wraps it and sends the map through the client view proxy.
 */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.param.FuzzySearch;
import kd.bos.entity.param.ShowColumn;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.MasterBasedataProp;
import kd.bos.filter.helper.BaseDataSearchHelper;
import kd.bos.filter.helper.QueryLookUpdataParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public final class LookupDataHelper {

    /**
     * The page cache keeps one JSON copy per entity under "searchSetting" plus the entity name, so
     * each call returns a fresh object and changes made to it by the caller are not written back.
     * Combo captions are set on both paths because that step runs after the cache lookup.
     */
    private static FuzzySearch loadLookUpSetting(BasedataEntityType refBDType, IFormView formView) {
        IPageCache pageCache = formView.getService(IPageCache.class);
        String cachedKey = "searchSetting" + refBDType.getName();
        String search = pageCache.get(cachedKey);
        final FuzzySearch setting;
        if (search == null) {
            setting = BaseDataSearchHelper.loadLookUpSetting(refBDType);
            // Serialized right after loading, so the cache holds the setting before captions are
            // set and before any column getLookupData adds.
            pageCache.put(cachedKey, SerializationUtils.toJsonString(setting));
        } else {
            setting = SerializationUtils.fromJsonString(search, FuzzySearch.class);
        }
        BaseDataSearchHelper.setComboFieldCaption(refBDType, setting);
        return setting;
    }

    /**
     * Returns null when queryDataFunction is null or its result is null. Otherwise it returns a
     * map with columns, data, next, k and size, plus aliasindex for entries. The query always
     * starts at row 0 and asks for one page.
     */
    public static Map<String, Object> getLookupData(IFormView view, Function<QueryLookUpdataParameter, DynamicObjectCollection> queryDataFunction, BasedataEntityType dt, ListShowParameter para, IBasedataField basedataProp, FilterField filterField, String caption, String searchKey, String fieldName, boolean isDynamic) {
        FuzzySearch setting = loadLookUpSetting(dt, view);
        String currentName = "";
        if (filterField != null && filterField.getFieldProp() != null) {
            // For masterid type 2 reached through a master base-data parent, the id is the
            // parent's name, a dot, then the field name, matching how such fields are listed in
            // the combo setting.
            if (filterField.getLatestParent() instanceof MasterBasedataProp && dt.getMasteridType() == 2) {
                currentName = filterField.getLatestParent().getName() + "." + filterField.getFieldProp().getName();
            } else {
                currentName = filterField.getFieldProp().getName();
            }
            // The lambda below needs an effectively final copy of currentName.
            String finalCurrentName = currentName;
            boolean isContainCurrentName = setting.getComboListFields().stream().anyMatch(p -> p.getId().equals(finalCurrentName));
            if (!isContainCurrentName) {
                // 滚动加载的配置列表中默认不包含唯一属性字段，滚动加载过程中添加一下类型字段
                ShowColumn showColumn = new ShowColumn(currentName, caption, false);
                setting.getComboListFields().add(showColumn);
            }
        }
        // showFields keeps the combo list order, so its first entry is the one that may be
        // replaced below.
        List<String> showFields = setting.getComboListFields().stream().map(ShowColumn::getId).collect(Collectors.toList());
        List<String> searchFields = setting.getSearchFields();
        // The filter is added to para's own filter list, so the caller's para is changed as well.
        QFilter searchFilter = BaseDataSearchHelper.getSearchFilter(searchKey, searchFields, dt.getName());
        if (searchFilter != null) {
            para.getListFilterParameter().getQFilters().add(searchFilter);
        }
        String pkFieldName = dt.getPrimaryKey().getName();
        // 本地化数据特殊处理，数据ID为主数据的ID
        if (basedataProp instanceof MasterBasedataProp
                && ((MasterBasedataProp) basedataProp).getParent() instanceof BasedataEntityType
                && ((BasedataEntityType) (((MasterBasedataProp) basedataProp).getParent())).getMasteridType() == 2) {
            // Row ids then come from the master id property. The first shown field and pkFieldName
            // both switch to it, and the aliasindex check below compares against pkFieldName.
            if (!showFields.isEmpty()) {
                String masteridPropName = ((BasedataEntityType) (((MasterBasedataProp) basedataProp).getParent())).getMasteridPropName();
                pkFieldName = masteridPropName;
                showFields.set(0, masteridPropName);
            }
        }
        // 获取字段名称和位置的映射
        Map<String, Integer> fieldsIndexMap = isDynamic ? getFieldsIndexMap(dt, showFields) : BaseDataSearchHelper.getFieldsIndexMap(dt, showFields);
        QueryLookUpdataParameter queryLookUpdataParameter = new QueryLookUpdataParameter(dt, searchFields, showFields, StringUtils.isNotBlank(searchKey) ? searchKey.trim() : "", 0, setting.getPageSize(), fieldsIndexMap);
        queryLookUpdataParameter.setPara(para);
        if (queryDataFunction != null) {
            DynamicObjectCollection queryCollection = queryDataFunction.apply(queryLookUpdataParameter);
            if (queryCollection != null) {
                List<Object> queryLookUpdata = BaseDataSearchHelper.assembleData(showFields, 0, setting.getPageSize(), queryCollection, fieldsIndexMap);
                Map<String, Object> data = new HashMap<>();
                // 表格列
                data.put("columns", createShowColumns(setting, fieldsIndexMap));
                // 表格数据
                data.put("data", queryLookUpdata);
                // 是否发送下一页
                data.put("next", !queryLookUpdata.isEmpty() && queryLookUpdata.size() >= setting.getPageSize());
                // 下拉控件的Key
                data.put("k", fieldName);
                // 分页大小
                data.put("size", setting.getPageSize());
                if (isDynamic && StringUtils.isNotBlank(currentName)) {
                    // When the filter field is the key itself, the alias points at the name
                    // column, or at 0 if the name property is not shown.
                    data.put("aliasindex", pkFieldName.equals(currentName)
                            ? fieldsIndexMap.getOrDefault(dt.getNameProperty(), 0)
                            : fieldsIndexMap.get(currentName));
                }
                return data;
            }
        }
        return null;
    }

    /**
     * 获取联想查询或滚动加载数据并发送到前端。
     *
     * @param view              当前视图
     * @param queryDataFunction 数据查询方式
     * @param dt                联想字段实体类型
     * @param para              查询表单配置
     * @param basedataProp      联想字段
     * @param filterField       过滤字段
     * @param caption           联合字段说明
     * @param searchKey         搜索关键字
     * @param fieldName         触发字段
     * @param controlKey        接收联想数据的控件标识
     * @param clientMethodName  回调的前端方法名称
     * @param isDynamic         是否是分录
     */
    public static void fetchAndSendLookupData(IFormView view, Function<QueryLookUpdataParameter, DynamicObjectCollection> queryDataFunction, BasedataEntityType dt, ListShowParameter para, IBasedataField basedataProp, FilterField filterField, String caption, String searchKey, String fieldName, String controlKey, String clientMethodName, boolean isDynamic) {
        // A null result (no query function or no rows collection) means nothing is sent to the
        // client.
        Map<String, Object> data = getLookupData(view, queryDataFunction, dt, para, basedataProp, filterField, caption, searchKey, fieldName, isDynamic);
        if (data != null) {
            IClientViewProxy clientViewProxy = view.getService(IClientViewProxy.class);
            clientViewProxy.invokeControlMethod(controlKey, clientMethodName, data);
        }
    }

    /**
     * 获取字段名称和位置的映射
     *
     * @param basedataEntityType 基础数据类型
     * @param showFields         显示字段
     * @return Map<字段名称, 字段位置>
     */
    private static Map<String, Integer> getFieldsIndexMap(BasedataEntityType basedataEntityType, List<String> showFields) {
        // The primary key, number and name take the fixed slots 0, 1 and 2. Any other field takes
        // the next slot after those already used. For [id, number, name, model], where the first three
        // are the key, number and name, the map is id 0, number 1, name 2, model 3.
        Map<String, Integer> fieldsIndexMap = new HashMap<>();
        int i = 0;
        for (String showField : showFields) {
            if (showField.equals(basedataEntityType.getPrimaryKey().getName())) {
                fieldsIndexMap.put(showField, 0);
                i++;
            } else if (showField.equals(basedataEntityType.getNumberProperty())) {
                fieldsIndexMap.put(showField, 1);
                i = Math.max(i, 2);
            } else if (showField.equals(basedataEntityType.getNameProperty())) {
                fieldsIndexMap.put(showField, 2);
                i = Math.max(i, 3);
            } else {
                fieldsIndexMap.put(showField, i++);
            }
        }
        return fieldsIndexMap;
    }

    private static List<ShowColumn> createShowColumns(FuzzySearch setting, Map<String, Integer> fieldsIndexMap) {
        // index is the slot the next column is expected to fill. Columns that have a slot are
        // inserted there, so the headers line up with the row positions from the index map.
        int index = 0;
        List<ShowColumn> showColumns = new ArrayList<>();
        for (ShowColumn showColumn : setting.getComboListFields()) {
            if (fieldsIndexMap.containsKey(showColumn.getId())) {
                Integer i = fieldsIndexMap.get(showColumn.getId());
                // Example: combo fields [number, name] with slots 1 and 2 and no key column.
                // number misses slot 0, so a blank column is padded in, index becomes 1 and number
                // lands at 1. name then matches index 2. The result is blank, number, name.
                if (i == index) {
                    showColumns.add(fieldsIndexMap.get(showColumn.getId()), showColumn);
                } else {
                    showColumns.add(new ShowColumn());
                    index++;
                    // Only one blank is padded per column, so a column whose slot is still ahead
                    // of index after padding is left out.
                    if (i == index) {
                        showColumns.add(fieldsIndexMap.get(showColumn.getId()), showColumn);
                    }
                }
            } else {
                // Fields without a slot are appended in combo order after the placed ones.
                showColumns.add(showColumn);
            }
            index++;
        }
        return showColumns;
    }

}
