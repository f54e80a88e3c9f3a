// Stand-in for the platform's GetDimObjDocReq: asks for the dimension objects (orgs) of a view that a user may use on an entity, filtered, sorted and paged.
package kd.bos.permission.api.req;

import kd.bos.orm.query.QFilter;

public class GetDimObjDocReq {
    private final String viewNumber;
    private final String entityNum;
    private final String appId;
    private final QFilter filter;
    private final String selectFields;
    private final String orderBy;
    private final int start;
    private final int limit;
    private final String permItemId;

    public GetDimObjDocReq(String viewNumber, String entityNum, String appId, QFilter filter, String selectFields,
            String orderBy, int start, int limit, String permItemId) {
        this.viewNumber = viewNumber;
        this.entityNum = entityNum;
        this.appId = appId;
        this.filter = filter;
        this.selectFields = selectFields;
        this.orderBy = orderBy;
        this.start = start;
        this.limit = limit;
        this.permItemId = permItemId;
    }

    public String getViewNumber() {
        return viewNumber;
    }

    public String getEntityNum() {
        return entityNum;
    }

    public QFilter getFilter() {
        return filter;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public int getStart() {
        return start;
    }

    public int getLimit() {
        return limit;
    }

    public String getPermItemId() {
        return permItemId;
    }
}
