/*
 * Dynamic KingScript plugins: script paths bound at run time to a form, bill or list (by form id,
 * or bill form id for a list) and client. A PluginObject describes one form's plugin list; create
 * wraps it in a proxy whose register adds the bound scripts to that list.
 */
package kd.bos.form.dynplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.entity.plugin.Plugin;
import kd.sdk.annotation.SdkInternal;

@SdkInternal
public class KingScriptFormDynamicProxyPluginFactory {

	public static final String FORM = "form";
	public static final String BILL = "bill";
	public static final String LIST = "list";

	private static final Map<String, List<String>> boundScripts = new ConcurrentHashMap<>();

	private KingScriptFormDynamicProxyPluginFactory() {
	}

	/**
	 * Binds a script path to the forms of this kind ("form", "bill" or "list") and id, on mobile or
	 * PC.
	 */
	public static void bindScript(String kind, String formId, boolean mobile, String scriptPath) {
		boundScripts.computeIfAbsent(key(kind, formId, mobile), k -> new CopyOnWriteArrayList<>()).add(scriptPath);
	}

	static List<String> getBoundScripts(PluginObject pluginObject) {
		List<String> scripts = boundScripts.get(key(pluginObject.getKind(), pluginObject.getFormId(), pluginObject.isMobile()));
		return scripts == null ? new ArrayList<>() : scripts;
	}

	private static String key(String kind, String formId, boolean mobile) {
		return kind + "|" + formId + "|" + mobile;
	}

	public static KingScriptFormDynamicProxyPlugin create(PluginObject pluginObject) {
		return new KingScriptFormDynamicProxyPlugin(pluginObject);
	}

	/**
	 * A form's plugin list with the kind, id and client it belongs to.
	 */
	public static class PluginObject {

		private final String kind;
		private final List<Plugin> plugins;
		private final String formId;
		private final boolean mobile;

		private PluginObject(String kind, List<Plugin> plugins, String formId, boolean mobile) {
			this.kind = kind;
			this.plugins = plugins;
			this.formId = formId;
			this.mobile = mobile;
		}

		public static PluginObject createFormPluginProxy(List<Plugin> plugins, String formId, boolean mobile) {
			return new PluginObject(FORM, plugins, formId, mobile);
		}

		public static PluginObject createBillPluginProxy(List<Plugin> plugins, String formId, boolean mobile) {
			return new PluginObject(BILL, plugins, formId, mobile);
		}

		public static PluginObject createListPluginProxy(List<Plugin> plugins, String billFormId, boolean mobile) {
			return new PluginObject(LIST, plugins, billFormId, mobile);
		}

		public String getKind() {
			return kind;
		}

		public List<Plugin> getPlugins() {
			return plugins;
		}

		public String getFormId() {
			return formId;
		}

		public boolean isMobile() {
			return mobile;
		}
	}
}
