/*
 * Carries the context for adjusting a flex field's control metadata before it is rendered. The
 * form, field key, base data and property ids are fixed at construction, while a listener supplies
 * the control list through setItems and then edits those maps in place. Each setter matches
 * controls by their "id" entry against the given keys and writes a flag into each matching map.
 */
package kd.bos.form.flex.event;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class FlexControlMetaPreRenderEvent extends EventObject{
	
	private static final long serialVersionUID = 2942546494695690273L;
	String formId;
	String flexFieldKey;
	DynamicObject baseData;
	List<Map<String, Object>> items;
	List<Long> flexPropertyIds;
	
	public FlexControlMetaPreRenderEvent(Object source, String formId, String flexFieldKey,DynamicObject baseData,List<Long> flexPropertyIds) {
		super(source);
		this.formId = formId;
		this.flexFieldKey = flexFieldKey;
		this.baseData = baseData;
		this.flexPropertyIds = flexPropertyIds;
	}

	public void setItems(List<Map<String, Object>> items) {
		this.items = items;
	}

	public List<Map<String, Object>> getItems(){
		return items;
	}
	
	/**
	 * Writes "vi" as 63 (0b111111) when value is true and 0 otherwise; with no items set it does
	 * nothing.
	 */
	public void setVisable(boolean value, List<String> ctlKeys) {
		int val = 0;
		if(value) {
			val = 0b111111;
		}
		if(items == null) {
			return;
		}
		for(Map<String, Object> control : items) {
			String id = (String) control.get("id");
			if(ctlKeys.contains(id)) {
				control.put("vi", val);
			}
		}
	}
	//锁定属性，0 是可以编辑，63 是锁定无法编辑。
	public void setEnable(boolean value, List<String> ctlKeys) {
		if(items == null) {
			return;
		}
		for(Map<String, Object> control : items) {
			String id = (String) control.get("id");
			if(ctlKeys.contains(id)) {
				if(value) {
					control.put("l", 0);
				}else {
					control.put("l", 63);
				}
			}
		}
	}
	
	/**
	 * Each matched control must hold a nested map under "item", because "mi" is written into that
	 * map rather than onto the control itself.
	 */
	public void setMustInput(boolean value, List<String> ctlKeys) {
		if(items == null) {
			return;
		}
		for(Map<String, Object> control : items) {
			String id = (String) control.get("id");
			if(ctlKeys.contains(id)) {
				Map<String, Object> itemMap = (Map<String, Object>) control.get("item");
				itemMap.put("mi", value);
			}
		}
	}
}
