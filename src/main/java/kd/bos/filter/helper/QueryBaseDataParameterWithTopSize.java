package kd.bos.filter.helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.BasedataEntityType;
import kd.bos.form.control.Control;
import kd.bos.orm.query.QFilter;

/**
 * A basedata query with its paging window (first row and row count; a count of 0 or less reads
 * every row), the control asking, the lookup form's custom parameters and the type whose
 * controller plugins add filters (null for none).
 */
public class QueryBaseDataParameterWithTopSize {
  private final QueryBaseDataParameter queryBaseDataParameter;
  private final Map<String, Object> showFormCustomParams;
  private final BasedataEntityType parentDt;
  private final Control control;
  private final int start;
  private final int topSize;

  public QueryBaseDataParameterWithTopSize(QueryBaseDataParameter queryBaseDataParameter,
      Map<String, Object> showFormCustomParams, BasedataEntityType parentDt, Control control, int start, int topSize) {
    this.queryBaseDataParameter = queryBaseDataParameter;
    this.showFormCustomParams = showFormCustomParams == null ? new HashMap<>() : showFormCustomParams;
    this.parentDt = parentDt;
    this.control = control;
    this.start = start;
    this.topSize = topSize;
  }

  public List<QFilter> getQFilters() {
    return queryBaseDataParameter.getQfilters();
  }

  public String getOrderBy() {
    return queryBaseDataParameter.getOrderBy();
  }

  public String getSelectFields() {
    return queryBaseDataParameter.getSelectFields();
  }

  public String getBaseDataEntityId() {
    return queryBaseDataParameter.getBaseDataEntityId();
  }

  public Map<String, Object> getShowFormCustomParams() {
    return showFormCustomParams;
  }

  public BasedataEntityType getParentDt() {
    return parentDt;
  }

  public Control getControl() {
    return control;
  }

  public int getStart() {
    return start;
  }

  public int getTopSize() {
    return topSize;
  }
}
