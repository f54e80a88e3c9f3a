/*
 * Server-side half of a rich-text control. Text written through setText is capped to a size in
 * megabytes before it is pushed to the client view. Text read back through getText or the decode
 * methods passes through KDEncodeUtil.kdDecoding. Focus handling has two steps: registering a
 * listener sends an updateControlMetadata action that sets fireFocusEvent for this control, and
 * each later inputFocus call stores the flag and notifies every registered listener inside a
 * tracing span. All client calls go through the owning view's IClientViewProxy service, so a view
 * must be attached first.
 */
package kd.bos.form.control;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.events.FireFocusEvent;
import kd.bos.form.control.events.InputFocusListener;
import kd.bos.script.annotations.KSMethod;
import kd.bos.utils.KDEncodeUtil;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * 应用于单据
 * 富文本
 *
 */
@KSObject
@SdkPublic
public class RichTextEditor extends Control {
	
	/**
	 * Bound to the ContentEncode designer property through isContentEncode; only its getter and
	 * setter use it in this class.
	 */
	private boolean contentEncode;
	
	/**
	 * Last focus state passed to inputFocus; it stays false until the first call.
	 */
	private boolean fireFocus = false;
	  
	@KSMethod
	public boolean isFireFocus() {
		return fireFocus;
	}

	public void setFireFocus(boolean isFireFocus) {
		this.fireFocus = isFireFocus;
	}
	
	// 富文本默认最大不超出20M
	private int maxRichTextLength = 20;

	/**
	 * Span type used when tracing each listener call in inputFocus.
	 */
	private static final String SPAN_TYPE_PLUGIN = "plugin";

	/**
	 * 监听富文本焦点事件. <br>
	 * 当富文本首次获得网页焦点时触发该事件。<br>
	 */
	private List<InputFocusListener> inputFocusListeners = new ArrayList<InputFocusListener>();

