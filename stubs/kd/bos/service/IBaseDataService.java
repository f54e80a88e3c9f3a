// Stand-in for the platform's IBaseDataService: basedata control by org (which records an org may use), answered from what was registered in BaseDataServiceImpl and the ORM stand-in.
package kd.bos.service;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public interface IBaseDataService {
    /** True when the entity's records are shared out to orgs under basedata control. */
    boolean checkBaseDataCtrl(String entityNumber);

    /** The filter keeping the records of the entity that the org may use; null when the entity is not under control. */
    QFilter getBaseDataFilter(String entityNumber, Long orgId);

    /** The records of the entity that pass filter and that the org may use (selectFields names the fields the caller reads). */
    DynamicObjectCollection queryBaseData(String entityNumber, Long orgId, QFilter filter, String selectFields);
}
