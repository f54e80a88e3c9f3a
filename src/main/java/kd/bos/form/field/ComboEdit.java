/*
 * Server-side combo box field that turns item lists into the payloads the client control expects,
 * and checks posted values against the known items. Item updates, deletions and insertions all go
 * through invokeControlMethod as a list tagged with a command. For fields owned by an entry, that
 * list is wrapped with the field key and sent to the entry control instead. Full item lists and
 * default selections go through the field property setters. postBack checks the lock, then
 * postDataCheck compares the value with item values from the control meta state or the property
 * metadata, rebinding the stored value on failure. setDefaultValue drives registered click
 * listeners through a cancellable before/after pair.
 */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.AbstractFormView;
import kd.bos.form.BindingContext;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ISuportClick;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class ComboEdit extends FieldEdit implements ISuportClick {

	private static Log log = LogFactory.getLog(ComboEdit.class);
	/**
	 * <pre>
	 * 更新控件的选择项
	 * </pre>
	 *	 
	 * @param data 包含的更新项目列表
	 */
	public void updateComboItems(List<ComboItemUpdateDto> data) {
		// Null or empty input sends nothing to the client.
		if(data == null || data.size() == 0)
			return;

		List<Object> listComboItem = new ArrayList<>();
		for(ComboItemUpdateDto item : data) {
			// Null entries are skipped, so the payload can be shorter than data.
			if(item != null){
				listComboItem.add(createUpdateItem(item));
			}
		}
		// Payload shape is ["update", itemMaps]; deleteComboItems and insertComboItems use the
		// same command-tag layout and the same client method name.
		List<Object> res = new ArrayList<Object>(2) {{
			add("update");
			add(listComboItem);
		}};	
		IClientViewProxy viewProxy = getView().getService(IClientViewProxy.class);
		// An entry field is routed to the entry control with the field key under "k" and the
		// command list under "v"; getEntryKey is used when set, otherwise the parent entity name.
		if(getProperty().getParent() instanceof EntryType) {
			String entryKey;
			if(this.getEntryKey() != null)
				entryKey = this.getEntryKey();
			else
				entryKey = getProperty().getParent().getName();	

			Map<String, Object> resMap = new HashMap<String, Object>();
			resMap.put("k",getKey());
			resMap.put("v",res);
			viewProxy.invokeControlMethod(entryKey, "updateComboItemData", resMap);
		}
		else
		{
			viewProxy.invokeControlMethod(getKey(), "updateComboItemData", res);
		}
	}

	/**
	 * Builds a partial item map. "key" is always present; caption, image key, visibility and
	 * disabled state are added only when set, and the image key only when non-empty, so unset
	 * attributes are left out of the update.
	 */
	private Map<String, Object> createUpdateItem(ComboItemUpdateDto item) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("key", item.getValue());
		if(item.getCaption() != null)
			map.put("alias",  item.getCaption());
		if(StringUtils.isNotEmpty(item.getImageKey()))
			map.put("imgKey", item.getImageKey());
		if(item.isItemVisible() != null)
			map.put("itemVisible", item.isItemVisible());
		if(item.isDisable() != null)
			map.put("disabled", item.isDisable());
		return map;
	}

	/**
	 * <pre>
	 * 删除控件的选择项
	 * </pre>
	 *	 
	 * @param values 要删除选项的值列表
	 */
	public void deleteComboItems(List<String> values) {
		if(values == null || values.size() == 0)
			return;

		// Payload shape is ["delete", values], where values are the item values to remove.
		List<Object> res = new ArrayList<Object>(2) {{
			add("delete");
			add(values);
		}};	
		IClientViewProxy viewProxy = getView().getService(IClientViewProxy.class);
		if(getProperty().getParent() instanceof EntryType) {
			String entryKey;
			if(this.getEntryKey() != null)
				entryKey = this.getEntryKey();
			else
				entryKey = getProperty().getParent().getName();

			Map<String, Object> resMap = new HashMap<String, Object>();
			resMap.put("k",getKey());
			resMap.put("v",res);
			viewProxy.invokeControlMethod(entryKey, "updateComboItemData", resMap);
		}
		else
		{
			viewProxy.invokeControlMethod(getKey(), "updateComboItemData", res);
		}
	}

	/**
	 * <pre>
	 * 插入指定的选择项
	 * </pre>
	 *	 
	 * @param data 要添加的列表
	 * @param insertedItemValue 要添加选项的值， 可以为null
	 * @param insertDirection 要添加的方向，可以为null；如果为null则默认ComboInsertDirection.AFTER
	 */
	public void insertComboItems(List<ComboItem> data, String insertedItemValue, ComboInsertDirection insertDirection) {
		if(data == null || data.size() == 0)
			return;

		List<Object> listComboItem = new ArrayList<>();
		for(ComboItem item : data) {
			if(item != null){
				listComboItem.add(createEnumItem(item));
			}
		}

		// A null or empty anchor value is sent as "".
		if(StringUtils.isEmpty(insertedItemValue)) {
			insertedItemValue = "";
		}

		String insertDirectionStr = "";
		// A null direction is sent as "after", the same string ComboInsertDirection.AFTER carries.
		if(insertDirection == null) {
			insertDirectionStr = "after";
		}
		else {
			insertDirectionStr = insertDirection.getDirection();
		}

		// Final payload is ["insert", items, anchorValue, direction], with the last two appended
		// in this order after the initializer. Example: inserting one item before value "B" gives
		// ["insert", [[...]], "B", "before"].
		List<Object> res = new ArrayList<Object>(4) {{
			add("insert");
			add(listComboItem);
		}};
		res.add(insertedItemValue);
		res.add(insertDirectionStr);
		IClientViewProxy viewProxy = getView().getService(IClientViewProxy.class);
		if(getProperty().getParent() instanceof EntryType) {
			String entryKey;
			if(this.getEntryKey() != null)
				entryKey = this.getEntryKey();
			else
				entryKey = getProperty().getParent().getName();

			Map<String, Object> resMap = new HashMap<String, Object>();
			resMap.put("k",getKey());
			resMap.put("v",res);
			viewProxy.invokeControlMethod(entryKey, "updateComboItemData", resMap);
		}
		else
		{
			viewProxy.invokeControlMethod(getKey(), "updateComboItemData", res);
		}
		
	}

	/**
	 * <pre>
	 * 设置控件中的选择项列表
	 * </pre>
	 *	 
	 * @param items 要设置到控件的列表
	 */
	@KSMethod
	public void setComboItems(List<ComboItem> items) {
		List<Object> listitems = new ArrayList<>();
		// A null or empty list still sends the "st" property, with an empty list.
		if (items != null && !items.isEmpty()) {
			for (ComboItem item : items) {
				listitems.add(createEnumItem(item));
			}
		}
		IClientViewProxy viewProxy = getView().getService(IClientViewProxy.class);
		if(getProperty().getParent() instanceof EntryType) {
			String entryKey;
			if(this.getEntryKey() != null)
				entryKey = this.getEntryKey();
			else
				entryKey = getProperty().getParent().getName();	
			// Entry fields set "st" through the entry-scoped call with the entry key and field
			// key; header fields use setFieldProperty with the field key.
			viewProxy.setEntryFieldProperty(entryKey, getKey(),"st", listitems);
		}
		else
		{
			viewProxy.setFieldProperty(getKey(),"st",listitems);	
		}
	}

	/**
	 * Encodes an item as the positional list [value, caption, imageKey, itemVisible, disabled].
	 * Unlike createUpdateItem, every slot is present, including nulls.
	 */
	private List<Object> createEnumItem(ComboItem item) {
		List<Object> data = new ArrayList<>(4);
		data.add(item.getValue());
		data.add(item.getCaption());
		data.add(item.getImageKey());
		data.add(item.isItemVisible());
		data.add(item.isDisable());

		return data;
	}

	/**
	 * <pre>
	 * 设置选择控件单个默认项 
	 * </pre>
	 *	 
	 * @param item 默认选择项
	 */
	@KSMethod
	public void selectedStore(ComboItem item) {
		// Always addressed by the field key through setFieldProperty, with no entry-control
		// routing.
		List<Object> listitems = new ArrayList<>();
		listitems.add(createEnumItem(item));
		
		getView().getService(IClientViewProxy.class).setFieldProperty(this.getKey(), "selectedStore",
				listitems);
	}

	/**
	 * <pre>
	 * 设置多选控件默认选中项 
	 * </pre>
	 *	 
	 * @param items 默认选择项列表
	 */
	@KSMethod
	public void selectedStore(List<ComboItem> items) {
		List<Object> listitems = new ArrayList<>(10);
		// The list itself must not be null, since it is iterated directly.
		for (ComboItem item : items) {
			listitems.add(createEnumItem(item));
		}
		getView().getService(IClientViewProxy.class).setFieldProperty(getKey(), "selectedStore",
				listitems);
	}

	@Override
	public Object getBindingValue(BindingContext bctx) {
		Object v = super.getBindingValue(bctx);
		// Blank bound values become "", so the client receives an empty string rather than null or
		// whitespace.
		if(StringUtils.isBlank(v)) {
			return "";
		}
		return v;
	}
	
	/**
	 * <pre>
	 * 设置选择控件是否可编辑
	 * </pre>
	 *	 
	 * @param inputable 是否可编辑
	 */
	public void setComboInputable(boolean inputable) {
		IClientViewProxy viewProxy = getView().getService(IClientViewProxy.class);
		// Uses the field key directly, so no entry-control routing applies.
		viewProxy.invokeControlMethod(key, "inputable", inputable);
	}

	@Override
	public void postBack(Object value, int rowIndex, int parentRowIndex) {

		// A locked field rejects any posted value with a localized error that names the field.
		if(!checkEditFieldStatus()) {
			throw new KDBizException(BosErrorCode.variableNotValid,
					String.format(ResManager.loadKDString("无法修改锁定字段%s的值。", "ComboEdit_0", "bos-form-metadata", new Object[0]),
					getDisplayName()));
		}
		DynamicObject dataEntity = null;
		// A valid value is written to the model at the given row, then addNewLineIfKeyField may
		// append a row.
		if (postDataCheck(value)) {
			view.getModel().setValue(this.getFieldKey(), value, rowIndex, parentRowIndex);
			// 尝试执行需要自动加行的字段。
			addNewLineIfKeyField(1, rowIndex);
		} else {
			// 数据不符合校验，重新绑定原值并提示
			String errMsg = String.format(
					ResManager.loadKDString("%s转换失败。", "ComboEdit_1", "bos-form-metadata", new Object[0]),
					this.getProperty().getDisplayName());

			try {
				// An invalid value rebinds the stored value so the client shows it again, then
				// displays the message. For entry fields the stored value is the entry row at
				// rowIndex, otherwise the header entity. Any exception here is replaced by a
				// KDBizException carrying the same message.
				if (this.prop != null && this.prop.getParent() instanceof EntryType) {
					DynamicObjectCollection entryEntity = this.getModel()
							.getEntryEntity(this.getEntryKey());
					dataEntity = entryEntity.get(rowIndex);
				} else {
					dataEntity = this.getModel().getDataEntity(true);
				}
				BindingContext bc = new BindingContext(dataEntity, rowIndex);
				this.bindData(bc);
				if (getView() instanceof AbstractFormView) {
					((AbstractFormView)getView()).showMessage(errMsg);
				} else {
					getView().showMessage(errMsg);
				}
			} catch (Exception e) {
				throw new KDBizException(BosErrorCode.variableNotValid, errMsg);
			}
		}
	}

	@Override
	protected boolean postDataCheck(Object value){
		boolean checkFlag = true;
		try{
			// The value is accepted without checking when the property turns off combo value
			// checking or the value is empty.
			if (!(((ComboProp) this.getProperty()).isComboValueCheck()) || ObjectUtils.isEmpty(value)) {
				return checkFlag;
			}
			Set<String> comboValueSet = getComboItemValues();
			// A non-String value throws here; the exception is logged and checkFlag stays true, so
			// the value is accepted. The same holds for any other failure inside the check.
			String v = (String) value;
			checkFlag = checkComboValueLegal(v,comboValueSet);
		}catch(Exception e){
			log.error(e);
		}
		return checkFlag;
	}

	private Set<String> getComboItemValues() {
		// Prefers the "st" entry of the control meta state, the same property name setComboItems
		// writes, over the metadata items.
		Object controlMetaState = super.clientViewProxy.getControlMetaState(this.getKey());
		Set<String> valueSet = new HashSet<>();
		if(!ObjectUtils.isEmpty(controlMetaState) && controlMetaState instanceof Map && ((Map)controlMetaState).containsKey("st")){
			boolean equalsFlag = false;
			Object metaState = ((Map)controlMetaState).get("st");
			ArrayList<Object> viewStateList = (ArrayList)metaState;
			for(int i = 0; i < viewStateList.size() && !equalsFlag; i++){
				Object comboItem = viewStateList.get(i);
				// Every String inside an item list is collected. For createEnumItem-encoded items
				// this means captions and image keys as well as values.
				if(comboItem instanceof List){
					for(Object comboContent: ((List)comboItem)){
						if(comboContent instanceof String){
							valueSet.add((String) comboContent);
						}
					}
				}
			}
		}else{
			// Without meta state, both localized item names and item values are accepted. Example:
			// an item with value "1" and name "Yes" adds both "1" and "Yes".
			ComboProp comboProp = (ComboProp) this.getProperty();
			List<ValueMapItem> comboItems = comboProp.getComboItems();
			for(ValueMapItem item: comboItems){
				LocaleString itemName = item.getName();
				String itemValue = item.getValue();
				valueSet.add(itemName.getLocaleValue());
				valueSet.add(itemValue);
			}
		}
		return valueSet;
	}

	protected boolean checkComboValueLegal(String value,Set<String> comboItems){
		// A null or empty item set rejects every value, so with checking on and no items, all
		// non-empty input fails.
		if(comboItems == null || comboItems.isEmpty()){
			return false;
		}else{
			return comboItems.contains(value);
		}

	}

	/**
	 * Listeners run in registration order for both events.
	 */
	private java.util.List<ClickListener> clickListeners = new java.util.ArrayList<>();

	@Override
	public void addClickListener(ClickListener listener) {
		clickListeners.add(listener);
	}

	@KSMethod
	public void setDefaultValue(Map<String, Object> paramsMap) {
		// Before-click listeners run first, and any of them can cancel. Click listeners run only
		// when none did. Both events carry paramsMap.
		BeforeClickEvent e = new BeforeClickEvent(this, paramsMap);
		this.fireBeforeClick(e);
		if (!e.isCancel()) {
			ClickEvent clickEvent = new ClickEvent(this, paramsMap);
			this.fireClick(clickEvent);
		}
	}

	private void fireBeforeClick(BeforeClickEvent e) {
		for (ClickListener listener : clickListeners) {
			listener.beforeClick(e);
		}
	}

	private void fireClick(ClickEvent e) {
		if (clickListeners != null) {
			for (ClickListener listener : clickListeners) {
				listener.click(e);
			}
		}
	}

	@Override
	public void addItemClickListener(ItemClickListener listener) {

	}
}
