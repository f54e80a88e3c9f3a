// Stand-in for the platform's PropChangedContainer: passes the data model's property changes to its listeners; while suspended it holds them and passes them on resume.
package kd.bos.entity.datamodel.events;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class PropChangedContainer {
    private final List<Consumer<PropertyChange>> listeners = new ArrayList<>();
    private final List<PropertyChange> held = new ArrayList<>();
    private int suspendCount;

    /** One value change: the property, the row (-1 on the head), the old and the new value. */
    public static class PropertyChange {
        private final String propName;
        private final int rowIndex;
        private final Object oldValue;
        private final Object newValue;

        public PropertyChange(String propName, int rowIndex, Object oldValue, Object newValue) {
            this.propName = propName;
            this.rowIndex = rowIndex;
            this.oldValue = oldValue;
            this.newValue = newValue;
        }

        public String getPropName() {
            return propName;
        }

        public Object getOldValue() {
            return oldValue;
        }

        public Object getNewValue() {
            return newValue;
        }
    }

    public void addListener(Consumer<PropertyChange> listener) {
        listeners.add(listener);
    }

    /** Passes the change to the listeners now, or holds it while suspended. */
    public void propertyChanged(PropertyChange change) {
        if (suspendCount > 0) {
            held.add(change);
            return;
        }
        for (Consumer<PropertyChange> listener : listeners) {
            listener.accept(change);
        }
    }

    /** Holds the changes until the matching resume (suspends nest). */
    public void suspend() {
        suspendCount++;
    }

    /** Ends one suspend; when none is left the held changes are passed on, in order. */
    public void resume() {
        if (suspendCount > 0) {
            suspendCount--;
        }
        if (suspendCount == 0 && !held.isEmpty()) {
            List<PropertyChange> changes = new ArrayList<>(held);
            held.clear();
            for (PropertyChange change : changes) {
                propertyChanged(change);
            }
        }
    }
}
