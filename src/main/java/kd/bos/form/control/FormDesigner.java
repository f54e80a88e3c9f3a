/*
 * Server-side half of a form designer control: it takes calls from the browser designer, such as
 * property clicks, property edits, deletes and postbacks, decodes encoded property values where
 * needed, and passes them to its registered listener lists. In the other direction it sends
 * commands to the browser control through IClientViewProxy.invokeControlMethod, always addressed
 * by this control's key. Opening a document caches it in the page cache and builds a designer
 * configuration from form metadata, permission checks and a tenant property. Deleting fields
 * either happens at once or goes through a modal confirmation form, whose result returns through
 * closedCallBack under the "deleteConfirm" action id.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.decode.DecodeHandlerFactory;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.AddElementEvent;
import kd.bos.form.control.events.AddElementListener;
import kd.bos.form.control.events.AfterAddControlEvent;
import kd.bos.form.control.events.AfterAddControlListener;
import kd.bos.form.control.events.BeforeAddControlEvent;
import kd.bos.form.control.events.BeforeAddControlListener;
import kd.bos.form.control.events.ClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.CollectCtrlCombArgs;
import kd.bos.form.control.events.CreateUIByTypeEvent;
import kd.bos.form.control.events.CreateUIElemntByEntityItemEvent;
import kd.bos.form.control.events.CreateUIElemntListener;
import kd.bos.form.control.events.KeyPressArgs;
import kd.bos.form.control.events.MetaCtrlCombListener;
import kd.bos.form.control.events.PropertyEvent;
import kd.bos.form.control.events.PropertyListener;
import kd.bos.form.control.events.ShortCutKeyListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.mservice.metatemplate.MetaTemplateService;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.PermissionService;
import kd.bos.permission.model.PermResult;
import kd.bos.permission.model.perm.req.CheckPermissionReq;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;
import kd.bos.session.SystemPropertyUtils;

/**
 * Script-exposed designer control; it also acts as the close callback target for the delete
 * confirmation form it opens.
 */
@KSObject
public class FormDesigner extends Control implements ICloseCallBack {
	
	/**
	 * Property listeners, called in registration order by every fire method and by closedCallBack;
	 * the constructor fills this and every other listener list, so they start non-null and the
	 * null checks below are only a guard.
	 */
	protected List<PropertyListener> listeners;
	protected List<CreateUIElemntListener> createUIElementlisteners;
	protected List<ShortCutKeyListener> shortCutKeyListeners;
    protected List<AfterAddControlListener> afterAddControlListeners;
    protected List<BeforeAddControlListener> beforeAddControlListeners;

    protected List<ClickListener> showGptDialogListeners;
    protected List<MetaCtrlCombListener> metaCtrlCombListeners;
    protected List<AddElementListener> afterAddElementListeners;

	/**
	 * Action id shared by the CloseCallBack built in deleteConfirm and the check in
	 * closedCallBack; the two must stay equal or confirmed deletes are ignored.
	 */
	protected static final String CALLBACK_DELETE_CONFIRM = "deleteConfirm";
	/**
	 * Custom parameter key for the selected fields; it is sent to the confirmation form and read
	 * back from its return data in closedCallBack.
	 */
	protected static final String DELETE_FILED_LIST = "deleteFiledList";
	protected static final String DELETE_FILED_REFERENCED_LIST = "deleteReferencedList";
	/**
	 * Client method name that performs the actual deletion on the browser control.
	 */
	protected static final String DO_DELETE = "doDelete";
	/**
	 * Key of the designer that asked for the delete; closedCallBack sends doDelete to this key, so
	 * the delete reaches the control that opened the form.
	 */
	protected static final String FROM_ITEM = "fromitem";
	/**
	 * Last value from postBack or setContent; getContent returns null until one of them runs.
	 */
	private Map<String, Object> content;

	/**
	 * Model types that allow control combinations; setMetaTemplateInfo matches formmeta ModelType
	 * exactly against this set, so a null or unlisted type gives enableCtrlComb false.
	 */
	private static final Set<String> enableCtrlCombModelType = new HashSet<>(8);
	
