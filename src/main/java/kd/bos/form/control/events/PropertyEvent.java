/*
 * Event describing a property action on a control: the control key, its meta type, the property
 * name and a parameter map.
 */
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * 定义一个简单事件类
 * 
 */
@SdkPublic
@KSObject
public class PropertyEvent extends EventObject {

	private static final long serialVersionUID = 4113663752798745021L;
	private String itemId;		// 控件Key
	private String propertName;		// 属性名称
	private Map<String,Object> param;

	// 标准控件传入的类型
	private String metaType;
	
	/**
	 * Not set by the constructor; it stays null until setItemIdList is called.
	 */
	private List<String> itemIdList;

	/**
	 * The arguments run itemId, metaType, then property name, which differs from the field order.
	 */
	public PropertyEvent(Object source, String itemId,String metaType ,String propertyName,Map<String,Object> param) {
		super(source);
		this.metaType = metaType;
		this.itemId = itemId;
		this.propertName = propertyName;
		this.param = param;
	}

	@KSMethod
	public String getItemId() {
		return itemId;
	}

	@KSMethod
	public String getPropertName() {
		return propertName;
	}

	@KSMethod
	public Map<String,Object> getParam() {
		return param;
	}

	@KSMethod
	public String getMetaType() {
		return metaType;
	}

	/**
	 * Only the getters carry KSMethod; this setter does not.
	 */
	public void setItemIdList(List<String> itemIdList) {
		this.itemIdList = itemIdList;
	}

	@KSMethod
	public List<String> getItemIdList(){
		return this.itemIdList;
	}

}
