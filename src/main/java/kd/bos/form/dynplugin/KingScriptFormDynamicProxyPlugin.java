/*
 * Adds the KingScript plugins bound to one form to that form's plugin list, as dynamic script-path
 * (type 4) entries after the configured plugins. Nothing is added while KingScript is switched off,
 * and a script already in the list is not added again.
 */
package kd.bos.form.dynplugin;

import java.util.List;

import kd.bos.entity.plugin.Plugin;
import kd.bos.form.dynplugin.KingScriptFormDynamicProxyPluginFactory.PluginObject;
import kd.sdk.annotation.SdkInternal;

@SdkInternal
public class KingScriptFormDynamicProxyPlugin {

	private final PluginObject pluginObject;

	KingScriptFormDynamicProxyPlugin(PluginObject pluginObject) {
		this.pluginObject = pluginObject;
	}

	public void register() {
		if (!Plugin.enableRunKingScript()) {
			return;
		}
		List<Plugin> plugins = pluginObject.getPlugins();
		for (String scriptPath : KingScriptFormDynamicProxyPluginFactory.getBoundScripts(pluginObject)) {
			if (!contains(plugins, scriptPath)) {
				Plugin plugin = new Plugin();
				plugin.setType(4);
				plugin.setClassName(scriptPath);
				plugin.setDynamicPlugin(true);
				plugins.add(plugin);
			}
		}
	}

	private static boolean contains(List<Plugin> plugins, String className) {
		for (Plugin p : plugins) {
			if (p != null && className.equals(p.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
