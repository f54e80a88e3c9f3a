// Stand-in for the platform's FieldControlRules: the field control rules one user has on one entity.
package kd.bos.permission.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FieldControlRules implements Serializable {
    private static final long serialVersionUID = 1L;

    private final List<FieldControlRule> rules = new ArrayList<>();

    public List<FieldControlRule> getRules() {
        return rules;
    }
}
