// Stand-in for the platform's TreeNodePartialVariables: some properties of one tree node (matched by id) to update on the client.
package kd.bos.entity.tree;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class TreeNodePartialVariables implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private Map<String, Object> variables = new LinkedHashMap<>();

    public TreeNodePartialVariables() {
    }

    public TreeNodePartialVariables(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** The node properties to change, by property name (e.g. "text"). */
    public Map<String, Object> getVariables() {
        return variables;
    }

    public void setVariables(Map<String, Object> variables) {
        this.variables = variables;
    }

    public TreeNodePartialVariables put(String name, Object value) {
        variables.put(name, value);
        return this;
    }
}
