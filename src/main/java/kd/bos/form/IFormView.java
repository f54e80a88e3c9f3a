package kd.bos.form;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

/**
 * A form page on the server: its show parameter, data model, controls and the services (client
 * view proxy, page cache, plugin proxy) that controls and plugins reach through it.
 */
public interface IFormView {

	/**
	 * Sets the view up from its show parameter: metadata, controls, plugins and services.
	 */
	void initialize(FormShowParameter formShowParameter);

	/**
	 * Binds the model's data to every control, which sends the resulting actions to the client.
	 */
	void updateView();

	FormShowParameter getFormShowParameter();

	String getPageId();

	/**
	 * Closes the page: the client is told to close its window.
	 */
	void close();

	IDataModel getModel();

	<T> T getService(Class<T> serviceClass);

	<T extends Control> T getControl(String key);

	IPageCache getPageCache();

	void updateControlMetadata(String key, Map<String, Object> metadata);

	void showForm(FormShowParameter parameter);

	void showErrorNotification(String message);

	void showTipNotification(String message);
}
