/*
 * Lets the code editor's text be read and written, either as a single encoded value in the client
 * view state or, when SendSelection is on, as an encoded JSON map kept in the page cache under the
 * control key plus "_pd". postBack fills or merges that cached map, setText overwrites it and
 * pushes the text to the client, and getText and getSelectionText read entries back out of it.
 * Text is decoded through KDEncodeUtil, and the form's configured encoding type is used when text
 * is re-encoded. Two listener lists let plugins supply editor hints, each call traced as a plugin
 * span.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormConfig;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IPageCache;
import kd.bos.form.field.events.CodeEditListener;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.utils.KDEncodeUtil;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class CodeEdit extends Control {

	private static final String SPAN_TYPE_PLUGIN = "plugin";

	/**
	 * Selects the storage path used by getTextByKey, postBack, setText and decode: the page-cache
	 * map when true, the view state otherwise.
	 */
	private boolean sendSelection;

	private boolean contentEncode;

	@KSMethod
	public String getText() {
        return getTextByKey("v");
    }

    /**
     * 取当前选中文本，SendSelection属性设置为true时有效
     */
    @KSMethod
    public String getSelectionText() {
        // Without SendSelection the client sends no selection, so null is returned instead of
        // reading any stored entry.
        if (!isSendSelection()) {
            return null;
        }
        return getTextByKey("selection");
    }

    private String getTextByKey(String key) {
        String content;
        // The page cache holds a merged map of everything posted so far, e.g.
        // {"v":"a","selection":"b"}; a key that is missing or maps to null yields "".
        if (isSendSelection()){
            IPageCache pageCache;
            pageCache = this.view.getService(IPageCache.class);
            String postData = pageCache.get(getPostDataKey());
            if(StringUtils.isBlank(postData)){
                return "";
            }
            Map<String,Object> postMap = SerializationUtils.fromJsonString(KDEncodeUtil.kdDecoding(postData),Map.class);
            content = postMap.get(key)==null?"":postMap.get(key).toString();
        } else {
            // Without SendSelection the text is the control's encoded view state, keyed by the
            // control key, and is decoded here.
            IClientViewProxy proxy = this.view.getService(IClientViewProxy.class);
            content = (String)proxy.getViewState(this.getKey());
            content = KDEncodeUtil.kdDecoding(content);
        }
        return content;
    }

    @Override
    @SdkInternal
    public void postBack(Object postValue) {
        // A null post value is treated as an empty map, so the stored map is created or left
        // unchanged rather than dropped.
        if (isSendSelection()){
            Map<String, Object> map = new HashMap<>(16);
            if (postValue != null) {
                map = (Map)postValue;
            }
            String postValueStr = SerializationUtils.toJsonString(map);
            // The size check is applied to the serialized JSON, so keys and quoting count toward
            // the limit as well as the text.
            if (!this.checkValueSize(postValueStr)) {
                return;
            }
            IPageCache pageCache;
            pageCache = this.view.getService(IPageCache.class);
            String postData = pageCache.get(getPostDataKey());
            // The first post stores the map as is; later posts overwrite only the keys they carry,
            // e.g. stored {"v":"a","selection":"b"} plus posted {"selection":"c"} gives
            // {"v":"a","selection":"c"}.
            if (StringUtils.isBlank(postData)){
                postData = KDEncodeUtil.kdEncoding(getKDEncodingType(),postValueStr);
                pageCache.put(getPostDataKey(), postData);
            }else {
                Map<String, Object> postMap = SerializationUtils.fromJsonString(KDEncodeUtil.kdDecoding(postData), Map.class);
                for (Map.Entry<String, Object> entry : map.entrySet()){
                    postMap.put(entry.getKey(),entry.getValue());
                }
                pageCache.put(getPostDataKey(), KDEncodeUtil.kdEncoding(getKDEncodingType(),SerializationUtils.toJsonString(postMap)));
            }
        } else if (this.checkValueSize(postValue)) {
			super.postBack(postValue);
		}
	}

	/**
	 * For key "code1" the cache entry is "code1_pd".
	 */
	private String getPostDataKey(){
	    return this.getKey()+"_pd";
    }

	@KSMethod
	public void setText(String text) {
		IClientViewProxy proxy = this.view.getService(IClientViewProxy.class);
		proxy.setFieldProperty(this.getKey(), "v", text);
		// In selection mode the cached map is replaced by {"v":text}, so any previously stored
		// selection is discarded until the client posts again.
		if (isSendSelection()){
                IPageCache pageCache;
                pageCache = this.view.getService(IPageCache.class);
                Map<String, Object> map = new HashMap<>(1);
                map.put("v",text);
                pageCache.put(getPostDataKey(), KDEncodeUtil.kdEncoding(getKDEncodingType(),SerializationUtils.toJsonString(map)));
        } else {
            proxy.postBack(this.getKey(), text);
        }
	}

	@KSMethod
	public static String decode(String content) {
		return KDEncodeUtil.kdDecoding(content);
	}

	@SimplePropertyAttribute(name = "SendSelection")
	public boolean isSendSelection() {
		return sendSelection;
	}

	public void setSendSelection(boolean sendSelection) {
		this.sendSelection = sendSelection;
	}

	@SimplePropertyAttribute(name = "ContentEncode")
	public boolean isContentEncode() {
		return contentEncode;
	}

	public void setContentEncode(boolean contentEncode) {
		this.contentEncode = contentEncode;
	}

	@Override
	@SdkInternal
	public Object decode(Object postData) {
		// In selection mode the post data is a map and each value is decoded in place, so the
		// caller's map itself is changed.
		if (isSendSelection()) {
			((Map) postData).replaceAll((k,v) -> KDEncodeUtil.kdDecoding(v.toString()));
		} else {
			postData = KDEncodeUtil.kdDecoding(postData.toString());
		}
		return postData;
	}

	private List<CodeEditListener> customHintsListerners = new ArrayList();

	private List<CodeEditListener> hintsListeners = new ArrayList();

	@SdkInternal
	public void addCustomHintsListerner(CodeEditListener listener){
		this.customHintsListerners.add(listener);
	}

	@SdkInternal
	public void addHintsListener(CodeEditListener listener){
		this.hintsListeners.add(listener);
	}


	@SdkInternal
	public void getCustomHints(Map<String, Object> word){
		// Listeners run in the order they were added; each call is wrapped in a trace span named
		// after the listener class plus ".customHints".
		for (CodeEditListener listerner : this.customHintsListerners) {
			try (EntityTraceSpan span = EntityTracer.create("plugin", listerner.getClass().getName() + ".customHints")) {
				listerner.customHints(word);
			}
		}
	}

	@SdkInternal
	public void getHints(Map<String, Object> word){
		for (CodeEditListener listener : this.hintsListeners){
			// The span is named with ".customTables" although the listener's getHints method is
			// the one called.
			try (EntityTraceSpan span = EntityTracer.create("plugin", listener.getClass().getName() + ".customTables")) {
				listener.getHints(word);
			}
		}
	}

	private String getKDEncodingType() {
		// Falls back to an empty string when the form has no FormConfig, and that value is passed
		// straight to kdEncoding.
		String encodeType = "";
		FormConfig formConfig = this.getView().getFormShowParameter().getFormConfig();
		if (formConfig != null) {
			encodeType = formConfig.getKdEncoding();
		}
		return encodeType;
	}
}
