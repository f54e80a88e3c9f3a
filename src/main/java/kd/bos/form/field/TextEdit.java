/*
 * Server side of a text input that can be plain, multilingual or password typed. A posted string
 * is first decoded with the form's configured encoding, then RSA-decrypted for password
 * properties, length-checked, and, for header fields, cached in a model context variable.
 * sendUpdateAction uses that cache to skip echoing an unchanged password back, and getBindingValue
 * masks passwords before they reach the client. Click, hyperlink, enter-key and focus listeners
 * sit in per-control lists and are called in registration order when the matching script-callable
 * trigger runs.
 */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.config.VerityConfiguration;
import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.entity.LocaleValue;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.decode.DecodeHandlerFactory;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.BindingContext;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.EnterKeyEvent;
import kd.bos.form.control.events.EnterKeyListener;
import kd.bos.form.control.events.FireFocusEvent;
import kd.bos.form.control.events.ISuportClick;
import kd.bos.form.control.events.InputFocusListener;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.rule.DecodeRulesHandle;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

import org.slf4j.LoggerFactory;

/**
 * 文本控件,可以设为密码类型或(多行)文本
 */
@KSObject
@SdkPublic
public class TextEdit extends FieldEdit implements ISuportClick {

	private static final String SPAN_TYPE_PLUGIN = "plugin";
	/**
	 * Backs the SensitiveInfo metadata property; it is only stored and returned here.
	 */
	private boolean sensitiveInfo;

	private static final String TEXT_POST_VALUE = "textPostValue";
	/**
	 * 密码类型文本框，更新后保存时的一个缓存值(缓存值与原值一致时不触发更新)
	 */
	private static final String TEXT_POST_MODEL_VALUE = "_textPostModelValue";

	/**
	 * Shared by addButtonClickListener and addClickListener, so both feed the same before-click
	 * and click dispatch.
	 */
	protected List<ClickListener> buttonClickListeners = new ArrayList<ClickListener>();
	/**
	 * Created on the first addHyperClickListener call; hyperLinkClick treats null as having no
	 * listeners.
	 */
	protected List<HyperLinkClickListener> hyperLinkClickListeners;

	public void addButtonClickListener(ClickListener listener) {
		this.buttonClickListeners.add(listener);
	}

	@KSMethod
	public void addHyperClickListener(HyperLinkClickListener listener) {
		if (this.hyperLinkClickListeners == null) {
			this.hyperLinkClickListeners = new ArrayList<HyperLinkClickListener>();
		}
		this.hyperLinkClickListeners.add(listener);
	}

	/**
	 * Last focus state passed to inputFocus; starts false.
	 */
	private boolean fireFocus = false;

	@KSMethod
	public boolean isFireFocus() {
		return this.fireFocus;
	}

	public void setFireFocus(boolean isFireFocus) {
		this.fireFocus = isFireFocus;
	}

	private List<InputFocusListener> inputFocusListeners = new ArrayList<InputFocusListener>();

	/**
	 * Besides storing the listener, this queues an updateControlMetadata action that sets
	 * fireFocusEvent on this control, so every registration sends that flag to the client again.
	 */
	@KSMethod
	public void addInputFocusListener(InputFocusListener listener) {
		IClientViewProxy proxy = this.view.getService(IClientViewProxy.class);
		List<Object> paras = new ArrayList<Object>(2);
		Map<String, Object> ctl = new HashMap<String, Object>();
		ctl.put("fireFocusEvent", true);
		paras.add(getKey());
		paras.add(ctl);
		proxy.addAction("updateControlMetadata", paras);
		this.inputFocusListeners.add(listener);
	}

	/**
	 * The focus state is stored first so listeners calling isFireFocus see the new value; all
	 * listeners then share one event.
	 */
	@KSMethod
	public void inputFocus(boolean isFocus) {
		setFireFocus(isFocus);
		FireFocusEvent event = new FireFocusEvent(this);
		for (InputFocusListener inputFocusListener : this.inputFocusListeners) {
			inputFocusListener.inputFocus(event);
		}
	}

