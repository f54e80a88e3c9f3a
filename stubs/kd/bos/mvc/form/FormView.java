// Stand-in for the platform's FormView: the host's form page, built from a show parameter and the form's runtime metadata; it records what it sends to the client and keeps the close and confirm callbacks so a caller can answer them.
package kd.bos.mvc.form;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropChangedContainer;
import kd.bos.entity.rule.RuleContainer;
import kd.bos.form.AbstractFormView;
import kd.bos.form.BindingContext;
import kd.bos.form.ClientActions;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.IPrivacyService;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.flex.IFlexEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.form.rule.FormRuleExecuteContext;
import kd.bos.service.ITimeService;
import kd.bos.service.TimeService;

public class FormView extends AbstractFormView {

	/** The open pages, by page id: a view joins when initialized and leaves when closed. */
	private static final Map<String, IFormView> OPEN_VIEWS = new ConcurrentHashMap<>();

	protected FormShowParameter formShowParameter;
	protected FormRoot rootControl;
	protected final Map<String, Control> controls = new LinkedHashMap<>();
	/** The column controls of the grids: each grid binds its own cells, row by row. */
	private final Set<Control> gridCells = Collections.newSetFromMap(new IdentityHashMap<>());
	/** The controls flex fields generated for their items in this request, by lower-case key. */
	private final Map<String, Control> flexControls = new HashMap<>();
	/** The data of the flex models of this page, by flex entity type name, as their updateCache left it. */
	private final Map<String, DynamicObject> flexModelData = new HashMap<>();
	protected final Map<Class<?>, Object> services = new HashMap<>();
	protected List<IFormPlugin> plugins = new ArrayList<>();
	protected FormDataModel model;
	protected ClientViewProxy clientViewProxy;
	protected PageCache pageCache;
	protected boolean closed;
	protected Object returnData;
	/** The forms shown from this page, in order. */
	protected final List<FormShowParameter> shownForms = new ArrayList<>();
	/** The confirm boxes shown from this page that have a callback, in order. */
	protected final List<ConfirmCallBackListener> confirmCallBacks = new ArrayList<>();
	/** The client callbacks asked for with addClientCallBack, by name. */
	protected final List<String> clientCallBacks = new ArrayList<>();
	/** The operation keys run through invokeOperation, in order. */
	protected final List<String> invokedOperations = new ArrayList<>();

	@Override
	public void initialize(FormShowParameter parameter) {
		this.formShowParameter = parameter;
		parameter.initFormConfig();
		model = createModel();
		clientViewProxy = new ClientViewProxy();
		pageCache = new PageCache(parameter.getPageId());
		plugins = parameter.createPlugin();
		services.put(IClientViewProxy.class, clientViewProxy);
		services.put(IPageCache.class, pageCache);
		services.put(IDataModel.class, model);
		services.put(FormViewPluginProxy.class, new FormViewPluginProxy(plugins));
		services.put(RuleContainer.class, new RuleContainer<FormRuleExecuteContext>());
		services.put(IPrivacyService.class, new FormPrivacyService());
		services.put(ITimeService.class, new TimeService());
		model.putService(IPageCache.class, pageCache);
		model.putService(IClientViewProxy.class, clientViewProxy);
		rootControl = FormMetadataCache.getRootControl(parameter.getFormId());
		addControls(rootControl.getItems());
		for (Control control : controls.values()) {
			control.setView(this);
		}
		PropChangedContainer propChanged = model.getService(PropChangedContainer.class);
		if (propChanged != null) {
			propChanged.addListener(this::passAmountChange);
		}
		if (parameter.getPageId() != null) {
			OPEN_VIEWS.put(parameter.getPageId(), this);
		}
		EventObject e = new EventObject(this);
		for (IFormPlugin plugin : plugins) {
			plugin.setView(this);
			plugin.initialize();
			plugin.registerListener(e);
		}
		loadData();
	}

