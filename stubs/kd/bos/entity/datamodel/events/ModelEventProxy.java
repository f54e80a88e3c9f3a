// Stand-in for the platform's ModelEventProxy: the data model's event dispatcher; passes model events to the listeners registered on it, in order.
package kd.bos.entity.datamodel.events;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class ModelEventProxy {
    private final List<Consumer<BeforeSetItemValueEventArgs>> beforeSetItemValueListeners = new ArrayList<>();

    /** Registers a listener told before a basedata field is set from typed text. */
    public void addBeforeSetItemValueListener(Consumer<BeforeSetItemValueEventArgs> listener) {
        beforeSetItemValueListeners.add(listener);
    }

    public void fireBeforeSetItemValueByNumber(BeforeSetItemValueEventArgs e) {
        for (Consumer<BeforeSetItemValueEventArgs> listener : beforeSetItemValueListeners) {
            listener.accept(e);
        }
    }
}