	/**
	 * 设置 是否触发回车事件
	 * 
	 * @param fireEnter：
	 *            是否触发
	 */
	@KSMethod
	public void setFireEnter(boolean fireEnter) {
		// Only sends the flag to the client through updateControlMetadata; enter-key listeners are
		// registered separately with addEnterKeyListener.
		IClientViewProxy proxy = this.view.getService(IClientViewProxy.class);
		List<Object> paras = new ArrayList<Object>(2);
		Map<String, Object> ctl = new HashMap<String, Object>();
		ctl.put("setFireEnter", fireEnter);
		paras.add(getKey());
		paras.add(ctl);
		proxy.addAction("updateControlMetadata", paras);
	}

	private List<EnterKeyListener> enterKeyListeners = new ArrayList<EnterKeyListener>(10);

	@KSMethod
	public void addEnterKeyListener(EnterKeyListener listener) {
		this.enterKeyListeners.add(listener);
	}

	/**
	 * Every enter-key listener receives the same event carrying the given content, in registration
	 * order.
	 */
	@KSMethod
	public void enterKeyEvent(String content) {
		EnterKeyEvent event = new EnterKeyEvent(this, content);
		for (EnterKeyListener enterKeyListener : this.enterKeyListeners) {
			enterKeyListener.enterKeyEvent(event);
		}
	}

	@SimplePropertyAttribute(name = "SensitiveInfo")
	public boolean isSensitiveInfo() {
		return sensitiveInfo;
	}

	public void setSensitiveInfo(boolean sensitiveInfo) {
		this.sensitiveInfo = sensitiveInfo;
	}

	/**
	 * If any listener cancels the before-click event, no listener receives the click event.
	 */
	public void click() {
		BeforeClickEvent event = new BeforeClickEvent(this);
		fireBeforeClick(event);
		if (!event.isCancel()) {
			ClickEvent clickEvent = new ClickEvent(this);
			fireClick(clickEvent);
		}
	}

	/**
	 * Each listener runs inside an EntityTracer span of type plugin named after its class and
	 * method. Try-with-resources closes the span even when the listener throws, and such a throw
	 * stops the remaining listeners.
	 */
	protected void fireBeforeClick(BeforeClickEvent event) {
		for (ClickListener listener : this.buttonClickListeners) {
			try (final EntityTraceSpan span =
					EntityTracer.create(SPAN_TYPE_PLUGIN, listener.getClass().getName() + ".beforeClick")) {
				listener.beforeClick(event);
			}
		}
	}

	protected void fireClick(ClickEvent event) {
		if (this.buttonClickListeners == null) {
			return;
		}
		for (ClickListener listener : this.buttonClickListeners) {
			try (final EntityTraceSpan span =
					EntityTracer.create(SPAN_TYPE_PLUGIN, listener.getClass().getName() + ".click")) {
				listener.click(event);
			}
		}
	}

	/**
	 * Password properties never send their real value. A locale value becomes a LocaleValue of six
	 * asterisks and a non-blank plain value becomes the asterisk string. A blank plain value,
	 * password or not, becomes the empty string.
	 */
	@Override
	public Object getBindingValue(BindingContext bctx) {
		IDataEntityProperty prop = getProperty();
		boolean isPassword = false;
		if (prop instanceof TextProp) {
			isPassword = ((TextProp) prop).isPassword();
		}
		Object v = super.getBindingValue(bctx);
		if (v instanceof ILocaleValue) {
			if (isPassword) {
				v = new LocaleValue("******");
			}
		} else {
			if (StringUtils.isBlank(v)) {
				v = "";
			} else if (isPassword) {
				v = "******";
			}
		}
		return v;
	}

	@Override
	public void addClickListener(ClickListener listener) {
		this.buttonClickListeners.add(listener);
	}

	@Override
	public void addItemClickListener(ItemClickListener listener) {}