	static {
        enableCtrlCombModelType.add("BillFormModel");
        enableCtrlCombModelType.add("MobileBillFormModel");
        enableCtrlCombModelType.add("BaseFormModel");
        enableCtrlCombModelType.add("DynamicFormModel");
        enableCtrlCombModelType.add("MobileFormModel");
    }

	public FormDesigner() {
		listeners = new ArrayList<PropertyListener>();
		createUIElementlisteners = new ArrayList<CreateUIElemntListener>();
		shortCutKeyListeners = new ArrayList<ShortCutKeyListener>();
		afterAddControlListeners = new ArrayList<AfterAddControlListener>();
		beforeAddControlListeners = new ArrayList<>();
        showGptDialogListeners = new ArrayList<>();
        metaCtrlCombListeners = new ArrayList<>();
        afterAddElementListeners = new ArrayList<AddElementListener>();
	}

	/**
	 * No duplicate check: a listener added twice receives each event twice.
	 */
	@KSMethod
	public void addPropertyButtonClickListener(PropertyListener listener) {
		listeners.add(listener);
	}
	
	@KSMethod
	public void addCreateUIElemntListener(CreateUIElemntListener listener) {
		createUIElementlisteners.add(listener);
	}
	
	public void addShortCutKeyListener(ShortCutKeyListener listener) {
		shortCutKeyListeners.add(listener);
	}

    public void addAfterAddControlListener(AfterAddControlListener listener) {
        afterAddControlListeners.add(listener);
    }

    public void addShowGptDialogListeners(ClickListener listener) {
        showGptDialogListeners.add(listener);
    }

    public void addMetaCtrlCombListener(MetaCtrlCombListener listener) {
        metaCtrlCombListeners.add(listener);
    }

    public void addAfterAddElementListener(AddElementListener listener) {
        afterAddElementListeners.add(listener);
    }

	@KSMethod
	public void click(String itemId, String metaType, String propertyName, Map<String, Object> param) {
		// The value is decoded before the event is built, so listeners see the plain map for the
		// encoded property kinds.
		param = decodePropertyValue(propertyName, param);
		PropertyEvent e = new PropertyEvent(this, itemId, metaType, propertyName, param);
		fireClick(e);
	}

	/**
	 * Decodes only when param carries "kdEncodingKey" and the property is one of the listed rule,
	 * operation or filter kinds; the decoded JSON map then replaces param wholesale, so any other
	 * keys in the original map are dropped. For every other property the map comes back unchanged.
	 * param must not be null.
	 */
	private Map<String, Object> decodePropertyValue(String propertyName, Map<String, Object> param) {
		Map<String, Object> result;
		Object value = param.get("kdEncodingKey");// 编码后的参数值
		if(value == null){
			return param;
		}
		if ("Rules".equals(propertyName) || "ClientRules".equals(propertyName) || "FERules".equals(propertyName) || "Operations".equals(propertyName) || "OperationKey"
                .equals(propertyName) || "MustInputCondition".equals(propertyName)
                || "Filter".equals(propertyName)) {
			// The decode handler is chosen from the form config's kdEncoding type, so the client's
			// encoding and this setting must match.
			String type = getView().getFormShowParameter().getFormConfig().getKdEncoding();
			String decodeStr = DecodeHandlerFactory.getDecodeHandler(type).decode(value.toString());
			// Example: for "Filter", a param of {"kdEncodingKey": <encoded text>} becomes whatever
			// map the decoded JSON text describes.
			result = (Map<String, Object>)SerializationUtils.fromJsonString(decodeStr, Map.class);
		} else {
			result = param;
		}
		return result;
	}
	
	@KSMethod 
	public void afterSetProperty(String itemId, String metaType, String propertyName, Object value) {
		if(listeners!=null) {
			// Unlike click, the value is not decoded; it is wrapped raw under the "value" key.
			Map<String, Object> param = new HashMap<String, Object>();
	        param.put("value", value);
			PropertyEvent e = new PropertyEvent(this, itemId, metaType, propertyName, param);
			for(PropertyListener l : listeners) {
				l.afterSetProperty(e);
			}
		}
	}
	
