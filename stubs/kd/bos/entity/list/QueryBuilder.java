// Stand-in for the platform's QueryBuilder: the parameters of a list query (summary and select fields, filters, order, paging, entity type).
package kd.bos.entity.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.orm.query.QFilter;

public class QueryBuilder {
    private final List<ListField> summaryFields;
    private final String selectFields;
    private final QFilter[] filters;
    private final String orderBy;
    private final int start;
    private final int limit;
    private final IDataEntityType entityType;
    private String entityName;

    public QueryBuilder(List<ListField> summaryFields, String selectFields, QFilter[] filters, String orderBy,
            int start, int limit, IDataEntityType entityType, List<ListField> visibleSelectFields) {
        this.summaryFields = summaryFields == null ? new ArrayList<>() : summaryFields;
        this.selectFields = selectFields;
        this.filters = filters == null ? new QFilter[0] : filters;
        this.orderBy = orderBy;
        this.start = start;
        this.limit = limit;
        this.entityType = entityType;
        this.entityName = entityType == null ? null : entityType.getName();
    }

    public List<ListField> getSummaryFields() {
        return summaryFields;
    }

    public QFilter[] getFilters() {
        return filters;
    }

    public IDataEntityType getEntityType() {
        return entityType;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }
}
