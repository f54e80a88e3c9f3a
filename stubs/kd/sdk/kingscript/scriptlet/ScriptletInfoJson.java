// Stand-in for the platform's ScriptletInfoJson: one code fragment (scriptlet) the code editor can insert.
package kd.sdk.kingscript.scriptlet;

import java.io.Serializable;

public class ScriptletInfoJson implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String group;
    private String content;
    private String description;

    public ScriptletInfoJson() {
    }

    public ScriptletInfoJson(String id, String name, String group, String content) {
        this.id = id;
        this.name = name;
        this.group = group;
        this.content = content;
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

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
