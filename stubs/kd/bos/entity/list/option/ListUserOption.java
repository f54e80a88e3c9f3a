// Stand-in for the platform's ListUserOption: a list's combined user options (global, bill and user level), kept as a map.
package kd.bos.entity.list.option;

import java.util.HashMap;
import java.util.Map;

public class ListUserOption {
    private final Map<String, Object> options = new HashMap<>();

    public ListUserOption() {
    }

    public ListUserOption(Map<String, Object> options) {
        if (options != null) {
            this.options.putAll(options);
        }
    }
}