	@KSMethod
	public void updateCtrlPropsValue(List<String> itemIdList, String metaType, String propertyName, Map<String, Object> param) {
		param = decodePropertyValue(propertyName, param);
		// The event's single itemId is the first id, or "" when the list is null or empty; the
		// full list rides along through setItemIdList. Example: ["a","b"] gives itemId "a".
		String itemId = (itemIdList==null||itemIdList.isEmpty()) ? "" : itemIdList.get(0);
		PropertyEvent e = new PropertyEvent(this, itemId, metaType, propertyName, param);
		e.setItemIdList(itemIdList);
		fireUpdatePropsValue(e);
	}
	
	@KSMethod 
	public void openEmbedForm(String itemId, String metaType, Map<String, Object> param) {
		// "OpenEmbedForm" is not in decodePropertyValue's list, so param always passes through
		// unchanged here.
		String propertyName="OpenEmbedForm";
		param = decodePropertyValue(propertyName, param);
		PropertyEvent e = new PropertyEvent(this, itemId, metaType, propertyName, param);
		fireOpenEmbedForm(e);
	}

	/**
	 * 处理删除确认的回调，并转发给实现了回调接口的监听器
	 * @param e
	 *            ClosedCallBackEvent
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		// Only the delete confirmation result is handled here; a null or empty return map deletes
		// nothing.
		if (CALLBACK_DELETE_CONFIRM.equals(e.getActionId())) {
			Map<String, Object> ret = (Map<String, Object>) e.getReturnData();
			if (ret != null && ret.size() > 0) {
				IClientViewProxy service = e.getView().getService(IClientViewProxy.class);
				// Each entry is a selected field map; only its "id" is kept, in list order.
				List<Map<String, Object>> deleteFiledList = (List<Map<String, Object>>) ret.get(DELETE_FILED_LIST);
				List<String> deleteFiledIds = new ArrayList<String>();
				deleteFiledList.forEach(param -> {
					deleteFiledIds.add((String) param.get("id"));
				});
				String key = (String) ret.get(FROM_ITEM);
				service.invokeControlMethod(key, DO_DELETE, deleteFiledIds);
                // Optional list-element ids are sent by a separate client call, and only when the
                // list is present and non-empty.
                List<String> deleteIds = (List<String>)ret.get("deleteListFieldId");
                if(deleteIds!=null && !deleteIds.isEmpty()){
                    service.invokeControlMethod(key, "deleteListElement", deleteIds);
                }
				
			}
		}
		// Every callback, including the delete confirmation, is then forwarded to property
		// listeners that also implement ICloseCallBack, after the designer's own handling.
		if(listeners!=null) {
			for(PropertyListener l : listeners) {
				if(l instanceof ICloseCallBack){
					((ICloseCallBack)l).closedCallBack(e);
				}
			}
		}
	}

	@KSMethod
	public void getPropertyAlias(String itemId, String metaType, String propertyName, Map<String, Object> param) {
		param = decodePropertyValue(propertyName, param);
		PropertyEvent e = new PropertyEvent(this, itemId, metaType, propertyName, param);
		fireGetPropertyAlias(e);
	}

	public void createUIElemntByEntityItem(Map<String, Object> item, Map<String, Object> container) {
		CreateUIElemntByEntityItemEvent e = new CreateUIElemntByEntityItemEvent(this, item, container);
		fireCreateUIElemntByEntityItem(e);
	}

	public void createUIElementByType(Map<String, Object> elementType, Map<String, Object> container) {
		CreateUIByTypeEvent e = new CreateUIByTypeEvent(this, elementType, container);
		fireCreateUIByType(e);
	}
	
	/**
	 * Asks the metadata service which other elements reference the selected fields. If any do, it
	 * opens the modal bos_devp_deletefiled form with the selection, the references and this
	 * control's key, and the delete finishes in closedCallBack. Otherwise it deletes at once
	 * through doDelete.
	 */
	@KSMethod
	public void deleteConfirm(List<Map<String, Object>> params) {
		// 计算所选字段的引用关系
		List<Map<String, Object>> referencedFileds = this.getReferencedFiledList(params);
		if (referencedFileds.size() > 0) {
			// 有引用关系弹窗提示
			FormShowParameter parameter = new FormShowParameter();
			parameter.setFormId("bos_devp_deletefiled");
			parameter.getOpenStyle().setShowType(ShowType.Modal);
			parameter.setCustomParam(DELETE_FILED_LIST, params);
			parameter.setCustomParam(DELETE_FILED_REFERENCED_LIST, referencedFileds);
			parameter.setCustomParam(FROM_ITEM, this.getKey());

			// The callback names this class and the deleteConfirm action, so closing the form
			// routes the result back to closedCallBack.
			CloseCallBack closeCallBack = new CloseCallBack(this.getClass().getName(), CALLBACK_DELETE_CONFIRM);
			parameter.setCloseCallBack(closeCallBack);
			this.getView().showForm(parameter);
		} else {
		    // 删除之前缓存非实体字段的标识
            Map<String, Object> firstParam = params.get(0);
            // Only the first selected entry is checked for the entity flag and recorded.
            if(firstParam!=null && firstParam.size()>0){
                Object isEntity = firstParam.get("isEntity");

                // The flag must be a Boolean; false records the key, while null or true skip the
                // cache step.
                if(isEntity != null && !(Boolean)isEntity){
                    // Page cache "deletefiledkey" holds a JSON set of deleted non-entity keys,
                    // read, extended and written back on each delete. Example: cached ["f1"] plus
                    // key "f2" gives ["f1","f2"]; a repeated key adds nothing.
                    String deleteFieldKey = this.getView().getPageCache().get("deletefiledkey");
                    Set<Object> cacheDeletField;
                    if(StringUtils.isBlank(deleteFieldKey)){
                        cacheDeletField = new HashSet<>();
                    }else{
                        cacheDeletField = SerializationUtils.fromJsonString(deleteFieldKey,Set.class);
                    }
                    cacheDeletField.add(firstParam.get("key"));
                    this.getView().getPageCache().put("deletefiledkey", SerializationUtils.toJsonString(cacheDeletField));
                }
            }
			// 直接删除
			List<String> deleteFiledIds = new ArrayList<String>();
			params.forEach(param -> {
				deleteFiledIds.add((String) param.get("id"));
			});
			IClientViewProxy service = this.getView().getService(IClientViewProxy.class);
			service.invokeControlMethod(this.getKey(), DO_DELETE, deleteFiledIds);
			
		}
	}

