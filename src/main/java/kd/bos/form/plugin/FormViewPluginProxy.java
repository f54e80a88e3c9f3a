/*
 * Holds the plugins of one form view, in their configured order, and the API overrides declared for
 * them. A declared override replaces a plugin class's method (by class name, method name and
 * parameter types), optionally only when the event's variables match a condition; controls ask
 * isNotOverride before calling a listener method directly, and skip the call when it is overridden.
 */
package kd.bos.form.plugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.entity.plugin.manager.IConditionEvent;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.FlexBeforeClosedEvent;
import kd.bos.form.events.GetBizLogInfoEvent;
import kd.sdk.annotation.SdkInternal;

@SdkInternal
public class FormViewPluginProxy {

	private final List<IFormPlugin> plugIns;

	private final List<ApiOverride> overrides = new ArrayList<>();

	public FormViewPluginProxy(List<IFormPlugin> plugIns) {
		this.plugIns = plugIns == null ? new ArrayList<>() : plugIns;
	}

	public List<IFormPlugin> getPlugIns() {
		return plugIns;
	}

	/**
	 * Declares that methodName(parameterTypes) of the plugin class is overridden. With a non-empty
	 * condition the override holds only for events whose variables contain every entry of it.
	 */
	public void addOverride(String pluginClassName, String methodName, Map<String, Object> condition,
			Class<?>... parameterTypes) {
		overrides.add(new ApiOverride(pluginClassName, methodName, condition, parameterTypes));
	}

	/**
	 * True unless an override is declared for this class and method that applies to the event; a
	 * null event matches only unconditional overrides.
	 */
	public boolean isNotOverride(Class<?> clazz, String methodName, IConditionEvent conditionEvent,
			Class<?>... parameterTypes) {
		for (ApiOverride o : overrides) {
			if (o.className.equals(clazz.getName()) && o.methodName.equals(methodName)
					&& Arrays.equals(o.parameterTypes, parameterTypes) && o.appliesTo(conditionEvent)) {
				return false;
			}
		}
		return true;
	}

	/** Tells every plugin, in order, that a posted field value is about to be written. */
	public void fireBeforeFieldPostBack(BeforeFieldPostBackEvent e) {
		for (IFormPlugin plugin : plugIns) {
			if (isNotOverride(plugin.getClass(), "beforeFieldPostBack", null, BeforeFieldPostBackEvent.class)) {
				plugin.beforeFieldPostBack(e);
			}
		}
	}

	/** Tells every plugin, in order, that a flex panel is about to close. */
	public void fireFlexBeforeClosed(FlexBeforeClosedEvent e) {
		for (IFormPlugin plugin : plugIns) {
			if (isNotOverride(plugin.getClass(), "flexBeforeClosed", null, FlexBeforeClosedEvent.class)) {
				plugin.flexBeforeClosed(e);
			}
		}
	}

	/** Asks every plugin, in order, for the business log information of the event's field. */
	public void fireBizGetLogInfo(GetBizLogInfoEvent e) {
		for (IFormPlugin plugin : plugIns) {
			if (isNotOverride(plugin.getClass(), "getBizLogInfo", null, GetBizLogInfoEvent.class)) {
				plugin.getBizLogInfo(e);
			}
		}
	}

	/** Tells every plugin, in order, that a registered client callback came back. */
	public void fireClientCallBack(ClientCallBackEvent e) {
		for (IFormPlugin plugin : plugIns) {
			if (isNotOverride(plugin.getClass(), "clientCallBack", null, ClientCallBackEvent.class)) {
				plugin.clientCallBack(e);
			}
		}
	}

	private static final class ApiOverride {
		final String className;
		final String methodName;
		final Map<String, Object> condition;
		final Class<?>[] parameterTypes;

		ApiOverride(String className, String methodName, Map<String, Object> condition, Class<?>[] parameterTypes) {
			this.className = className;
			this.methodName = methodName;
			this.condition = condition == null ? Collections.<String, Object>emptyMap() : condition;
			this.parameterTypes = parameterTypes == null ? new Class<?>[0] : parameterTypes;
		}

		boolean appliesTo(IConditionEvent e) {
			if (condition.isEmpty()) {
				return true;
			}
			if (e == null) {
				return false;
			}
			Map<String, Object> vars = e.getVarMap();
			for (Map.Entry<String, Object> c : condition.entrySet()) {
				if (!vars.containsKey(c.getKey()) || !Objects.equals(vars.get(c.getKey()), c.getValue())) {
					return false;
				}
			}
			return true;
		}
	}
}
