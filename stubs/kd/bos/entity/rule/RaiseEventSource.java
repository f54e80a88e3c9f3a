// Stand-in for the platform's RaiseEventSource: what makes form rules run: the event, the rows it concerns and their entity type.
package kd.bos.entity.rule;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.datamodel.RaiseEventType;
import kd.bos.entity.datamodel.RowDataEntity;

public class RaiseEventSource {
    private final RaiseEventType eventType;
    private final List<RowDataEntity> rows;
    private final IDataEntityType entityType;

    public RaiseEventSource(RaiseEventType eventType, List<RowDataEntity> rows, IDataEntityType entityType) {
        this.eventType = eventType;
        this.rows = rows;
        this.entityType = entityType;
    }

    public List<RowDataEntity> getRows() {
        return rows;
    }

    public IDataEntityType getEntityType() {
        return entityType;
    }
}