	/**
	 * Stores the posted map, runs the configured decode handler over it with this control, then
	 * writes it to the page cache. Because the cache write comes after decoding,
	 * "designer_content" holds the map as the handler leaves it.
	 */
	@Override
	public void postBack(Object value){
		content = (Map<String, Object>) value;
		String type = getView().getFormShowParameter().getFormConfig().getKdEncoding();
		DecodeHandlerFactory.getDecodeHandler(type).decode(content, this);
		getView().getPageCache().put("designer_content", SerializationUtils.toJsonString(content));
	}


	/**
	 * Unlike postBack, this does not touch the "designer_content" page cache entry.
	 */
	public void setContent(Map<String, Object> content){
		this.content = content;
	}

	@KSMethod 
	public Map<String, Object> getContent(){
		return content;
	}

	@KSMethod
	public void resetSideBar(String[] items) {
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		// The array is wrapped in Object[] so it reaches the client as one argument instead of
		// being spread as separate varargs.
		proxy.invokeControlMethod(this.getKey(), "resetSideBar", new Object[] { items });
	}
	
	public void setProperty(Map<String,Object> param){
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		proxy.invokeControlMethod(this.getKey(), "setProperty", param);
	}

	
	public void keyUp(List<Integer> keys) {
		// Builds one args object from the key codes and passes it to every shortcut listener in
		// registration order.
		KeyPressArgs args = new KeyPressArgs(keys);
		for (ShortCutKeyListener listener : shortCutKeyListeners) {
			listener.keyDown(args);
		}
	}

	public void  afterAddControlNotify(Map<String,Object> params) {
		AfterAddControlEvent event = new AfterAddControlEvent(this, params);
		for (AfterAddControlListener listener : afterAddControlListeners) {
			listener.afterAddControl(event);
		}
	}
	
