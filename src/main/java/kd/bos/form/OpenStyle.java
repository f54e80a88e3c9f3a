/*
 * How and where a form opens: the show type, the key of the target container or tab when it opens
 * inside another control, an inline window size and extra client parameters. getConfig is the
 * "openStyle" entry of the client config.
 */
package kd.bos.form;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class OpenStyle implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A new tab of the main page unless set, the same default a form config has.
	 */
	private ShowType showType = ShowType.MainNewTabPage;

	private String targetKey;

	private StyleCss inlineStyleCss;

	private Map<String, Object> custParam;

	@SimplePropertyAttribute
	@KSMethod
	public ShowType getShowType() {
		return showType;
	}

	@KSMethod
	public void setShowType(ShowType showType) {
		this.showType = showType;
	}

	/**
	 * The show type the client is told to use.
	 */
	public ShowType getClientShowType() {
		return showType;
	}

	@SimplePropertyAttribute
	@KSMethod
	public String getTargetKey() {
		return targetKey;
	}

	@KSMethod
	public void setTargetKey(String targetKey) {
		this.targetKey = targetKey;
	}

	@ComplexPropertyAttribute
	public StyleCss getInlineStyleCss() {
		return inlineStyleCss;
	}

	public void setInlineStyleCss(StyleCss inlineStyleCss) {
		this.inlineStyleCss = inlineStyleCss;
	}

	@SimplePropertyAttribute
	public Map<String, Object> getCustParam() {
		return custParam;
	}

	/**
	 * The map is kept as given (not copied); a map of strings, as callers build for tab ids, is
	 * accepted as well.
	 */
	@SuppressWarnings("unchecked")
	public void setCustParam(Map<String, ?> custParam) {
		this.custParam = (Map<String, Object>) custParam;
	}

	/**
	 * The show type as its integer value, plus the target key, the inline width and height and the
	 * extra parameters when they are set.
	 */
	public Map<String, Object> getConfig() {
		Map<String, Object> config = new HashMap<>(4);
		config.put("showType", getClientShowType().getValue());
		if (targetKey != null) {
			config.put("targetKey", targetKey);
		}
		if (inlineStyleCss != null) {
			Map<String, Object> css = new HashMap<>(2);
			if (inlineStyleCss.getWidth() != null) {
				css.put("width", inlineStyleCss.getWidth());
			}
			if (inlineStyleCss.getHeight() != null) {
				css.put("height", inlineStyleCss.getHeight());
			}
			config.put("inlineStyleCss", css);
		}
		if (custParam != null && !custParam.isEmpty()) {
			config.put("custParam", custParam);
		}
		return config;
	}
}
