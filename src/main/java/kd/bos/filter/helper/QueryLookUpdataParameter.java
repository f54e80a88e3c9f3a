/*
 * Holds the inputs for a basedata lookup query: the basedata type, the fields to search and show,
 * the full search key, the start and limit paging values, and a map of field positions. It also
 * carries an optional list show parameter and sort order, and a flag for skipping data rules.
 */
package kd.bos.filter.helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.BasedataEntityType;
import kd.bos.list.ListShowParameter;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class QueryLookUpdataParameter {
  private BasedataEntityType dt;
  private List<String> searchFields;
  private List<String> showFields;
  private String fullSearchKey;
  private String sortOrder;
  private int start;
  private int limit;
  private boolean defaultSort;

public boolean isNotNeedDataRule() {
	return isNotNeedDataRule;
}

public void setNotNeedDataRule(boolean isNotNeedDataRule) {
	this.isNotNeedDataRule = isNotNeedDataRule;
}

private boolean isNotNeedDataRule = false;//是否不需要验证数据规则

	/**
	 * The empty map is only an initial value; the constructor always replaces it with the map
	 * passed in, even a null one.
	 */
	private Map<String, Integer> fieldsIndexMap = new HashMap<>();
  /**
   * Null until setPara is called; the constructor never sets it.
   */
  private ListShowParameter para;

  public QueryLookUpdataParameter(BasedataEntityType dt, List<String> searchFields, List<String> showFields, String fullSearchKey, int start, int limit, Map<String, Integer> fieldsIndexMap) {
    this.dt = dt;
    this.searchFields = searchFields;
    this.showFields = showFields;
    this.fullSearchKey = fullSearchKey;
    this.start = start;
    this.limit = limit;
    this.fieldsIndexMap = fieldsIndexMap;
  }

  /**
   * Stored only; it is not read anywhere else in this class.
   */
  @Deprecated
  public void setDefaultSort(boolean defaultSort) {
    this.defaultSort = defaultSort;
  }

  public ListShowParameter getPara() {
    return para;
  }

  public void setPara(ListShowParameter para) {
    this.para = para;
  }

  public Map<String, Integer> getFieldsIndexMap() {
    return fieldsIndexMap;
  }

  public BasedataEntityType getDt() {
    return dt;
  }

  public List<String> getSearchFields() {
    return searchFields;
  }

  public List<String> getShowFields() {
    return showFields;
  }

  public String getFullSearchKey() {
    return fullSearchKey;
  }

  public int getStart() {
    return start;
  }

  public int getLimit() {
    return limit;
  }

  @Deprecated
  public boolean isDefaultSort() {
    return defaultSort;
  }

  /**
   * Null until setSortOrder is called.
   */
  public String getSortOrder() {
    return sortOrder;
  }

  public void setSortOrder(String sortOrder) {
    this.sortOrder = sortOrder;
  }
}