	/**
	 * Length checks run only when VerityConfiguration enables them; null values and properties
	 * that are not TextProp always pass.
	 */
	@Override
	protected boolean postDataCheck(Object value) {
		if (!VerityConfiguration.needCheckTextLength()) {
			return true;
		}
		boolean legal = true;
		IDataEntityProperty prop = getProperty();
		if (null == value) {
			return legal;
		}
		if (prop instanceof TextProp) {
			legal = checkTextBounds(value);
		}
		return legal;
	}

	/**
	 * For multilingual properties, each language entry of a Map value is checked against the
	 * maximum, and the first entry that is too long fails; a multilingual value that is not a Map
	 * passes. On failure, postErrorMessage is filled with the field's display name and its minimum
	 * and maximum lengths.
	 */
	private boolean checkTextBounds(Object value) {
		TextProp textProp = ((TextProp) prop);
		boolean legal = true;
		if (prop instanceof MuliLangTextProp) {
			if (value instanceof Map) {
				Map<String, String> multiLang = (Map<String, String>) value;
				for (Map.Entry<String, String> item : multiLang.entrySet()) {
					String itemValue = item.getValue();
					if (!isLegalBound(itemValue, textProp.getMaxLenth())) {
						legal = false;
						break;
					}
				}
			}
		} else {
			legal = isLegalBound(value, textProp.getMaxLenth());
		}
		if (!legal) {
			String msg = ResManager.loadKDString("字段“%1$s”输入长度超出限定范围[%2$s,%3$s]。", "TextEdit_0",
					"bos-form-metadata", new Object[0]);
			postErrorMessage = String.format(msg, prop.getDisplayName(), textProp.getMinLenth(),
					textProp.getMaxLenth());
		}
		return legal;
	}

	private boolean isLegalBound(Object value, int maxLength) {
		if (StringUtils.isBlank(value)) {
			return true;
		}
		// A maximum of zero places no limit on the length.
		if (0 == maxLength) {
			return true;
		}
		// The trimmed length is compared: with a maximum of 5, the input " abcde " passes because
		// it trims to five characters.
		int len = value.toString().trim().length();
		return len <= maxLength;
	}

	/**
	 * The string is decoded with the handler chosen by the form's KdEncoding setting, then
	 * decrypted if the property is a password. Only the resulting value is cached and posted.
	 */
	@Override
	public void postBack(Object value, int rowIndex, int parentRowIndex) {
		if (value instanceof String) {
			String type = getView().getFormShowParameter().getFormConfig().getKdEncoding();
			value = DecodeHandlerFactory.getDecodeHandler(type).decode(value.toString());
		}
		value = decryptRsaContent(value);

		// Only header fields (no entry key) cache the posted value, under the control key plus the
		// _textPostModelValue suffix.
		if (StringUtils.isBlank(getEntryKey())) {
			// 保存回传值到上下文模型中
			getModel().putContextVariable(getKey() + TEXT_POST_MODEL_VALUE, value);
		}
		super.postBack(value, rowIndex, parentRowIndex);
		if (StringUtils.isNotBlank(value)) {
			addNewLineIfKeyField(1, rowIndex);
		}
	}

	/**
	 * For a header password field, the update is skipped when the model value equals the value
	 * cached by postBack. For example, posting "abc" caches "abc"; if the model then holds "abc",
	 * no update is sent. Entry fields always send.
	 */
	@Override
	protected void sendUpdateAction(BindingContext bctx, Object v) {
		// 子表字段不作判断
		if (StringUtils.isNotBlank(getEntryKey())) {
			super.sendUpdateAction(bctx, v);
			return;
		}
		IDataEntityProperty prop = getProperty();
		boolean isPassword = false;
		if (prop instanceof TextProp) {
			isPassword = ((TextProp) prop).isPassword();
		}
		if (isPassword) {
			// 密码字段值与回传缓存值一致时不发送更新
			Object originalValue = super.getBindingValue(bctx);
			// Blank model values become the empty string, so they compare equal to a cached blank
			// post.
			if (StringUtils.isBlank(originalValue)) {
				originalValue = "";
			}
			Object postModelValue = getModel().getContextVariable(getKey() + TEXT_POST_MODEL_VALUE);
			if (postModelValue != null && postModelValue.equals(originalValue)) {
				return;
			}
		}
		super.sendUpdateAction(bctx, v);
	}