	public void createUIElement(Map<String, Object> uiElement, Map<String, Object> container) {
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		proxy.invokeControlMethod(this.getKey(), "createUIElement", uiElement, container);
	}
	
	public void createEntityElement(String parentId,Map<String, Object> element) {
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		proxy.invokeControlMethod(this.getKey(), "createEntityElement", parentId, element);
	}
	
	public void createEntityElement(String parentId,Map<String, Object> element, Map<String, Object> container){
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		proxy.invokeControlMethod(this.getKey(), "createEntityElement", parentId, element, container);
	}
	@KSMethod
	public void removeUIElements(String containerId) {
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		proxy.invokeControlMethod(this.getKey(), "removeUIElements", containerId);
	}
	
	/**
	 * Batch form of setProperty; it calls the same client method with a list instead of a single
	 * map.
	 */
	public void setProperty(List<Map<String, Object>> params) {
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		proxy.invokeControlMethod(this.getKey(), "setProperty", params);		
	}
	
	public void showErrors(List<Map<String,Object>> errors){
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		proxy.invokeControlMethod(this.getKey(), "showErrorList", errors);
	}

	@KSMethod
	public void open(String modelType,Map<String, Object> doc) {
	 	// Desktop unless the model type starts with "Mob", and an "isPC" entry in doc overrides
	 	// that. Example: "MobileBillFormModel" gives false, "BillFormModel" gives true, and doc
	 	// {"isPC":true} forces true. modelType must be non-null, and "isPC" must hold a Boolean.
	 	boolean isPC = !modelType.startsWith("Mob");
        if (doc.containsKey("isPC")) {
            isPC = (boolean) doc.get("isPC");
        }
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        // The document is sent before setDesignerConfig runs, so the client receives the document
        // first and its configuration after.
        proxy.invokeControlMethod(this.getKey(), "open", modelType, isPC, doc);
        setDesignerConfig(doc);
		// Same cache key that postBack later overwrites; the model type is cached beside it.
		getView().getPageCache().put("designer_content", SerializationUtils.toJsonString(doc));
		getView().getPageCache().put("open_modelType", modelType);
    }

    public void beforeNewCtrlComb(Map<String, Object> params) {
        for (MetaCtrlCombListener metaCtrlCombListener : this.metaCtrlCombListeners) {
            metaCtrlCombListener.beforeNewCtrlComb(params);
        }
    }

    public void newCtrlComb(Map<String, Object> params) {
        for (MetaCtrlCombListener metaCtrlCombListener : this.metaCtrlCombListeners) {
            metaCtrlCombListener.newCtrlComb(params);
        }
    }

    public void collectCtrlComb(Map<String, Object> params) {
        // Both "key" and "collected" are required; if either is missing, an error notification is
        // shown and no listener is called.
        if (params == null || !params.containsKey("key") || !params.containsKey("collected")) {
            getView().showErrorNotification(ResManager.getKDString("FormDesigner_0", "bos-form-metadata", new Object[0]));
            return;
        }
        String metaTplKey = (String) params.get("key");
        String collectedStr = (String) params.get("collected");
        boolean collected = false;
        // Only the exact string "1" means collected; "0", "true" or null all give false.
        if ("1".equals(collectedStr)) {
            collected = true;
        }
        CollectCtrlCombArgs args = new CollectCtrlCombArgs(metaTplKey, collected);
        for (MetaCtrlCombListener metaCtrlCombListener : this.metaCtrlCombListeners) {
            metaCtrlCombListener.collectCtrlComb(args);
        }
    }

    public void openMetaTplManage() {
        for (MetaCtrlCombListener metaCtrlCombListener : this.metaCtrlCombListeners) {
            metaCtrlCombListener.openMetaTplManage();
        }
    }

    /**
     * Same check as hasMetaFragTplPermission with a fixed permission item; a null result counts as
     * denied.
     */
    private boolean checkMetaFragPerm() {
        PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
        CheckPermissionReq req = new CheckPermissionReq();
        req.setUserId(RequestContext.get().getCurrUserId());
        req.setEntityNum("bos_metafragtpl");
        req.setPermItemId("47156aff000000ac");
        PermResult permResult = permissionService.checkPermission(req);
        return permResult != null && permResult.isOk();
    }

