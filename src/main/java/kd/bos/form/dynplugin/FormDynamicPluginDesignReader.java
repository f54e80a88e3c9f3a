/*
 * Reads the design-time bindings of dynamic plugins for a form from DynamicPluginService and keeps
 * those for the given interface type and client; an empty event method keeps every event method.
 */
package kd.bos.form.dynplugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.service.ServiceFactory;
import kd.bos.service.dynplugin.DynPlugin;
import kd.bos.service.dynplugin.DynamicPluginService;

import org.apache.commons.lang3.StringUtils;

public class FormDynamicPluginDesignReader {

    public List<DynPlugin> getDynamicPlugins(String formNumber, String interfacetype, String eventmethod, String client) {
        List<DynPlugin> result = new ArrayList<>();
        for (DynPlugin plugin : ServiceFactory.getService(DynamicPluginService.class).getDynPluginBindings(formNumber)) {
            if (StringUtils.equals(interfacetype, plugin.getInterfacetype())
                    && StringUtils.equals(client, plugin.getClient())
                    && (StringUtils.isEmpty(eventmethod) || eventmethod.equals(plugin.getEventmethod()))) {
                result.add(plugin);
            }
        }
        return result;
    }
}
