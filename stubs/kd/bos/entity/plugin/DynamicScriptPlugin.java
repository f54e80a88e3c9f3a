// Stand-in for the platform's DynamicScriptPlugin: a script plugin that carries its own script number and text.
package kd.bos.entity.plugin;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class DynamicScriptPlugin extends Plugin {
    private static final long serialVersionUID = 1L;

    private String scriptNumber;
    private String script;

    public DynamicScriptPlugin() {
        setType(1);
    }

    @SimplePropertyAttribute
    public String getScriptNumber() {
        return scriptNumber;
    }

    public void setScriptNumber(String scriptNumber) {
        this.scriptNumber = scriptNumber;
    }

    @SimplePropertyAttribute
    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }
}
