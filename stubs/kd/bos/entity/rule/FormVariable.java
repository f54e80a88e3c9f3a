// Stand-in for the platform's FormVariable: a variable declared on a form (key, name, type, default value).
package kd.bos.entity.rule;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class FormVariable {
    private String key;
    private String name;
    private String type;
    private String defaultValue;

    @SimplePropertyAttribute
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @SimplePropertyAttribute
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @SimplePropertyAttribute
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @SimplePropertyAttribute
    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
}
