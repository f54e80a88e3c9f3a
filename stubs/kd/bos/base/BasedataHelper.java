// Stand-in for the platform's BasedataHelper: creates the basedata controller plugins a basedata entity declares.
package kd.bos.base;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.TypesContainer;
import kd.bos.entity.plugin.Plugin;

public class BasedataHelper {
    private BasedataHelper() {
    }

    /** One new instance per enabled plugin with a class name, in list order (a null list gives none). */
    public static List<IBasedataController> createPlugin(List<Plugin> plugins) {
        List<IBasedataController> controllers = new ArrayList<>();
        if (plugins == null) {
            return controllers;
        }
        for (Plugin plugin : plugins) {
            if (plugin != null && plugin.isEnabled() && plugin.getClassName() != null && !plugin.getClassName().trim().isEmpty()) {
                controllers.add(TypesContainer.<IBasedataController>createInstance(plugin.getClassName().trim()));
            }
        }
        return controllers;
    }
}
