/*
 * The part of a show parameter kept with a cached analysis (Qing) page so the form can be opened
 * again from the cache: form id, app id, caption and custom parameters.
 */
package kd.bos.form;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import kd.sdk.annotation.SdkInternal;

@SdkInternal
public class QingCachedFormParameter implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String formId;

	private final String appId;

	private final String caption;

	private final Map<String, Object> customParams;

	/**
	 * The custom parameters are copied, so later changes to the show parameter do not reach the
	 * cached copy.
	 */
	public QingCachedFormParameter(String formId, String appId, String caption, Map<String, Object> customParams) {
		this.formId = formId;
		this.appId = appId;
		this.caption = caption;
		this.customParams = customParams == null ? new HashMap<>() : new HashMap<>(customParams);
	}

	public String getFormId() {
		return formId;
	}

	public String getAppId() {
		return appId;
	}

	public String getCaption() {
		return caption;
	}

	public Map<String, Object> getCustomParams() {
		return customParams;
	}
}
