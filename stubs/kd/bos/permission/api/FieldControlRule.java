// Stand-in for the platform's FieldControlRule: the fields one user may not read on a record (or, inside FieldControlRules, in the orgs the rule covers).
package kd.bos.permission.api;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

public class FieldControlRule implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Set<Long> orgIds = new LinkedHashSet<>();
    private final Set<String> canNotReadFields = new LinkedHashSet<>();

    public FieldControlRule() {
    }

    /** The orgs the rule covers; empty means every org. */
    public Set<Long> getOrgIds() {
        return orgIds;
    }

    /** Keys of the fields that may not be read. */
    public Set<String> getCanNotReadFields() {
        return canNotReadFields;
    }
}