	/**
	 * Builds the configuration map (enableGlobalControl, enableBillControl, optional addFieldLimit
	 * and ctrlComb) and sends it to the client. If doc or its "formmeta" is null, it returns
	 * without sending anything.
	 */
	protected void setDesignerConfig(Map<String, Object> doc) {
		if(doc == null) {
			return ;
		}
		Map<String, Object> formMeta = (Map<String, Object>)doc.get("formmeta");
		if(formMeta == null){
			return;
		}
		String currentFormIsv = (String)formMeta.get("Isv");
		String rootIsv = "";
		Map<String, Object> configMap = new HashMap<>(16);
		boolean isLimits = false;
		// Only a Boolean value is honoured; any other type, such as the string "true", leaves the
		// limit off.
		if (formMeta.get("EnableGlobalExtLimits") instanceof Boolean) {
			isLimits = (boolean)formMeta.get("EnableGlobalExtLimits");
		}
		String masterId = (String)formMeta.get("MasterId");
		// Without a MasterId, the form's own record is loaded by "billentityid" from the cached
		// bos_formmeta data and its masterid is used.
		if(StringUtils.isEmpty(masterId)){
			String billEntityId = (String)doc.get("billentityid");
			QFilter[] qFilter = new QFilter[] { new QFilter("id", "=", billEntityId) };
	        Map<Object, DynamicObject> masterForm = BusinessDataReader.loadFromCache("bos_formmeta",
	                qFilter);
	        if (!masterForm.isEmpty() ) {
				DynamicObject dynamicObject = masterForm.get(billEntityId);
				if(dynamicObject!=null){
					masterId = dynamicObject.getString("masterid");
				}
			}
		}
        // Loads the master form record to get the root isv; if no record is found, rootIsv stays
        // empty, which turns off both controls below.
        QFilter[] qFilters = new QFilter[] { new QFilter("id", "=", masterId) };
        Map<Object, DynamicObject> masterBill = BusinessDataReader.loadFromCache("bos_formmeta",
                qFilters);
        if (!masterBill.isEmpty() ) {
			DynamicObject dynamicObject = masterBill.get(masterId);
			if(dynamicObject!=null){
				rootIsv = dynamicObject.getString("isv");
			}
        }
		// 根据隔离配置
		boolean enableExtControl = SystemPropertyUtils.getBooleanExt(RequestContext.get().getTenantId(),
        "bos.enable.extcontrol", true);
		// Global control needs the tenant switch, the limits flag, and a non-empty root isv that
		// differs from the current form's isv. Example: root "a", current "b", limits true gives
		// true and runs the add-field check.
		if (enableExtControl && isLimits && StringUtils.isNotEmpty(rootIsv) && !StringUtils.equals(rootIsv, currentFormIsv)) {
			// 全局控制属性
			configMap.put("enableGlobalControl", true);
			// 设置是否允许新增字段
			setEnableAddField(configMap,(Map<String,Object>)doc.get("entitymeta"));
		} else {
			configMap.put("enableGlobalControl", false);
		}
		// Same test without the limits flag, so enableGlobalControl true always implies
		// enableBillControl true.
		if (enableExtControl && StringUtils.isNotEmpty(rootIsv) && !StringUtils.equals(rootIsv, currentFormIsv)) {
			configMap.put("enableBillControl", true);
		} else {
			configMap.put("enableBillControl", false);
		}
        // 设置模板
        setMetaTemplateInfo(configMap, formMeta);
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		proxy.invokeControlMethod(this.getKey(), "setDesignerConfig", configMap);
	}

