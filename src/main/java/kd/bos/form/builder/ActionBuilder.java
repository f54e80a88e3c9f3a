/*
 * Base for builders that gather named properties in one map and send it to a client control under
 * the method name a subclass returns, either at once through the view proxy or queued as an
 * action.
 */
package kd.bos.form.builder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.IClientViewProxy;
import kd.sdk.annotation.SdkPublic;

/**
 * 操作构建器
 *
 */
@SdkPublic
public abstract class ActionBuilder {

	/**
	 * Every setter writes here and every send passes this same map, which is never cleared, so a
	 * later send still carries all earlier properties.
	 */
	private Map<String, Object> map = new HashMap<>();

	protected void setProperty(String propertyName, Object value) {
		map.put(propertyName, value);
	}

	public abstract String getMethodName();

	/**
	 * 调用控件方法
	 *
	 * @param proxy
	 * @param key   控件id
	 */
	public void invokeControlMethod(IClientViewProxy proxy, String key) {
		proxy.invokeControlMethod(key, getMethodName(), map);
	}

	/**
	 * 添加请求到动作中
	 *
	 * @param proxy
	 * @param key   控件id
	 */
	public void addAction(IClientViewProxy proxy, String key) {
		// The queued action's parameters are the control key followed by the property map.
		List<Object> params = new ArrayList<>(2);
		params.add(key);
		params.add(map);
		proxy.addAction(getMethodName(), params);
	}

	/**
	 * 构建
	 *
	 * @return
	 */
	public Map<String, Object> build() {
		return map;
	}
}
