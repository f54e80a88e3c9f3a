package kd.bos.filter.helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.property.IBasedataField;
import kd.bos.orm.query.QFilter;

/**
 * A basedata query for one basedata field: the query itself plus the field, its basedata type,
 * the custom parameters its lookup form gets, the type whose controller plugins add filters, and
 * whether the field is the entity's main organisation.
 */
public class QueryBaseDataParameterWithDt {
  private final QueryBaseDataParameter queryBaseDataParameter;
  private final IBasedataField basedataProp;
  private final BasedataEntityType dt;
  private final Map<String, Object> showFormCustomParams;
  private final BasedataEntityType parentDt;
  private final boolean mainOrg;

  public QueryBaseDataParameterWithDt(QueryBaseDataParameter queryBaseDataParameter, IBasedataField basedataProp,
      BasedataEntityType dt, Map<String, Object> showFormCustomParams, BasedataEntityType parentDt, boolean mainOrg) {
    this.queryBaseDataParameter = queryBaseDataParameter;
    this.basedataProp = basedataProp;
    this.dt = dt;
    this.showFormCustomParams = showFormCustomParams == null ? new HashMap<>() : showFormCustomParams;
    this.parentDt = parentDt;
    this.mainOrg = mainOrg;
  }

  public IBasedataField getBasedataProp() {
    return basedataProp;
  }

  public BasedataEntityType getDt() {
    return dt;
  }

  public BasedataEntityType getParentDt() {
    return parentDt;
  }

  public Map<String, Object> getShowFormCustomParams() {
    return showFormCustomParams;
  }

  public boolean isMainOrg() {
    return mainOrg;
  }

  public List<QFilter> getQfilters() {
    return queryBaseDataParameter.getQfilters();
  }

  public void addQfilter(QFilter qfilter) {
    queryBaseDataParameter.addQfilter(qfilter);
  }

  public String getOrderBy() {
    return queryBaseDataParameter.getOrderBy();
  }

  public String getBaseDataEntityId() {
    return queryBaseDataParameter.getBaseDataEntityId();
  }

  public String getSelectFields() {
    return queryBaseDataParameter.getSelectFields();
  }
}