	/**
	 * Sets addFieldLimit true only for entity metadata with DevType "2" whose "OtherConfig"
	 * extension has an AddField prop locked with LockType "lock". Only the first item's Props are
	 * read, and the first match ends the scan. When nothing matches, the key is left absent rather
	 * than set to false.
	 */
	private void setEnableAddField(Map<String,Object> configMap,Map<String,Object> entityMeta){
		if(entityMeta==null){
			return;
		}
		if(!"2".equals(entityMeta.get("DevType"))){
			return;
		}
		List<Map<String,Object>> extElements = (List<Map<String,Object>>)entityMeta.get("ExtElements");
		if(extElements==null){
			return;
		}
		for(Map<String,Object> extElement:extElements){
			if(!"OtherConfig".equals(extElement.get("Type"))){
				continue;
			}
			List<Map<String,Object>> items = (List<Map<String,Object>>)extElement.get("Items");
			if(items == null || items.isEmpty()){
				continue;
			}
			Map<String, Object> itemMap = items.get(0);
			List<Map<String, Object>> props = (List<Map<String, Object>>) itemMap.get("Props");
			if (props == null){
				continue;
			}
			for(Map<String,Object> prop:props){
				if("AddField".equals(prop.get("Id"))){
					if(prop.get("LockType") !=null && "lock".equals(prop.get("LockType").toString())){
						configMap.put("addFieldLimit", true);
						return;
					}
				}
			}
		}
	}

    private void setMetaTemplateInfo(Map<String, Object> configMap, Map<String, Object> formMeta) {
        Map<String, Object> ctrlCombInfo = new HashMap<String, Object>(3);
        // The ctrlComb map is attached before any early return, so the client always receives it.
        configMap.put("ctrlComb", ctrlCombInfo);
        // Light extension is detected by the custom param being the string "true"; in that case
        // all three flags are false and no permission or template lookups run.
        boolean isLightExt = "true".equals(getView().getFormShowParameter().getCustomParam("bizext"));
        if (isLightExt) {
            ctrlCombInfo.put("enableCtrlComb", false);
            ctrlCombInfo.put("allowNewCtrlComb", false);
            ctrlCombInfo.put("enableManage", false);
            return;
        }
        boolean allowNewCtrlComb = checkMetaFragPerm();
        MetaTemplateService service = ServiceFactory.getService(MetaTemplateService.class);
        String metaTemplatePropConfigStr = service.getMetaTemplatePropConfig();
        // includedProps is copied even when it is null, while excludedProps is added only when
        // present.
        if (StringUtils.isNotBlank(metaTemplatePropConfigStr)) {
            Map<String, Object> metaTemplatePropConfig = (Map<String, Object>) SerializationUtils
                    .fromJsonString(metaTemplatePropConfigStr, Map.class);
            ctrlCombInfo.put("includedProps", metaTemplatePropConfig.get("includedProps"));
            Object excludedProps = metaTemplatePropConfig.get("excludedProps");
            if (excludedProps != null) {
                ctrlCombInfo.put("excludedProps", excludedProps);
            }
        }
        String modelType = (String) formMeta.get("ModelType");
        boolean enableCtrlComb = enableCtrlCombModelType.contains(modelType);
        ctrlCombInfo.put("enableCtrlComb", enableCtrlComb);
        // Creating and managing combinations both also require an enabled model type, whatever the
        // permissions say.
        ctrlCombInfo.put("allowNewCtrlComb", enableCtrlComb && allowNewCtrlComb);
        // Management is allowed if either permission item passes; the second check runs only when
        // the first fails.
        boolean enableManage = hasMetaFragTplPermission("4715a0df000000ac")
                || hasMetaFragTplPermission("4715e1f1000000ac");
        ctrlCombInfo.put("enableManage", enableCtrlComb && enableManage);
    }

    private boolean hasMetaFragTplPermission(String permItemId) {
        PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
        CheckPermissionReq req = new CheckPermissionReq();
        req.setUserId(RequestContext.get().getCurrUserId());
        req.setEntityNum("bos_metafragtpl");
        req.setPermItemId(permItemId);
        PermResult permResult = permissionService.checkPermission(req);
        return permResult != null && permResult.isOk();
    }

	public void sendFieldProsLock(Map<String, Object> fieldPropsLockList) {
		// Null or empty maps are not sent to the client.
		if(fieldPropsLockList==null || fieldPropsLockList.isEmpty()){
			return;
		}
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		proxy.invokeControlMethod(this.getKey(), "lockProperty", fieldPropsLockList);
	}

