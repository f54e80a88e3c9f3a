package kd.bos.filter.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.param.FuzzySearch;
import kd.bos.entity.param.ShowColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithEntityEntryDistinctable;

/**
 * The fuzzy search of a basedata lookup: its default drop-down setting (number and name), the
 * filter the typed text gives, and the drop-down rows. A row is a list whose slots follow the
 * fields index map: the primary key at 0, the number at 1, the name at 2, other shown fields from
 * 3 on.
 */
public class BaseDataSearchHelper {
  private final QueryLookUpdataParameter parameter;

  public BaseDataSearchHelper(QueryLookUpdataParameter parameter) {
    this.parameter = parameter;
  }

  /**
   * The default setting of the entity's lookup: the number and the name (when it differs) as
   * searched, 156-wide columns, captions from their properties.
   */
  public static FuzzySearch loadLookUpSetting(BasedataEntityType dt) {
    FuzzySearch setting = new FuzzySearch();
    String number = dt.getNumberProperty();
    String name = dt.getNameProperty();
    if (StringUtils.isNotBlank(number)) {
      setting.getComboListFields().add(new ShowColumn(number, null, 156.0F, true));
      setting.getSearchFields().add(number);
    }
    if (StringUtils.isNotBlank(name) && !name.equals(number)) {
      setting.getComboListFields().add(new ShowColumn(name, null, 156.0F, true));
      setting.getSearchFields().add(name);
    }
    setComboFieldCaption(dt, setting);
    return setting;
  }

  /** Gives each drop-down column without caption the display name of its property (the field id when unknown). */
  public static void setComboFieldCaption(BasedataEntityType dt, FuzzySearch setting) {
    for (ShowColumn column : setting.getComboListFields()) {
      if (StringUtils.isNotBlank(column.getCaption()) || column.getId() == null) {
        continue;
      }
      IDataEntityProperty prop = dt.findProperty(column.getId());
      String caption = prop != null && prop.getDisplayName() != null ? prop.getDisplayName().toString() : null;
      column.setCaption(StringUtils.isNotBlank(caption) ? caption : column.getId());
    }
  }

  /**
   * "field like %text%" for each searched field, joined with or; null when the text is blank or
   * no field is searched. The entity name is not needed by the in-memory query.
   */
  public static QFilter getSearchFilter(String searchKey, List<String> searchFields, String entityName) {
    if (StringUtils.isBlank(searchKey) || searchFields == null || searchFields.isEmpty()) {
      return null;
    }
    QFilter filter = null;
    for (String field : searchFields) {
      QFilter f = new QFilter(field, "like", "%" + searchKey.trim() + "%");
      filter = filter == null ? f : filter.or(f);
    }
    return filter;
  }

  /** The row slot of each shown field: primary key 0, number 1, name 2, the others from 3 in order. */
  public static Map<String, Integer> getFieldsIndexMap(BasedataEntityType dt, List<String> showFields) {
    Map<String, Integer> map = new HashMap<>();
    String pk = dt.getPrimaryKey() == null ? null : dt.getPrimaryKey().getName();
    int next = 3;
    for (String field : showFields) {
      if (map.containsKey(field)) {
        continue;
      }
      if (field.equals(pk)) {
        map.put(field, 0);
      } else if (field.equals(dt.getNumberProperty())) {
        map.put(field, 1);
      } else if (field.equals(dt.getNameProperty())) {
        map.put(field, 2);
      } else {
        map.put(field, next++);
      }
    }
    return map;
  }

  /**
   * The rows from index start, at most pageSize of them (all when pageSize is 0 or less), each a
   * list with every field's value in its slot; slots no field fills stay null.
   */
  public static List<Object> assembleData(List<String> showFields, int start, int pageSize,
      DynamicObjectCollection rows, Map<String, Integer> fieldsIndexMap) {
    int width = 0;
    for (Integer i : fieldsIndexMap.values()) {
      width = Math.max(width, i + 1);
    }
    List<Object> data = new ArrayList<>();
    for (int r = Math.max(start, 0); r < rows.size() && (pageSize <= 0 || data.size() < pageSize); r++) {
      DynamicObject row = rows.get(r);
      List<Object> values = new ArrayList<>(width);
      for (int i = 0; i < width; i++) {
        values.add(null);
      }
      for (Map.Entry<String, Integer> e : fieldsIndexMap.entrySet()) {
        if (row.containsProperty(e.getKey())) {
          values.set(e.getValue(), row.get(e.getKey()));
        }
      }
      data.add(values);
    }
    return data;
  }

  /**
   * The drop-down rows: the basedata records passing the list parameter's filters (the search
   * filter among them when the caller added it, otherwise the one of the typed text), in the
   * list's order, from the parameter's start for at most its limit rows; each row carries the
   * primary key in slot 0 besides the shown fields.
   */
  public List<Object> queryLookUpdata() {
    BasedataEntityType dt = parameter.getDt();
    List<QFilter> filters = new ArrayList<>();
    String orderBy = null;
    ListShowParameter para = parameter.getPara();
    if (para != null && para.getListFilterParameter() != null) {
      filters.addAll(para.getListFilterParameter().getQFilters());
      orderBy = para.getListFilterParameter().getOrderBy();
    }
    QFilter search = getSearchFilter(parameter.getFullSearchKey(), parameter.getSearchFields(), dt.getName());
    if (search != null && !containsFilter(filters, search)) {
      filters.add(search);
    }
    if (StringUtils.isNotBlank(parameter.getSortOrder()) && !"no".equalsIgnoreCase(parameter.getSortOrder())) {
      orderBy = parameter.getSortOrder();
    }
    Map<String, Integer> indexMap = new HashMap<>(parameter.getFieldsIndexMap());
    Set<String> select = new LinkedHashSet<>(parameter.getShowFields());
    String pk = dt.getPrimaryKey() == null ? null : dt.getPrimaryKey().getName();
    if (pk != null) {
      select.add(pk);
      if (!indexMap.containsValue(0)) {
        indexMap.put(pk, 0);
      }
    }
    ORM orm = ORM.create();
    DataSet ds = orm.queryDataSet(BaseDataSearchHelper.class.getName() + "." + dt.getName(), dt.getName(),
        String.join(",", select), filters.toArray(new QFilter[0]), orderBy, parameter.getStart(), parameter.getLimit(),
        WithEntityEntryDistinctable.get());
    try {
      return assembleData(new ArrayList<>(select), 0, parameter.getLimit(), orm.toPlainDynamicObjectCollection(ds),
          indexMap);
    } finally {
      ds.close();
    }
  }

  private static boolean containsFilter(List<QFilter> filters, QFilter filter) {
    for (QFilter f : filters) {
      if (f != null && f.toString().equals(filter.toString())) {
        return true;
      }
    }
    return false;
  }
}