	/**
	 * What the host does when a value of the data changes: the entry grids showing the field as a
	 * decimal column get the old and new value, so a total they keep follows the change.
	 */
	private void passAmountChange(PropChangedContainer.PropertyChange change) {
		Object oldValue = change.getOldValue();
		Object newValue = change.getNewValue();
		if (!(oldValue == null || oldValue instanceof Number) || !(newValue == null || newValue instanceof Number)) {
			return;
		}
		Tuple<BigDecimal, BigDecimal> pair = new Tuple<>(oldValue == null ? null : new BigDecimal(oldValue.toString()),
				newValue == null ? null : new BigDecimal(newValue.toString()));
		for (Control control : new ArrayList<>(controls.values())) {
			if (control instanceof EntryGrid) {
				for (FieldEdit edit : ((EntryGrid) control).getFieldEdits()) {
					if (edit instanceof DecimalEdit && change.getPropName().equalsIgnoreCase(edit.getFieldKey())) {
						((EntryGrid) control).onBatchAmountChange(edit.getKey(), Collections.singletonList(pair));
					}
				}
			}
		}
	}

	/** The data model the view holds (a bill view hands out a bill model). */
	protected FormDataModel createModel() {
		return new FormDataModel();
	}

	/** Creates the form's new data when its config names an entity type. */
	protected void loadData() {
		String entityId = formShowParameter.getFormConfig().getEntityTypeId();
		if (StringUtils.isNotBlank(entityId)) {
			model.createNewData(EntityMetadataCache.getDataEntityType(entityId));
			EventObject e = new EventObject(this);
			for (IFormPlugin plugin : plugins) {
				plugin.afterCreateNewData(e);
			}
		}
	}

	private void addControls(List<Control> items) {
		for (Control control : items) {
			if (control.getKey() != null) {
				controls.put(control.getKey().toLowerCase(), control);
			}
			if (control instanceof AbstractGrid) {
				gridCells.addAll(((Container) control).getItems());
			}
			if (control instanceof Container) {
				addControls(((Container) control).getItems());
			}
		}
	}

	@Override
	public void updateView() {
		EventObject e = new EventObject(this);
		for (IFormPlugin plugin : plugins) {
			plugin.beforeBindData(e);
		}
		for (Control control : controls.values()) {
			if (!gridCells.contains(control)) {
				control.bindData(new BindingContext(model.getDataEntity(), 0));
			}
		}
		for (IFormPlugin plugin : plugins) {
			plugin.afterBindData(e);
		}
	}

	/**
	 * Binds the control with the key again; an unknown key does nothing. A column of a grid shows
	 * the entry's current row (nothing when the entry has none); a flex field's item shows the
	 * data of the flex field's model.
	 */
	@Override
	public void updateView(String key) {
		Control control = getControl(key);
		if (control == null) {
			return;
		}
		if (flexControls.containsValue(control)) {
			IFlexEdit flex = (IFlexEdit) controls.get(key.substring(2, key.indexOf("__")).toLowerCase());
			control.bindData(new BindingContext(flex.getFlexModel().getDataEntity(), 0));
			return;
		}
		String entryKey = gridCells.contains(control) && control instanceof FieldEdit
				? ((FieldEdit) control).getEntryKey() : null;
		if (StringUtils.isBlank(entryKey)) {
			control.bindData(new BindingContext(model.getDataEntity(), 0));
			return;
		}
		int row = model.getEntryCurrentRowIndex(entryKey);
		DynamicObject rowData = row < 0 ? null : model.getEntryRowEntity(entryKey, row);
		if (rowData != null) {
			control.bindData(new BindingContext(rowData.getDataEntityType(), rowData, row));
		}
	}

	/**
	 * What the host does when the next request of the page arrives: controls keep no state from
	 * one request to the next (what lasts is in the model and the page cache), so they are made
	 * again from the form's metadata and bound to the view, and the plugins register their
	 * listeners on the new ones.
	 */
	public void beginRequest() {
		controls.clear();
		gridCells.clear();
		flexControls.clear();
		rootControl = FormMetadataCache.getRootControl(formShowParameter.getFormId());
		addControls(rootControl.getItems());
		for (Control control : controls.values()) {
			control.setView(this);
		}
		EventObject e = new EventObject(this);
		for (IFormPlugin plugin : plugins) {
			plugin.registerListener(e);
		}
	}

