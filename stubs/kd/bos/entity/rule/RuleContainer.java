// Stand-in for the platform's RuleContainer: the form's business rules by entity; none are registered here, so a raised event runs no rule.
package kd.bos.entity.rule;

import java.util.ArrayList;
import java.util.List;

/**
 * T is the context rules act in (the form's rule execute context). While suspended, raised events
 * are held; resume raises them, in order, with the context it is given.
 */
public class RuleContainer<T> {
    private List<RaiseEventSource> held;
    private int suspendCount;

    public void raise(RaiseEventSource source, T context) {
        if (suspendCount > 0) {
            held.add(source);
        }
    }

    /** Holds raised events until the matching resume; expectedCount sizes the buffer. */
    public void suspend(int expectedCount) {
        if (suspendCount++ == 0) {
            held = new ArrayList<>(Math.max(expectedCount, 1));
        }
    }

    /** Ends one suspend; when none is left the held events are raised with context, in order. */
    public void resume(T context) {
        if (suspendCount == 0) {
            return;
        }
        if (--suspendCount == 0) {
            List<RaiseEventSource> sources = held;
            held = null;
            for (RaiseEventSource source : sources) {
                raise(source, context);
            }
        }
    }
}
