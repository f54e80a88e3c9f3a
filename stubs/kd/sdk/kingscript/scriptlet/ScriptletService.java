// Stand-in for the platform's ScriptletService: answers the code editor's scriptlet tree and scriptlets from the scriptlets registered here (shared by all instances).
package kd.sdk.kingscript.scriptlet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ScriptletService {
    private static final Map<String, ScriptletInfoJson> SCRIPTLETS = new LinkedHashMap<>();

    public static ScriptletService create() {
        return new ScriptletService();
    }

    public static synchronized void register(ScriptletInfoJson scriptlet) {
        SCRIPTLETS.put(scriptlet.getId(), scriptlet);
    }

    public static synchronized void clear() {
        SCRIPTLETS.clear();
    }

    /** One node per group, in order of first registration, holding its scriptlets as leaves. */
    public List<ScriptletTreeJson> getCodeEditorFragmentTree() {
        Map<String, ScriptletTreeJson> groups = new LinkedHashMap<>();
        synchronized (ScriptletService.class) {
            for (ScriptletInfoJson info : SCRIPTLETS.values()) {
                ScriptletTreeJson group = groups.computeIfAbsent(info.getGroup(),
                        g -> new ScriptletTreeJson(g, g, false));
                group.getChildren().add(new ScriptletTreeJson(info.getId(), info.getName(), true));
            }
        }
        return new ArrayList<>(groups.values());
    }

    /** The registered scriptlets with the given ids, in the order asked; unknown ids are left out. */
    public List<ScriptletInfoJson> getCodeEditorFragment(String[] ids) {
        List<ScriptletInfoJson> result = new ArrayList<>();
        synchronized (ScriptletService.class) {
            for (String id : ids) {
                ScriptletInfoJson info = SCRIPTLETS.get(id);
                if (info != null) {
                    result.add(info);
                }
            }
        }
        return result;
    }
}
