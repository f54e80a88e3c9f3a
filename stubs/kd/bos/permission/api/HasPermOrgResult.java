// Stand-in for the platform's HasPermOrgResult: the orgs a user holds a permission in, or "all orgs".
package kd.bos.permission.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class HasPermOrgResult {
    private final boolean allOrgPerm;
    private final List<Long> hasPermOrgs;

    /** allOrgPerm true: every org; otherwise exactly the given orgs. */
    public HasPermOrgResult(boolean allOrgPerm, Collection<Long> hasPermOrgs) {
        this.allOrgPerm = allOrgPerm;
        this.hasPermOrgs = hasPermOrgs == null ? new ArrayList<>() : new ArrayList<>(hasPermOrgs);
    }

    public boolean hasAllOrgPerm() {
        return allOrgPerm;
    }

    /** The permitted orgs (empty when allOrgPerm). */
    public List<Long> getHasPermOrgs() {
        return hasPermOrgs;
    }
}
