// Stand-in for the platform's GetDimObjDocReq: asks for the dimension objects (orgs) of a view that a user may use on an entity, filtered, sorted and paged; the stand-in service registers none, so nothing of the request is read.
package kd.bos.permission.api.req;

import kd.bos.orm.query.QFilter;

public class GetDimObjDocReq {
    public GetDimObjDocReq(String viewNumber, String entityNum, String appId, QFilter filter, String selectFields,
            String orderBy, int start, int limit, String permItemId) {
    }
}
