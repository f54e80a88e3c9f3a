// Stand-in for the platform's DataTrashViewService: adds the recycle-bin toolbar items registered for an entity to its list toolbar.
package kd.bos.service.operation.trash;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataTrashViewService {
    private static final Map<String, List<Map<String, Object>>> TRASH_ITEMS = new ConcurrentHashMap<>();

    public static DataTrashViewService create() {
        return new DataTrashViewService();
    }

    /** Registers a toolbar item that shows the entity's recycle bin. */
    public static void registerTrashItem(String entityId, Map<String, Object> item) {
        TRASH_ITEMS.computeIfAbsent(entityId, k -> new ArrayList<>()).add(item);
    }

    /**
     * Appends the entity's registered recycle-bin items that the toolbar items do not hold yet
     * (none when the entity has no recycle bin).
     */
    public void fillViewTrashItemBar(List<Object> items, String entityId) {
        for (Map<String, Object> item : TRASH_ITEMS.getOrDefault(entityId, new ArrayList<>())) {
            if (!items.contains(item)) {
                items.add(item);
            }
        }
    }
}
