// Stand-in for the platform's ScriptletTreeJson: a node of the code editor's scriptlet tree (a group with its scriptlets, or one scriptlet).
package kd.sdk.kingscript.scriptlet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ScriptletTreeJson implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private boolean leaf;
    private List<ScriptletTreeJson> children = new ArrayList<>();

    public ScriptletTreeJson() {
    }

    public ScriptletTreeJson(String id, String name, boolean leaf) {
        this.id = id;
        this.name = name;
        this.leaf = leaf;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    public List<ScriptletTreeJson> getChildren() {
        return children;
    }

    public void setChildren(List<ScriptletTreeJson> children) {
        this.children = children;
    }
}
