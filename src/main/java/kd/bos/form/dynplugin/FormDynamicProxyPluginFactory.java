/*
 * Makes the plugin entry that stands for a form's dynamically bound plugins. The entry is a Java
 * plugin of class FormDynamicProxyPlugin, marked dynamic, whose row key records the interface type
 * ("1" form, "2" bill, "3" list), the client ("1" PC, "2" mobile) and its position in the plugin
 * list. Show parameters append it once to their form config's plugins.
 */
package kd.bos.form.dynplugin;

import kd.bos.entity.plugin.Plugin;
import kd.sdk.annotation.SdkInternal;

@SdkInternal
public class FormDynamicProxyPluginFactory {

	private FormDynamicProxyPluginFactory() {
	}

	public static Plugin getProxyPlugin(String interfaceType, String client, int index) {
		Plugin plugin = new Plugin();
		plugin.setClassName(FormDynamicProxyPlugin.class.getName());
		plugin.setType(0);
		plugin.setDynamicPlugin(true);
		plugin.setRowKey(interfaceType + "_" + client + "_" + index);
		return plugin;
	}
}
