/*
 * Generic base for style builders: addAll turns typed style objects into maps in result, and
 * invokeControlMethod sends that list to a control under the subclass's method name.
 */
package kd.bos.form.builder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.IClientViewProxy;
import kd.sdk.annotation.SdkPublic;

/**
 * 样式构建抽象类
 * 
 *
 * @param <T>
 */
@SdkPublic
public abstract class StyleActionBuilder<T> {

	/**
	 * Grows with every addAll call and is never cleared here, so a repeated send includes earlier
	 * styles.
	 */
	protected List<Map<String, Object>> result = new ArrayList<>();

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
		proxy.invokeControlMethod(key, getMethodName(), result);
	}

	/**
	 * 批量添加
	 *
	 * @param list
	 * @return
	 */
	public abstract StyleActionBuilder<T> addAll(List<T> list);

}
