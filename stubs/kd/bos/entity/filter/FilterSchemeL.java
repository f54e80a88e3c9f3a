// Stand-in for the platform's FilterSchemeL: the name and description of a filter scheme in one language.
package kd.bos.entity.filter;

import java.io.Serializable;

public class FilterSchemeL implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String description;

    public FilterSchemeL() {
    }

    public FilterSchemeL(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