    /**
     * 监听富文本焦点事件。<br>
     * 当富文本首次获得网页焦点时触发该事件。<br>
     * @param listener - 富文本焦点事件监听器
     */
    @KSMethod
    public void addInputFocusListener(InputFocusListener listener) {
        // Queues updateControlMetadata with the arguments [control key, {fireFocusEvent: true}] so
        // the client flags this control for focus events; this runs on every registration, so
        // adding two listeners queues the action twice.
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
	 * 富文本焦点事件监听实现。<br>
	 * @param isFocus - 是否获得焦点
	 * <pre>
	 *   <code>
	 *     let richTextEditorObject = this.getView().getControl("richtexteditorfield");
	 *     richTextEditorObject.inputFocus(true);
	 *   </code>
	 * </pre>
	 */
	@KSMethod
	public void inputFocus(boolean isFocus) {
		 // The flag is stored before any listener runs, so a listener that calls isFireFocus sees
		 // the new value.
		 this.setFireFocus(isFocus);
		   
		// All listeners receive the same event object.
		FireFocusEvent event = new FireFocusEvent(this);
		for (InputFocusListener inputFocusListener : this.inputFocusListeners) {
			// Each listener runs in its own span named after its class plus .inputFocus.
			// Try-with-resources closes the span even when the listener throws, but the exception
			// still stops the remaining listeners.
			try (EntityTraceSpan span = EntityTracer.create(
                    SPAN_TYPE_PLUGIN,
                    inputFocusListener.getClass().getName() + ".inputFocus")) {
            	inputFocusListener.inputFocus(event);
            }
		}
	}
    
    @Override
    public void postBack(Object value) {
        // When checkValueSize rejects the value, the method returns without calling the base
        // postBack.
        if (!checkValueSize(value)) {
            return;
        }
        super.postBack(value);
    }

    /**
     * 获取控件值.<br>
     * 返回值：返回解码后的控件值。
     * @return
     */
    @KSMethod
    public String getText() {
    	// Reads the raw, still-encoded string held in view state under this control key and then
    	// decodes it; the cast assumes that state is a String.
    	IClientViewProxy proxy = this.view.getService(IClientViewProxy.class);
    	String content = (String) proxy.getViewState(this.getKey());
    	return KDEncodeUtil.kdDecoding(content);
    }
    
    /**
     * 解码富文本内容<br>
     * @return
     * <pre>
     *  <code>
     *  public void button1_click(EventObject e) {
     *      string content = "ENCODE:eixCn4C8ujg+cHJlIGNsYXNzPSJxdWVzdGlvbiIgc3R5bGU9ImJhY2tncm91bmQtY29sb3I6I0ZBRkFGQSI+5LiJ77yM55yL5Y+l5a+55rGC6IO95Yqb77ya6K6t5qmf5Lmg4oCi5L2g576kPC9wcmU+PHAgY2xhc3M9ImFuc3dlciIgc3R5bGU9ImJhY2tncm91bmQtY29sb3I6I0ZBRkFGQSI+PC9wPA==";
     *      return kd.bos.form.control.RichTextEditor.decode(content);
     *  }
     *  </code>
     * </pre>
     */
    @KSMethod
    public static String decode(String content) {
    	// Static form for scripts that hold an encoded string but no control instance.
    	return KDEncodeUtil.kdDecoding(content);
    }
    
    /**
     * 设置控件值.<br>
     * 超出最大内容大小时内容将被截断。
     * @param text -  输入字符串类型的内容
     */
    @KSMethod
    public void setText(String text) {
    	// Truncation runs first, so the field property and the postback both receive the same
    	// capped text.
    	text = subStringByMaxRichTextLength(text);
    	IClientViewProxy proxy = this.view.getService(IClientViewProxy.class);
    	// Sets the client value property v, then posts the same text back under the control key.
    	proxy.setFieldProperty(this.getKey(), "v", text);
    	proxy.postBack(this.getKey(), text);
    }

	/**
	 * 按配置的最大内容大小（MB）截断富文本内容，超出时提示用户
	 */
	private String subStringByMaxRichTextLength(String text) {

		// Null text skips the size check and is returned unchanged.
		if (null != text) {
			// 获取配置的最大长度
			int maxRichTextLength = getMaxRichTextLength();
			// 转为字节数
			int maxLength = maxRichTextLength * 1024 * 1024;

			// 判断将富文本转成bytes后，长度是否超过填写的最大值
			byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
			// Example: with the default of 20 the cap is 20 * 1024 * 1024 = 20971520 bytes, so a
			// 21000000-byte UTF-8 string shows the tip and keeps at most its first 20971520 bytes.
			if (bytes.length > maxLength) {
				// The tip is shown before truncation and reports the actual UTF-8 byte count next
				// to the cap.
				this.getView().showTipNotification(String.format(
						ResManager.loadKDString("设置的富文本内容大小为【%1$s B】超出最大【%2$s B】限制，内容将被截断，可以在设计器-富文本控件属性【最大内容大小】重新设置最大值。", "RichTextEditor_0",
								"bos-form-metadata", new Object[0]),
						bytes.length, maxLength));
				// 截取新的byte值
				int end = maxLength;
				while (end > 0 && (bytes[end] & 0xC0) == 0x80) {
					end--;
				}
				byte[] subBytes = new byte[end];
				// i and k always advance together, so this copies a plain prefix of end bytes,
				// which stops on a character boundary.
				for (int i = 0, k = 0; k < end; i++, k++) {
					subBytes[i] = bytes[k];
				}

				// 如果超出长度，字符串的截取转成byte进行比较和截取，重新赋值截取后的字符串
				text = new String(subBytes, StandardCharsets.UTF_8);
			}
		}
		return text;
	}
    
    /**
     * 获取富文本编码模式。<br>
     * 返回值：返回富文本编码模式值。
     * @return
     */
    @SimplePropertyAttribute(name = "ContentEncode")
    public boolean isContentEncode() {
        return contentEncode;
    }

    /**
     * 设置富文本编码模式。<br>
     * @param contentEncode
     */
    public void setContentEncode(boolean contentEncode) {
        this.contentEncode = contentEncode;
    }
    
    /**
     * decode rich text inner method
     */
    @SdkInternal
    @Override
    public Object decode(Object postData) {
        // Decodes posted data after converting it with toString.
        return KDEncodeUtil.kdDecoding(postData.toString());
    }

    /**
     * 获取焦点，富文本设置为可编辑状态才能定位。<br>
     * @param rowIndex
     * <pre>
     *    <code>
     *    public void button1_click(EventObject e){
     *       //定位到富文本内
     *         this.getView().getControl("richtexteditorfield1").setFocus();
     *     }
     *    </code>
     * </pre>
     */
    public void setFocus(int rowIndex) {
        IClientViewProxy proxy = this.view.getService(IClientViewProxy.class);
        // Asks the client control to run its setFocus method with the given row index.
        proxy.invokeControlMethod(this.getKey(), "setFocus", rowIndex);
    }
    
    /**
     * 获取焦点，富文本设置为可编辑状态才能定位。<br>
     */
    public void setFocus(){
        // Passes -1 as the row index when the caller gives none.
        setFocus(-1);
    }



	/**
	 * Maximum content size in megabytes, bound to the MaxRichTextLength designer property;
	 * subStringByMaxRichTextLength multiplies it by 1024 * 1024 to get bytes.
	 */
	@SimplePropertyAttribute(name = "MaxRichTextLength")
	public int getMaxRichTextLength() {
		return maxRichTextLength;
	}

	public void setMaxRichTextLength(int maxRichTextLength) {
		this.maxRichTextLength = maxRichTextLength;
	}


}
