// Stand-in for the platform's SimpleScriptInfo: a ScriptInfo holding name, text and the user-script flag.
package kd.bos.script.util;

import kd.bos.script.ScriptInfo;

public class SimpleScriptInfo implements ScriptInfo {
    private final String name;
    private final String content;
    private final boolean userScript;

    public SimpleScriptInfo(String name, String content, boolean userScript) {
        this.name = name;
        this.content = content;
        this.userScript = userScript;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public boolean isUserScript() {
        return userScript;
    }
}
