// Stand-in for the platform's AssistantDataServiceImpl: the assistant data each org may use, per group, registered here.
package kd.bos.service;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.orm.query.QFilter;

public class AssistantDataServiceImpl implements IAssistantDataService {
    /** group id -> org id -> ids of the assistant data the org may use. */
    private static final Map<Long, Map<Long, Set<Object>>> ASSIGNS = new ConcurrentHashMap<>();

    /** Lets the org use these assistant data of the group; the group comes under org control. */
    public static void assign(long groupId, long orgId, Collection<?> ids) {
        ASSIGNS.computeIfAbsent(groupId, k -> new ConcurrentHashMap<>())
                .computeIfAbsent(orgId, k -> ConcurrentHashMap.newKeySet()).addAll(ids);
    }

    public static void clear() {
        ASSIGNS.clear();
    }

    /** "id in (ids assigned to any of the orgs in the group)"; null for a group nothing was assigned in. */
    @Override
    public QFilter getAssistantDataFilter(Long groupId, List<Long> useOrgIds) {
        Map<Long, Set<Object>> byOrg = groupId == null ? null : ASSIGNS.get(groupId);
        if (byOrg == null) {
            return null;
        }
        Set<Object> ids = new LinkedHashSet<>();
        for (Long orgId : useOrgIds == null ? Collections.<Long>emptyList() : useOrgIds) {
            Set<Object> assigned = orgId == null ? null : byOrg.get(orgId);
            if (assigned != null) {
                ids.addAll(assigned);
            }
        }
        return new QFilter("id", "in", ids);
    }

    @Override
    public QFilter getAssistantDataFilter(long groupId, Long orgId) {
        return getAssistantDataFilter(Long.valueOf(groupId), Collections.singletonList(orgId));
    }
}
