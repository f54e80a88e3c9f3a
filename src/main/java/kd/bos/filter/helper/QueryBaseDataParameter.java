package kd.bos.filter.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * What a basedata query asks for: the filters, the order-by text, the basedata entity and the
 * comma-separated fields to select.
 */
public class QueryBaseDataParameter {
  private final List<QFilter> qfilters;
  private final String orderBy;
  private final String baseDataEntityId;
  private final String selectFields;

  public QueryBaseDataParameter(List<QFilter> qfilters, String orderBy, String baseDataEntityId, String selectFields) {
    this.qfilters = qfilters == null ? new ArrayList<>() : qfilters;
    this.orderBy = orderBy;
    this.baseDataEntityId = baseDataEntityId;
    this.selectFields = selectFields;
  }

  /** The filters; the list itself, so added filters take part in the query. */
  public List<QFilter> getQfilters() {
    return qfilters;
  }

  public List<QFilter> getQFilters() {
    return qfilters;
  }

  public void addQfilter(QFilter qfilter) {
    qfilters.add(qfilter);
  }

  public String getOrderBy() {
    return orderBy;
  }

  public String getBaseDataEntityId() {
    return baseDataEntityId;
  }

  public String getSelectFields() {
    return selectFields;
  }
}