	/**
	 * Password fields always report false here and bypass the base rule; their masking comes from
	 * getBindingValue instead.
	 */
	@Override
	public boolean isDesensitizeField() {
		boolean isPassword = false;
		if (prop instanceof TextProp) {
			isPassword = ((TextProp) prop).isPassword();
		}
		if (isPassword) {
			return false;
		}
		return super.isDesensitizeField();
	}

	/**
	 * Non-password values pass through unchanged, and for passwords a successful decryption result
	 * replaces the value. If decryption throws, the posted change is discarded by returning the
	 * current model value. The error is logged, the user is asked to retry, and a retryPublicKey
	 * action sends the client a public key.
	 */
	private Object decryptRsaContent(Object value) {

		if (getProperty() instanceof TextProp) {
			TextProp property = (TextProp) getProperty();
			boolean isPassword = property.isPassword();
			if (isPassword) {
				Object content = null;
				try {
					content = DecodeRulesHandle.decryptRsaContent(value);
				} catch (Exception e) {
					// A KDException whose code is nullError, paramError or bOS sets isForceGet,
					// which is passed to getRsaPublicKey when the key for the client is fetched.
					boolean isForceGet = false;
					if (e instanceof KDException
							&& (BosErrorCode.nullError.getCode()
									.equals(((KDException) e).getErrorCode().getCode())
									|| BosErrorCode.paramError.getCode()
											.equals(((KDException) e).getErrorCode().getCode())
									|| BosErrorCode.bOS.getCode()
											.equals(((KDException) e).getErrorCode().getCode()))) {
						isForceGet = true;
					}
					// 记录日志并提示用户值已重置
					LoggerFactory.getLogger(TextEdit.class).error(String.format(
							ResManager.loadKDString("Rsa解密失败： %1$s", "TextEdit_2", "bos-form-metadata", new Object[0]),
							e.getMessage()));
					getView()
							.showTipNotification(
									String.format(
											ResManager.loadKDString(
													"【%1$s】字段处理异常导致修改值无效，请重试。", "TextEdit_1",
													"bos-form-metadata", new Object[0]),
											property.getName()));
					// 将当前value置为模型中的原值
					content = getModel().getValue(getKey());

					IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
					Map<String, String> map = new HashMap<String, String>(1);
					map.put("publicKey", DecodeRulesHandle.getRsaPublicKey(isForceGet));
					proxy.addAction("retryPublicKey", map);
				}
				return content;
			}
		}
		return value;
	}

	/**
	 * 获得焦点的时候展示软键盘
	 * 
	 * @param isShow true 展示 false 隐藏不展示
	 */
	@KSMethod
	public void showSoftKeyboardWhenFocused(boolean isShow) {
		IClientViewProxy proxy = this.view.getService(IClientViewProxy.class);
		Map<String, Object> ctl = new HashMap<>(1);
		ctl.put("isShow", isShow);
		proxy.invokeControlMethod(getKey(), "showSoftKeyboardWhenFocused", ctl);
	}

	/**
	 * Builds one event with row index -1 and calls the hyperlink listeners in order inside plugin
	 * tracing spans; nothing happens if none were ever added.
	 */
	@KSMethod
	public void hyperLinkClick() {
		HyperLinkClickEvent hyperLinkClickEvent = new HyperLinkClickEvent(this, getKey(), -1);
		if (this.hyperLinkClickListeners != null) {
			for (HyperLinkClickListener hyperLinkClickListener : this.hyperLinkClickListeners) {
				try (final EntityTraceSpan span = EntityTracer
						.create(SPAN_TYPE_PLUGIN, hyperLinkClickListener.getClass().getName() + ".hyperLinkClick")) {
					hyperLinkClickListener.hyperLinkClick(hyperLinkClickEvent);
				}
			}
		}
	}
}