	@Override
	public FormShowParameter getFormShowParameter() {
		return formShowParameter;
	}

	@Override
	public String getPageId() {
		return formShowParameter.getPageId();
	}

	@Override
	public String getEntityId() {
		return formShowParameter.getFormConfig() == null ? null : formShowParameter.getFormConfig().getEntityTypeId();
	}

	@Override
	public Control getRootControl() {
		return rootControl;
	}

	/**
	 * Marks the view closed, records a closeWindow action for its page and leaves the open pages.
	 * When the page was opened with a close callback and its parent is open, the parent's callback
	 * receives the data set with returnDataToParent.
	 */
	@Override
	public void close() {
		closed = true;
		Map<String, Object> param = new HashMap<>(1);
		param.put("pageId", getPageId());
		clientViewProxy.addAction(ClientActions.closeWindow, param);
		if (getPageId() != null) {
			OPEN_VIEWS.remove(getPageId());
		}
		CloseCallBack closeCallBack = formShowParameter.getCloseCallBack();
		IFormView parent = getParentView();
		if (closeCallBack != null && parent instanceof FormView) {
			((FormView) parent).fireClosedCallBack(closeCallBack, returnData);
		}
	}

	public boolean isClosed() {
		return closed;
	}

	public List<IFormPlugin> getPlugins() {
		return plugins;
	}

