// Stand-in for the platform's SimpleScriptInfo: a ScriptInfo holding name and text.
package kd.bos.script.util;

import kd.bos.script.ScriptInfo;

public class SimpleScriptInfo implements ScriptInfo {
    private final String name;
    private final String content;

    /** userScript marks the caller's own script apart from environment scripts; the Rhino executor runs both alike. */
    public SimpleScriptInfo(String name, String content, boolean userScript) {
        this.name = name;
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }
}
