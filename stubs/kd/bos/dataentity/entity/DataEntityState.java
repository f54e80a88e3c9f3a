// Stand-in for the platform's DataEntityState: the state flags of one DynamicObject (loaded from the database, entries loaded in pages, instance id).
package kd.bos.dataentity.entity;

import java.util.concurrent.atomic.AtomicLong;

public class DataEntityState {
    private static final AtomicLong NEXT_INSTANCE_ID = new AtomicLong();

    private final long instanceId = NEXT_INSTANCE_ID.incrementAndGet();
    private boolean fromDatabase;
    private boolean splitPage;

    /** A number unique to the object in this process. */
    public long getInstanceId() {
        return instanceId;
    }

    public boolean getFromDatabase() {
        return fromDatabase;
    }

    public void setFromDatabase(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
    }

    /** True when the object's entries are loaded in pages (see DynamicObjectCollection.fetchEntryRows). */
    public boolean isSplitPage() {
        return splitPage;
    }

    public void setSplitPage(boolean splitPage) {
        this.splitPage = splitPage;
    }
}
