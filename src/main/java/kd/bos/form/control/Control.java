/*
 * Holds the common state of every form control (its key, view, data model, client proxy and
 * display properties) and the default behaviour that subclasses such as CodeEdit override. setView
 * wires the control to its form, caching the model and the client view proxy, and postBack,
 * setDraggable and isNotOverride all depend on the view being set first. Posted values reach the
 * form through postBack after an optional decode, and large text values are measured by
 * checkValueSize against the configured rate limit. createClientConfig builds the basic
 * client-side description of the control.
 */
package kd.bos.form.control;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.capacity.limiter.CapacityLimiter;
import kd.bos.capacity.limiter.CapacityScene;
import kd.bos.config.RateLimiterConfiguration;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.plugin.manager.IConditionEvent;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.BindingContext;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * 所有界面控件的基类。
 * <p>
 * 每个控件，都提供了公用的基础属性。
 */
@KSObject
@SdkPublic
public class Control implements Cloneable {
	protected IFormView view;

	protected String key;

	private String customeStyles;

	private String lock;

	private Integer lockIntegerVal;

	private boolean invisible;

	private Integer visibleIntegerVal;

	private boolean designHidden;

	private IDataModel model;

	protected IClientViewProxy clientViewProxy;
	/**
	 * Kept separately from key; createClientConfig sends the lowercased key as "id", not this
	 * field.
	 */
	private String id;

	public Map<String, Object> getCustomProperties() {
		return customProperties;
	}

	public void setCustomProperties(Map<String, Object> customProperties) {
		this.customProperties = customProperties;
	}

	/**
	 * Backed by a ConcurrentHashMap by default, but setCustomProperties replaces the map outright,
	 * so the type afterwards depends on the caller.
	 */
	private Map<String, Object> customProperties = new ConcurrentHashMap<>();

	public void setView(IFormView view) {
		// The model and proxy are captured once here, so a later setModel changes getModel's
		// result without touching the view.
		this.view = view;
		this.model = view.getModel();
		this.clientViewProxy = view.getService(IClientViewProxy.class);
	}

	/**
	 * 界面引用
	 *
	 * @return IFormView
	 */
	@KSMethod
	public IFormView getView() {
		return view;
	}

	/**
	 * 获取数据模型对象
	 */
	@KSMethod
	public IDataModel getModel() {
		return model;
	}

	/**
	 * 设置数据模型对象
	 *
	 * @param model 数据模型对象
	 */
	@KSMethod
	public void setModel(IDataModel model) {
		this.model = model;
	}

	/**
	 * 标识
	 *
	 * @return String
	 */
	@SimplePropertyAttribute
	@KSMethod
	public String getKey() {
		return key;
	}

	@KSMethod
	public void setKey(String key) {
		this.key = key;
	}

	@SdkInternal
	public String getOpKey(String methodName, Object[] args) {
		// Ignores the method name and arguments and returns the plain key; subclasses may derive a
		// finer key.
		return key;
	}

	/**
	 * 自定义CSS属性
	 *
	 * @return String
	 */
	@SimplePropertyAttribute
	public String getCustomeStyles() {
		return customeStyles;
	}

	public void setCustomeStyles(String customeStyles) {
		this.customeStyles = customeStyles;
	}

	/**
	 * 锁定模式
	 *
	 * @return String
	 */
	@SimplePropertyAttribute
	public String getLock() {
		return lock;
	}

	public void setLock(String lock) {
		this.lock = lock;
	}

	/**
	 * 锁定整数控制
	 *
	 * @return Integer
	 */
	@SimplePropertyAttribute
	public Integer getLockIntegerVal() {
		return lockIntegerVal;
	}

	public void setLockIntegerVal(Integer lockIntegerVal) {
		this.lockIntegerVal = lockIntegerVal;
	}

	/**
	 * 是否不可见
	 *
	 * @return boolean
	 */
	@SimplePropertyAttribute(name = "Invisible")
	public boolean isInvisible() {
		return invisible;
	}

	public void setInvisible(boolean invisible) {
		this.invisible = invisible;
	}

	@SimplePropertyAttribute
	public Integer getVisibleIntegerVal() {
		return visibleIntegerVal;
	}

	public void setVisibleIntegerVal(Integer visibleIntegerVal) {
		this.visibleIntegerVal = visibleIntegerVal;
	}

	@SdkInternal
	public void bindData(BindingContext object) {

	}

