/*
 * Collects several property maps, one per build() call, and sends the whole list to a client
 * control under the subclass's method name.
 */
package kd.bos.form.builder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.IClientViewProxy;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public abstract class ActionListBuilder {

	/** 已构建的数据集合 */
	private List<Map<String, Object>> list = new ArrayList<>();

	private Map<String, Object> map = new HashMap<>();

	protected void setProperty(String propertyName, Object value) {
		map.put(propertyName, value);
	}

	public abstract String getMethodName();

	/**
	 * 调用控件方法
	 *
	 * @param proxy
	 * @param key 控件id
	 */
	public void invokeControlMethod(IClientViewProxy proxy, String key) {
		proxy.invokeControlMethod(key, getMethodName(), list);
	}

	/**
	 * 构建 {@link ActionListBuilder}，可以添加多个
	 *
	 * @return
	 */
	public ActionListBuilder build() {
		// Appends the current map and starts a fresh one, so properties set afterwards go into the
		// next entry; properties not yet built are left out of invokeControlMethod.
		list.add(map);
		map = new HashMap<>();
		return this;
	}
}
