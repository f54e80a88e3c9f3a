// Stand-in for the platform's ScriptletInfoJson: one code fragment (scriptlet) the code editor can insert.
package kd.sdk.kingscript.scriptlet;

import java.io.Serializable;

public class ScriptletInfoJson implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String id;
    private final String name;
    private final String group;
    private final String content;

    public ScriptletInfoJson(String id, String name, String group, String content) {
        this.id = id;
        this.name = name;
        this.group = group;
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getGroup() {
        return group;
    }
}
