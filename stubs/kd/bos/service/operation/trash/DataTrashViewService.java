// Stand-in for the platform's DataTrashViewService: the recycle-bin toolbar items of an entity's list toolbar; none are registered here, so none are added.
package kd.bos.service.operation.trash;

import java.util.List;

public class DataTrashViewService {
    public static DataTrashViewService create() {
        return new DataTrashViewService();
    }

    /** Adds nothing: no entity has recycle-bin items registered. */
    public void fillViewTrashItemBar(List<Object> items, String entityId) {
    }
}