	public void sendMulLangProperty(Map<String, Map<String,Object>>  data ) {
		// Only null is skipped; an empty map is still sent.
		if(data==null){
			return;
		}
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		proxy.invokeControlMethod(this.getKey(), "setMulLangProperty", data);
	}

	/**
	 * All fire methods call listeners in registration order; an exception from one listener stops
	 * the later ones.
	 */
	private void fireGetPropertyAlias(PropertyEvent e) {
		if(listeners!=null) {
			for(PropertyListener l : this.listeners) {
				l.getPropertyAlias(e);
			}
		}
	}
	
	private void fireClick(PropertyEvent e) {
		if(listeners!=null) {
			for(PropertyListener l : this.listeners) {
				l.click(e);
			}
		}
	}
	
	private void fireCreateUIElemntByEntityItem(CreateUIElemntByEntityItemEvent e) {
		for(CreateUIElemntListener l : createUIElementlisteners) {
			l.createUIElemntByEntityItem(e);
		}
	}
	
	private void fireCreateUIByType(CreateUIByTypeEvent e) {
		for(CreateUIElemntListener l : createUIElementlisteners) {
			l.createUIByType(e);
		}
	}
	
	private void fireUpdatePropsValue(PropertyEvent e) {
		if(listeners!=null) {
			for(PropertyListener l : this.listeners) {
				l.updatePropsValue(e);
			}
		}
	}
	
	private void fireOpenEmbedForm(PropertyEvent e) {
		if(listeners!=null) {
			for(PropertyListener l : this.listeners) {
				l.openEmbedForm(e);
			}
		}
	}

	/**
	 * Prefers the "realtimemetadata" page cache entry and falls back to "oldmetadata" when it is
	 * empty. The JSON is parsed to a map and passed with the selected fields to MetadataService,
	 * whose returned list decides the branch in deleteConfirm.
	 */
	private List<Map<String, Object>> getReferencedFiledList(List<Map<String, Object>> params) {

		String metadata = this.getView().getPageCache().get("realtimemetadata");
		FormDesigner designer = (FormDesigner) this.getView().getControl("subformdesigner");
		if (StringUtils.isEmpty(metadata)) {
			metadata = this.getView().getPageCache().get("oldmetadata");
		}
		MetadataService metadataService = ServiceFactory.getService(MetadataService.class);
		List<Map<String, Object>> filedReferencedList = metadataService
				.getFiledReferencedList((Map<String, Object>) SerializationUtils.fromJsonString(
						metadata, Map.class),
						params);
		return filedReferencedList;
	}

    public void showGptDialog(Map<String, Object> params) {
        // The params map is wrapped in a ClickEvent and passed to each listener registered through
        // addShowGptDialogListeners.
        ClickEvent clickEvent = new ClickEvent(this, params);
        for (ClickListener showGptDialogListener : this.showGptDialogListeners) {
            showGptDialogListener.click(clickEvent);
        }
    }

    public void addUIElement(Map<String, Object> params, Map<String, Object> entityItems) {
        // Carries both the element params and the entity items to each after-add-element listener.
        AddElementEvent event = new AddElementEvent(this, params, entityItems);
        for (AddElementListener listener : this.afterAddElementListeners) {
            listener.afterAddElement(event);
        }
    }

    public void addListElement(Map<String, Object> items) {
			// Only null is skipped; an empty map is still sent.
			if(items==null){
				return;
			}
			IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
			proxy.invokeControlMethod(this.getKey(), "addListElement", items);
    }

	public void deleteListElement(List<String> items) {
		// Null or empty lists are not sent, which matches the guard closedCallBack uses for the
		// same client method.
		if(items == null || items.isEmpty()){
			return;
		}
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		proxy.invokeControlMethod(this.getKey(), "deleteListElement", items);
	}

	public void beforeAddControl(Object data, String filedType) {
		// Listeners receive only the field type in the event.
		BeforeAddControlEvent event = new BeforeAddControlEvent(this, filedType);
		for (BeforeAddControlListener listener : this.beforeAddControlListeners) {
			listener.beforeAddControl(event);
		}
	}
	public void addBeforeAddControlListener(BeforeAddControlListener listener) {
		beforeAddControlListeners.add(listener);
	}
}
