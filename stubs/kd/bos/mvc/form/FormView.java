// Stand-in for the platform's FormView: the host's form page, built from a show parameter and the form's runtime metadata.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.BindingContext;
import kd.bos.form.ClientActions;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;

public class FormView implements IFormView {
	protected FormShowParameter formShowParameter;
	protected FormRoot rootControl;
	protected final Map<String, Control> controls = new LinkedHashMap<>();
	protected final Map<Class<?>, Object> services = new HashMap<>();
	protected List<IFormPlugin> plugins = new ArrayList<>();
	protected FormDataModel model;
	protected ClientViewProxy clientViewProxy;
	protected PageCache pageCache;
	protected boolean closed;

	@Override
	public void initialize(FormShowParameter parameter) {
		this.formShowParameter = parameter;
		parameter.initFormConfig();
		model = new FormDataModel();
		clientViewProxy = new ClientViewProxy();
		pageCache = new PageCache(parameter.getPageId());
		plugins = parameter.createPlugin();
		services.put(IClientViewProxy.class, clientViewProxy);
		services.put(IPageCache.class, pageCache);
		services.put(IDataModel.class, model);
		services.put(FormViewPluginProxy.class, new FormViewPluginProxy(plugins));
		rootControl = FormMetadataCache.getRootControl(parameter.getFormId());
		addControls(rootControl.getItems());
		for (Control control : controls.values()) {
			control.setView(this);
		}
		EventObject e = new EventObject(this);
		for (IFormPlugin plugin : plugins) {
			plugin.setView(this);
			plugin.initialize();
			plugin.registerListener(e);
		}
		loadData();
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
			control.bindData(new BindingContext(model.getDataEntity(), 0));
		}
		for (IFormPlugin plugin : plugins) {
			plugin.afterBindData(e);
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

	/** Marks the view closed and records a closeWindow action for its page. */
	@Override
	public void close() {
		closed = true;
		Map<String, Object> param = new HashMap<>(1);
		param.put("pageId", getPageId());
		clientViewProxy.addAction(ClientActions.closeWindow, param);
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

	@Override
	@SuppressWarnings("unchecked")
	public <T extends Control> T getControl(String key) {
		return key == null ? null : (T) controls.get(key.toLowerCase());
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
	public void showForm(FormShowParameter parameter) {
		clientViewProxy.addAction(ClientActions.showDynamicForm, parameter);
	}

	@Override
	public void showErrorNotification(String message) {
		Map<String, Object> param = new HashMap<>(2);
		param.put("type", "error");
		param.put("content", message);
		clientViewProxy.addAction(ClientActions.showNotificationMessage, param);
	}

	@Override
	public void showTipNotification(String message) {
		Map<String, Object> param = new HashMap<>(2);
		param.put("type", "tip");
		param.put("content", message);
		clientViewProxy.addAction(ClientActions.showNotificationMessage, param);
	}
}
