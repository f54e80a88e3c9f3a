/*
 * Drives a client-side custom designer control. It pushes nav bar options and tab activation to
 * the client, opens child forms inside its own container as tabs, and turns client callbacks (nav
 * clicks, field selection, delete confirmation) into events for registered ICustomDesignerListener
 * objects. Per-view state lives in the client view state under keys built from the control key:
 * the focused nav id, a nav-id-to-page-id map of opened pages, and the last assembled metadata.
 * bindData clears all three, so getFocusNavId, getCustomPages and getMetaContent only reflect work
 * done since the control was last bound.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import kd.bos.decode.DecodeHandlerFactory;
import kd.bos.form.BindingContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.customdesigner.DeleteEntityItemEvent;
import kd.bos.form.control.customdesigner.ICustomDesignerListener;
import kd.bos.form.control.customdesigner.NavBarClickEvent;
import kd.bos.form.control.customdesigner.RegisterEntityItemEvent;
import kd.bos.form.control.events.CreateUIElemntListener;
import kd.bos.form.control.events.PropertyListener;
import kd.bos.form.control.events.ShortCutKeyListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.script.annotations.KSMethod;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;

public class CustomDesigner extends FormDesigner implements ICloseCallBack {

	private static final String ENTITY_ID = "entityId";

	private static final String FROM_ITEM = "fromitem";

	private static final String IS_STD = "isStd";

	private static final String FIELDS = "fields";
	private static final String FIELD_NUMBER = "fieldNumber";
	private static final String FIELD_NAME = "fieldName";
	private static final String FIELD_TYPE = "fieldType";

	private static final String ADD_FIELD = "addField";

	private static final String CALLBACK_SELECT_FIELD = "selectField";
	private static final String CALLBACK_DELETE_CONFIRM = "deleteConfirm";

	private static final String DELETE_CONFIRM_KEY = "key";
	private static final String DELETE_CONFIRM_ID = "id";
	private static final String DELETE_CONFIRM_IS_ENTITY = "isEntity";

	private static final String DO_DELETE = "doDelete";

	/**
	 * Listeners for nav clicks, field selection and delete confirmation; each dispatch method
	 * calls them in the order they were added.
	 */
	private List<ICustomDesignerListener> barListeners = new ArrayList<ICustomDesignerListener>();
	/**
	 * Raw map from the latest postBack, returned unchanged by getContent; null until the client
	 * posts back.
	 */
	private Map<String, Object> tempContent;

	/**
	 * Metadata assembled by postBack; getMetaContent refills it from view state when this instance
	 * has none.
	 */
	private Map<String, Object> metaContent;

	public void setSideNavBar(List<Map<String, Object>> datas) {
		IClientViewProxy viewProxy = getView().getService(IClientViewProxy.class);
		Map<String, Object> actions = new HashMap<String, Object>(10);
		actions.put("options", datas);
		// The options list is wrapped under the single key "options" before being sent to the
		// client's setCustomDesignerNav method.
		viewProxy.invokeControlMethod(getKey(), "setCustomDesignerNav", actions);
	}

	public void navClick(String barId, String pageId) {
		NavBarClickEvent event = new NavBarClickEvent(this, barId, pageId);
		for (ICustomDesignerListener barListener : barListeners) {
			barListener.navMenuClick(event);
		}
	}

	@Override
	public void bindData(BindingContext object) {
		super.bindData(object);
		IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
		// 清除上次打开时缓存内容
		proxy.postBack(getFocusCacheKey(), null);
		proxy.postBack(getMetaContentCacheKey(), null);
		proxy.postBack(getCusPageCacheKey(), null);
	}

	public String getFocusNavId() {
		IClientViewProxy viewProxy = getView().getService(IClientViewProxy.class);
		// Returns the id stored by activeNavBar, or null if no tab was activated since the last
		// bindData cleared it.
		return (String) viewProxy.getViewState(getFocusCacheKey());
	}

	public void activeNavBar(String barId) {
		IClientViewProxy viewProxy = getView().getService(IClientViewProxy.class);
		viewProxy.invokeControlMethod(getKey(), "activeNav", barId);
		// Recording the id in view state is what lets getFocusNavId report the active tab on a
		// later request.
		viewProxy.postBack(getFocusCacheKey(), barId);
	}

	public void openCustomNavForm(String navId, FormShowParameter fsp) {
		// Shows the form inside this control as a tab whose id is navId, not as a separate window;
		// the caller's FormShowParameter is modified in place.
		fsp.getOpenStyle().setShowType(ShowType.InContainer);
		fsp.getOpenStyle().setTargetKey(getKey());
		Map<String, String> cusOpenStyleParam = new HashMap<String, String>();
		cusOpenStyleParam.put("tabId", navId);
		cusOpenStyleParam.put("onlyOne", "false");// 是否只允许存在一个tab框架内的page调用了同一个formId显示
		fsp.getOpenStyle().setCustParam(cusOpenStyleParam);
		getView().showForm(fsp);
		// Activation follows showForm, so the newly shown tab is the one made active and recorded
		// as focused.
		this.activeNavBar(navId);
		String pageId = fsp.getPageId();

		IClientViewProxy viewProxy = getView().getService(IClientViewProxy.class);
		// Keeps a navId-to-pageId map in view state so releaseCustomPages can later close every
		// page opened here. Opening the same navId again overwrites its earlier page id, e.g.
		// {"n1": "p1"} becomes {"n1": "p2"}.
		Map<String, String> pageIds = (Map) viewProxy.getViewState(getCusPageCacheKey());
		if (pageIds == null) {
			pageIds = new HashMap<String, String>();
		}
		pageIds.put(navId, pageId);
		viewProxy.postBack(getCusPageCacheKey(), pageIds);
	}

	public Map<String, String> getCustomPages() {
		IClientViewProxy viewProxy = getView().getService(IClientViewProxy.class);
		// Never returns null: if nothing was opened since the last bindData, an empty map is
		// returned.
		Map<String, String> pageIds = (Map) viewProxy.getViewState(getCusPageCacheKey());
		if (pageIds == null) {
			pageIds = new HashMap<String, String>();
		}
		return pageIds;
	}

	public void releaseCustomPages() {
		// release all
		IClientViewProxy viewProxy = getView().getService(IClientViewProxy.class);
		Map<String, String> pageIds = (Map) viewProxy.getViewState(getCusPageCacheKey());
		if (pageIds != null) {
			// Each page is closed in its own try block, so an exception from one page does not
			// stop the remaining pages from being closed; pages no longer found are skipped by the
			// null check.
			for (Entry<String, String> entry : pageIds.entrySet()) {
				try {
					String pageId = entry.getValue();
					IFormView subView = getView().getViewNoPlugin(pageId);
					if (subView != null) {
						subView.close();
					}
				} catch (Exception e) {
				}

			}
		}
		// An empty map, not null, is stored afterwards, so later reads see no open pages.
		viewProxy.postBack(getCusPageCacheKey(), new HashMap<String, String>());
	}

	/**
	 * All three cache keys are the control key plus a fixed suffix, e.g. key "designer" gives
	 * "designer-focusNav", so several designers on one view keep separate state.
	 */
	private String getFocusCacheKey() {
		return this.getKey() + "-focusNav";
	}

	private String getCusPageCacheKey() {
		return this.getKey() + "-customNavPageIds";
	}

	private String getMetaContentCacheKey() {
		return this.getKey() + "-lastcontent";
	}

	public void addNavBarListener(ICustomDesignerListener barListener) {
		barListeners.add(barListener);
	}

	@Override
	@KSMethod
	public void addPropertyButtonClickListener(PropertyListener listener) {
		listeners.add(listener);
	}

	@Override
	@KSMethod
	public void addCreateUIElemntListener(CreateUIElemntListener listener) {
		createUIElementlisteners.add(listener);
	}

	@Override
	public void addShortCutKeyListener(ShortCutKeyListener listener) {
		shortCutKeyListeners.add(listener);
	}

	@KSMethod
	@Override
	public void afterSetProperty(String itemId, String metaType, String propertyName, Object value) {
	}

	@Override
	public void resetSideBar(String[] items) {
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		proxy.invokeControlMethod(getKey(), "resetSideBar", items);
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		// Only the delete-confirm action triggers a delete. Its returned map carries the key and
		// id to delete and, under "fromitem", the key of the control whose doDelete client method
		// is invoked; a null or empty return does nothing.
		if (CALLBACK_DELETE_CONFIRM.equals(e.getActionId())) {
			Map<String, Object> ret = (Map<String, Object>) e.getReturnData();
			if (ret != null && ret.size() > 0) {
				IClientViewProxy service = e.getView().getService(IClientViewProxy.class);
				Map<String, Object> data = new HashMap<>(10);
				data.put(DELETE_CONFIRM_KEY, ret.get(DELETE_CONFIRM_KEY));
				data.put(DELETE_CONFIRM_ID, ret.get(DELETE_CONFIRM_ID));

				String key = (String) ret.get(FROM_ITEM);
				service.invokeControlMethod(key, DO_DELETE, data);
			}
		}

		// Every closed callback, whatever its action id, is also passed on to property listeners
		// that implement ICloseCallBack.
		if (listeners != null) {
			for (PropertyListener l : listeners) {
				if (l instanceof ICloseCallBack) {
					((ICloseCallBack) l).closedCallBack(e);
				}
			}
		}

	}

	@KSMethod
	public void deleteConfirm(String key, String id, boolean isEntity) {
		DeleteEntityItemEvent event = new DeleteEntityItemEvent(this, id, key, isEntity);
		for (ICustomDesignerListener it : barListeners) {
			it.deleteEntityItem(event);
		}
	}

	@Override

	public void postBack(Object value) {
		this.tempContent = (Map<String, Object>) value;
		// Assumes the posted value holds a "form" map; its formmeta and entitymeta are the
		// defaults for the assembled metadata.
		Map<String, Object> formMetadata = (Map) ((Map) tempContent.get("form")).get("formmeta");
		Map<String, Object> entityMetadata = (Map) ((Map) tempContent.get("form")).get("entitymeta");
		// A non-empty "entityfield" map takes precedence for entity metadata, replacing the one
		// taken from "form".
		if (tempContent.get("entityfield") != null && !((Map) tempContent.get("entityfield")).isEmpty()) {
			entityMetadata = (Map) ((Map) tempContent.getOrDefault("entityfield", new HashMap<String, Object>()))
					.get("entitymeta");
		}

		// The list, mob and moblist sections are optional: a missing section yields a null entry
		// in meta rather than an error.
		Map<String, Object> listMetadata = (Map) ((Map) tempContent.getOrDefault("list",
				new HashMap<String, Object>())).get("formmeta");

		Map<String, Object> mobMetadata = (Map) ((Map) tempContent.getOrDefault("mob", new HashMap<String, Object>()))
				.get("formmeta");
		Map<String, Object> mobListMetadata = (Map) ((Map) tempContent.getOrDefault("moblist",
				new HashMap<String, Object>())).get("formmeta");

		String type = getView().getFormShowParameter().getFormConfig().getKdEncoding();

		Map<String, Object> meta = new HashMap<String, Object>();
		meta.put("formmeta", formMetadata);
		meta.put("entitymeta", entityMetadata);
		meta.put("listmeta", listMetadata);

		meta.put("mobmeta", mobMetadata);
		meta.put("moblistmeta", mobListMetadata);
		// metaContent is assigned before decoding and is the same map object. Whatever the decode
		// handler for the form's encoding leaves in that map is therefore what gets cached below
		// for getMetaContent.
		this.metaContent = meta;
		DecodeHandlerFactory.getDecodeHandler(type).decode(meta, this);

		IClientViewProxy viewProxy = getView().getService(IClientViewProxy.class);
		viewProxy.postBack(getMetaContentCacheKey(), this.metaContent);
	}

	@Override
	@KSMethod
	public Map<String, Object> getContent() {
		return this.tempContent;
	}
	
	public Map<String, Object> getMetaContent() {
	    // Falls back to the copy cached in view state by postBack, and to an empty map if nothing
	    // is cached, so the result is never null.
	    if (this.metaContent == null) {
            IClientViewProxy viewProxy = getView().getService(IClientViewProxy.class);
            metaContent = (Map<String, Object>)viewProxy.getViewState(getMetaContentCacheKey());
            if (metaContent == null) {
                metaContent = new HashMap<>();
            }
        }
        return metaContent;
    }

	@Override
	public void open(String modelType, Map<String, Object> doc) {
		// This overload always throws; callers must use the three-argument open.
		throw new RuntimeException("not supported");
	}

	public void open(String modelType, Map<String, Object> options, List<Object> metaContents) {
		IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
		// The client receives all metaContents, while only entitymeta and formmeta from options
		// are passed to setDesignerConfig.
		proxy.invokeControlMethod(getKey(), "open", modelType, true, metaContents);
		Map<String, Object> doc = new HashMap<>();
		doc.put("entitymeta", options.get("entitymeta"));
		doc.put("formmeta", options.get("formmeta"));
		this.setDesignerConfig(doc);
	}

	public void setEntityDesignerBar(Map<String, Object> properties) {
	}

	public void setTabFocus(String tabId) {
	}

	public void designerBarClick(String key) {
	}

	@KSMethod
	public void selectField(String entityID, boolean isStd) {
		// Called from the client when a field is chosen; every listener receives the same event
		// with the entity id and the isStd flag.
		RegisterEntityItemEvent event = new RegisterEntityItemEvent(this, entityID, isStd);
		for (ICustomDesignerListener l : barListeners) {
			l.registerEntityItem(event);
		}
	}

	public void refreshEntityData() {
	}

	private boolean isReferenced(String key, String id, boolean isEntity) {
		String entityId = (String) getView().getFormShowParameter().getCustomParam(ENTITY_ID);
		MetadataService metadataService = ServiceFactory.getService(MetadataService.class);
		return metadataService.isEntityItemReferenced(entityId, id);
	}

}
