// Stand-in for the platform's IAssistantDataService: which assistant data of a group the orgs may use (AssistantDataServiceImpl has nothing registered).
package kd.bos.service;

import java.util.List;

import kd.bos.orm.query.QFilter;

public interface IAssistantDataService {
    /** The filter keeping the group's assistant data that any of the orgs may use; null when the group is not under org control. */
    QFilter getAssistantDataFilter(Long groupId, List<Long> useOrgIds);

    /** The same for one org. */
    QFilter getAssistantDataFilter(long groupId, Long orgId);
}
