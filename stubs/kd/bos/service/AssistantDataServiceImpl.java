// Stand-in for the platform's AssistantDataServiceImpl: the assistant data each org may use, per group; nothing is assigned here, so there is no filter (null).
package kd.bos.service;

import java.util.Collections;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class AssistantDataServiceImpl implements IAssistantDataService {
    /** Null: nothing was assigned in any group. */
    @Override
    public QFilter getAssistantDataFilter(Long groupId, List<Long> useOrgIds) {
        return null;
    }

    @Override
    public QFilter getAssistantDataFilter(long groupId, Long orgId) {
        return getAssistantDataFilter(Long.valueOf(groupId), Collections.singletonList(orgId));
    }
}
