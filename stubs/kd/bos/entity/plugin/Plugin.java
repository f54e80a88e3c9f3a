// Stand-in for the platform's Plugin: one plugin declared in form metadata (class name, type, enabled flag, order key).
package kd.bos.entity.plugin;

import java.io.Serializable;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class Plugin implements Serializable {
    private static final long serialVersionUID = 1L;

    /** System property that switches script-path (type 4) plugins on; on unless set to something other than "true". */
    public static final String KINGSCRIPT_ENABLE_PROPERTY = "kingscript.enable";

    private String className;
    private boolean enabled = true;
    /** 0 Java class, 1 stored script, 4 script path. */
    private int type;
    private String rowKey;
    private boolean dynamicPlugin;

    public static boolean enableRunKingScript() {
        return Boolean.parseBoolean(System.getProperty(KINGSCRIPT_ENABLE_PROPERTY, "true"));
    }

    @SimplePropertyAttribute
    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    @SimplePropertyAttribute
    @DefaultValueAttribute("true")
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @SimplePropertyAttribute
    @DefaultValueAttribute("0")
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @SimplePropertyAttribute
    public String getRowKey() {
        return rowKey;
    }

    public void setRowKey(String rowKey) {
        this.rowKey = rowKey;
    }

    /** True for plugins added at run time rather than read from metadata. */
    @SimplePropertyAttribute
    @DefaultValueAttribute("false")
    public boolean isDynamicPlugin() {
        return dynamicPlugin;
    }

    public void setDynamicPlugin(boolean dynamicPlugin) {
        this.dynamicPlugin = dynamicPlugin;
    }
}
