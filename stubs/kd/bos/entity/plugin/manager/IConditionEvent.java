// Stand-in for the platform's IConditionEvent: an event that exposes the variables plugin handler conditions are matched against.
package kd.bos.entity.plugin.manager;

import java.util.Map;

public interface IConditionEvent {
    Map<String, Object> getVarMap();
}