	@Override
	public IDataModel getModel() {
		return model;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getService(Class<T> serviceClass) {
		return (T) services.get(serviceClass);
	}

	/**
	 * The control with the key; a key "$$<flex>__<item>" that no control of the form has names the
	 * control the flex field <flex> generates for that item at its current row (the same one for
	 * the rest of the request).
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <T extends Control> T getControl(String key) {
		if (key == null) {
			return null;
		}
		Control control = controls.get(key.toLowerCase());
		int split = key.indexOf("__");
		if (control == null && key.startsWith("$$") && split > 2) {
			control = flexControls.get(key.toLowerCase());
			Control flex = controls.get(key.substring(2, split).toLowerCase());
			if (control == null && flex instanceof IFlexEdit) {
				control = ((IFlexEdit) flex).getFlexControl(key.substring(split + 2));
				if (control != null) {
					flexControls.put(key.toLowerCase(), control);
				}
			}
		}
		return (T) control;
	}

	public ClientViewProxy getClientViewProxy() {
		return clientViewProxy;
	}

	@Override
	public IPageCache getPageCache() {
		return pageCache;
	}

	@Override
	public void updateControlMetadata(String key, Map<String, Object> metadata) {
		clientViewProxy.invokeControlMethod(key, ClientActions.updateControlMetadata, metadata);
	}

	@Override
	public void setVisible(Boolean visible, String... keys) {
		Map<String, Object> param = new HashMap<>(2);
		param.put("visible", visible);
		param.put("keys", keys);
		clientViewProxy.addAction("setVisible", param);
	}

	@Override
	public void setEnable(Boolean enable, String... keys) {
		Map<String, Object> param = new HashMap<>(2);
		param.put("enable", enable);
		param.put("keys", keys);
		clientViewProxy.addAction(ClientActions.SetEnable, param);
	}

	@Override
	public void setStatus(OperationStatus status) {
		formShowParameter.setStatus(status);
		clientViewProxy.addAction(ClientActions.setFormStatus, status.getValue());
	}

	/** Records the operation key; the operations themselves are the host's and are not run here. */
	@Override
	public void invokeOperation(String operationKey) {
		invokedOperations.add(operationKey);
		clientViewProxy.addAction("invokeOperation", operationKey);
	}

	public List<String> getInvokedOperations() {
		return invokedOperations;
	}

	/** Records the form shown (its parent page set to this page when blank) and keeps its parameter. */
	@Override
	public void showForm(FormShowParameter parameter) {
		if (StringUtils.isBlank(parameter.getParentPageId())) {
			parameter.setParentPageId(getPageId());
		}
		shownForms.add(parameter);
		clientViewProxy.addAction(ClientActions.showDynamicForm, parameter);
	}

	public List<FormShowParameter> getShownForms() {
		return shownForms;
	}

	/**
	 * Creates the plugins added to the show parameter since the page opened, so they take part
	 * from now on.
	 */
	@Override
	public void cacheFormShowParameter() {
		List<String> known = new ArrayList<>();
		for (IFormPlugin plugin : plugins) {
			known.add(plugin.getClass().getName());
		}
		EventObject e = new EventObject(this);
		for (IFormPlugin plugin : formShowParameter.createPlugin()) {
			if (!known.contains(plugin.getClass().getName())) {
				plugins.add(plugin);
				plugin.setView(this);
				plugin.initialize();
				plugin.registerListener(e);
			}
		}
	}

	@Override
	public IFormView getView(String pageId) {
		return pageId == null ? null : OPEN_VIEWS.get(pageId);
	}

	/** The same open page as getView: the stand-in has no separate plugin-less copy of a view. */
	@Override
	public IFormView getViewNoPlugin(String pageId) {
		return getView(pageId);
	}

	@Override
	public IFormView getParentView() {
		return getView(formShowParameter.getParentPageId());
	}

	@Override
	public void sendFormAction(IFormView view) {
		clientViewProxy.addAction("sendFormAction", view.getPageId());
	}

	@Override
	public void activate() {
		clientViewProxy.addAction("activate", getPageId());
	}

	@Override
	public void setReturnData(Object returnData) {
		this.returnData = returnData;
		clientViewProxy.addAction(ClientActions.setClientReturnData, returnData);
	}

	@Override
	public void returnDataToParent(Object returnData) {
		this.returnData = returnData;
	}

	@Override
	public void addClientCallBack(String name, int milliseconds) {
		clientCallBacks.add(name);
		Map<String, Object> param = new HashMap<>(2);
		param.put("name", name);
		param.put("delay", milliseconds);
		clientViewProxy.addAction(ClientActions.addClientCallBack, param);
	}

	public List<String> getClientCallBacks() {
		return clientCallBacks;
	}

	/** What the host does when the client calls back: the plugins get clientCallBack with the name. */
	public void fireClientCallBack(String name) {
		getService(FormViewPluginProxy.class).fireClientCallBack(new ClientCallBackEvent(this, name));
	}

	/**
	 * A new model of the flex entity type when none is given; a given model is switched to the
	 * type. A given model holding data of a type of the same name keeps its values; otherwise the
	 * data is what a flex model of this type name last kept with updateCache in this page, else
	 * new, empty data (values are carried over by property name). release forgets the kept data.
	 */
	@Override
	public IDataModel createFlexModel(IDataModel model, MainEntityType flexEntityType) {
		FormDataModel flexModel = model instanceof FormDataModel ? (FormDataModel) model : new FormDataModel();
		flexModel.putService(IPageCache.class, pageCache);
		String name = String.valueOf(flexEntityType.getName());
		DynamicObject current = flexModel.getDataEntity();
		DynamicObject kept = current != null && name.equals(current.getDataEntityType().getName()) ? current
				: flexModelData.get(name);
		DynamicObject data = (DynamicObject) flexEntityType.createInstance();
		if (kept != null) {
			for (IDataEntityProperty p : flexEntityType.getProperties()) {
				if (kept.containsProperty(p.getName())) {
					data.set(p.getName(), kept.get(p.getName()));
				}
			}
		}
		flexModel.createNewData(data);
		flexModel.keepDataIn(flexModelData, name);
		return flexModel;
	}

	/**
	 * Hands a closed form's data to this page: the control named by the callback's control key,
	 * else the plugins and the controls of the callback's class, get closedCallBack.
	 */
	public void fireClosedCallBack(CloseCallBack closeCallBack, Object data) {
		ClosedCallBackEvent e = new ClosedCallBackEvent(this, closeCallBack.getActionId(), data);
		if (StringUtils.isNotBlank(closeCallBack.getControlKey())) {
			Control control = getControl(closeCallBack.getControlKey());
			if (control instanceof ICloseCallBack) {
				((ICloseCallBack) control).closedCallBack(e);
			}
			return;
		}
		for (Control control : new ArrayList<>(controls.values())) {
			if (control instanceof ICloseCallBack && control.getClass().getName().equals(closeCallBack.getClassName())) {
				((ICloseCallBack) control).closedCallBack(e);
			}
		}
		for (IFormPlugin plugin : new ArrayList<>(plugins)) {
			if (plugin instanceof ICloseCallBack && plugin.getClass().getName().equals(closeCallBack.getClassName())) {
				((ICloseCallBack) plugin).closedCallBack(e);
			}
		}
	}

	@Override
	public void showMessage(String message) {
		showMessage(message, null, MessageTypes.Default);
	}

	@Override
	public void showMessage(String message, String detail, MessageTypes messageType) {
		Map<String, Object> param = new HashMap<>(3);
		param.put("msg", message);
		param.put("detail", detail);
		param.put("type", messageType.ordinal());
		clientViewProxy.addAction(ClientActions.showMessage, param);
	}

	@Override
	public void showConfirm(String message, MessageBoxOptions options) {
		showConfirm(message, null, options, ConfirmTypes.Default, null, null);
	}

	@Override
	public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener callBack) {
		showConfirm(message, null, options, ConfirmTypes.Default, callBack, null);
	}

