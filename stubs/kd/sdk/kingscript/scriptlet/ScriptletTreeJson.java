// Stand-in for the platform's ScriptletTreeJson: a node of the code editor's scriptlet tree (a group with its scriptlets, or one scriptlet).
package kd.sdk.kingscript.scriptlet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ScriptletTreeJson implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String id;
    private final String name;
    private final boolean leaf;
    private final List<ScriptletTreeJson> children = new ArrayList<>();

    public ScriptletTreeJson(String id, String name, boolean leaf) {
        this.id = id;
        this.name = name;
        this.leaf = leaf;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<ScriptletTreeJson> getChildren() {
        return children;
    }
}