	/**
	 * 用来实现界面向后台传递数据
	 */
	@SdkInternal
	public void postBack(Object value) {
		// The proxy is looked up from the view on each call rather than using the cached
		// clientViewProxy field.
		IClientViewProxy proxy = view.getService(IClientViewProxy.class);
		proxy.postBack(this.getKey(), value);
	}

	@SdkInternal
	public Map<String, Object> createClientConfig() {
		Map<String, Object> ctl = new HashMap<String, Object>(5);
		if (this.getKey() != null) {
			// Keys are sent lowercased, e.g. "MyCtl" becomes "myctl"; a null key leaves "id" out
			// entirely.
			ctl.put("id", this.getKey().toLowerCase());
		}
		if (this.getCustomeStyles() != null) {
			ctl.put("cstyles", this.getCustomeStyles());
		}
		// "gr" is set to 1 for every control.
		ctl.put("gr", 1);
		return ctl;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone is shallow, so the copy shares the same view, model, proxy and
		// customProperties map as the original.
		return super.clone();
	}

	@KSMethod
	public void setDraggable(boolean value) {
		Map<String, Object> prop = new HashMap<>(1);
		prop.put("draggable", value);
		view.updateControlMetadata(this.getKey(), prop);
	}

	@KSMethod
	public void setDroppable(boolean value) {
		Map<String, Object> prop = new HashMap<>(1);
		prop.put("droppable", value);
		view.updateControlMetadata(this.getKey(), prop);
	}

	/**
	 * 界面关闭时，释放。
	 */
	@SdkInternal
	public void release() {

	}

	@SdkInternal
	public Object decode(Object postData) {
		// The default passes post data through unchanged; subclasses that encode their values,
		// such as CodeEdit, override it.
		return postData;
	}

	/**
	 * 判断插件子类中是否重写了指定方法
	 */
	@SdkInternal
	protected boolean isNotOverride(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
		return isNotOverride(clazz, methodName, null, parameterTypes);
	}

	/**
	 * 判断插件子类中是否重写了指定方法
	 */
	@SdkInternal
	protected boolean isNotOverride(Class<?> clazz, String methodName, IConditionEvent conditionEvent,
			Class<?>... parameterTypes) {
		// With no view attached there is no plugin proxy to ask, so the method is reported as not
		// overridden.
		if (this.view == null) {
			return true;
		}
		FormViewPluginProxy formViewPluginProxy = this.view
				.getService(FormViewPluginProxy.class);
		return formViewPluginProxy.isNotOverride(clazz, methodName, conditionEvent, parameterTypes);
	}

	@SimplePropertyAttribute
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute
	@DefaultValueAttribute(value = "false")
	public boolean isDesignHidden() {
		return designHidden;
	}

	public void setDesignHidden(boolean designHidden) {
		this.designHidden = designHidden;
	}

	protected boolean checkValueSize(Object value) {
		// Null values and values that are not Strings are not measured.
		if (value == null) {
			return true;
		}
		if (value instanceof String) {
			// Size is counted in UTF-8 bytes, so a Chinese character counts as 3 bytes, and the
			// comparison is strictly greater than the configured limit.
			byte[] bytes = value.toString().getBytes(StandardCharsets.UTF_8);
			if (bytes.length > RateLimiterConfiguration.get().getLargeTextPostLimitSize()) {
				String msg = String.format(ResManager.getKDString("Control_0", "bos-form-metadata"), this.getKey(),
						getLimitSizeDisplay());
				KDBizException e = new KDBizException(BosErrorCode.variableNotValid, msg);
				Map<String, Object> tags = new HashMap(2);
				tags.put("key", this.getKey());
				tags.put("value", value);
				// The oversized value is reported with the control key and full value as tags, and
				// a capacity scene is then passed the actual byte count.
				EntityTracer.throwException("Control", "postBack", null, e, tags);
				CapacityScene scene = new CapacityScene("bos_largetext_post_limitsize", ResManager.loadKDString(
						"大文本类控件返回字节大小限流", "Control_1", "bos-form-metadata"),
						RateLimiterConfiguration.get().getLargeTextPostLimitSize(), true, true, true);
				CapacityLimiter.limit(scene, bytes.length, "");
			}
		}
		// Every path that returns normally returns true.
		return true;
	}

	private String getLimitSizeDisplay() {
		int size = RateLimiterConfiguration.get().getLargeTextPostLimitSize();
		// Exactly 20 MB (20971520 bytes) is shown as "【20】MB"; any other limit is shown in bytes,
		// e.g. 1000 gives "【1000】B".
		if (size == 20 * 1024 * 1024) {
			return "【20】MB";
		} else {
			return String.format("【%s】B", size);
		}
	}
}