	/** Records the confirm box and keeps its callback until answerConfirm. */
	@Override
	public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes confirmType,
			ConfirmCallBackListener callBack, Map<Integer, String> btnNameMaps) {
		Map<String, Object> param = new HashMap<>(8);
		param.put("msg", message);
		param.put("detail", detail);
		param.put("options", options.getValue());
		param.put("type", confirmType.getValue());
		param.put("callBackId", callBack == null ? null : callBack.getCallBackId());
		param.put("btnNameMaps", btnNameMaps);
		clientViewProxy.addAction(ClientActions.showConfirm, param);
		if (callBack != null) {
			confirmCallBacks.add(callBack);
		}
	}

	public List<ConfirmCallBackListener> getConfirmCallBacks() {
		return confirmCallBacks;
	}

	/**
	 * What the host does when the user answers the last confirm box shown with this callback id:
	 * its control (by key), else the plugins of its class, get confirmCallBack with the result.
	 */
	public void answerConfirm(String callBackId, MessageBoxResult result) {
		ConfirmCallBackListener callBack = null;
		for (ConfirmCallBackListener c : confirmCallBacks) {
			if (c.getCallBackId().equals(callBackId)) {
				callBack = c;
			}
		}
		if (callBack == null) {
			throw new IllegalArgumentException("no confirm box with callback id " + callBackId);
		}
		confirmCallBacks.remove(callBack);
		MessageBoxClosedEvent e = new MessageBoxClosedEvent(this, callBackId, result);
		if (StringUtils.isNotBlank(callBack.getControlKey())) {
			Control control = getControl(callBack.getControlKey());
			if (control instanceof IConfirmCallBack) {
				((IConfirmCallBack) control).confirmCallBack(e);
			}
			return;
		}
		for (IFormPlugin plugin : new ArrayList<>(plugins)) {
			if (plugin instanceof IConfirmCallBack && plugin.getClass().getName().equals(callBack.getClassName())) {
				((IConfirmCallBack) plugin).confirmCallBack(e);
			}
		}
	}

	@Override
	public void showErrorNotification(String message) {
		showNotification("error", message, null);
	}

	@Override
	public void showTipNotification(String message) {
		showNotification("tip", message, null);
	}

	@Override
	public void showTipNotification(String message, int showTime) {
		showNotification("tip", message, showTime);
	}

	@Override
	public void showSuccessNotification(String message) {
		showNotification("success", message, null);
	}

	private void showNotification(String type, String message, Integer showTime) {
		Map<String, Object> param = new HashMap<>(3);
		param.put("type", type);
		param.put("content", message);
		if (showTime != null) {
			param.put("showTime", showTime);
		}
		clientViewProxy.addAction(ClientActions.showNotificationMessage, param);
	}
}
