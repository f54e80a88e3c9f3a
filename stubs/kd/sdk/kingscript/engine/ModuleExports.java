// Stand-in for the platform's ModuleExports: the names of the modules the shared SDK exports, as registered here.
package kd.sdk.kingscript.engine;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class ModuleExports {
    private static final Set<String> SHARED = new LinkedHashSet<>();

    public static synchronized void registerSharedExportModules(String... moduleNames) {
        SHARED.addAll(Arrays.asList(moduleNames));
    }

    public static synchronized void clear() {
        SHARED.clear();
    }

    /** A copy of the registered shared module names. */
    public static synchronized Set<String> readSharedExportModules() {
        return new LinkedHashSet<>(SHARED);
    }
}
