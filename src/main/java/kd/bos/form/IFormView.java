package kd.bos.form;

import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.MainEntityType;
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

	/**
	 * Binds the model's data to the control with this key (a field, or a grid with its rows) again.
	 */
	void updateView(String key);

	FormShowParameter getFormShowParameter();

	String getPageId();

	/**
	 * The id of the entity the form edits (the form config's entity type id).
	 */
	String getEntityId();

	/**
	 * The root control of the form's layout.
	 */
	Control getRootControl();

	/**
	 * Closes the page: the client is told to close its window, and the data set with
	 * returnDataToParent goes to the opening form's close callback.
	 */
	void close();

	IDataModel getModel();

	<T> T getService(Class<T> serviceClass);

	<T extends Control> T getControl(String key);

	IPageCache getPageCache();

	void updateControlMetadata(String key, Map<String, Object> metadata);

	/**
	 * Shows the controls with these keys (true) or hides them (false).
	 */
	void setVisible(Boolean visible, String... keys);

	/**
	 * Enables (true) or locks (false) the controls with these keys.
	 */
	void setEnable(Boolean enable, String... keys);

	/**
	 * Sets the form's operation status (add new, edit, view).
	 */
	void setStatus(OperationStatus status);

	/**
	 * Runs the form operation with this key (save, submit, a list's refresh...).
	 */
	void invokeOperation(String operationKey);

	/**
	 * Opens a form; its close callback, if any, brings its result back to this form.
	 */
	void showForm(FormShowParameter parameter);

	/**
	 * Keeps the show parameter as it is now (with plugins added to it since the page opened), so
	 * the page's later requests run with it.
	 */
	void cacheFormShowParameter();

	/**
	 * The open page with this id, or null.
	 */
	IFormView getView(String pageId);

	/**
	 * The open page with this id, for reading and sending actions without running its plugins; or
	 * null.
	 */
	IFormView getViewNoPlugin(String pageId);

	/**
	 * The page that opened this one, or null.
	 */
	IFormView getParentView();

	/**
	 * Sends the actions queued on another page (a child or parent view) with this response.
	 */
	void sendFormAction(IFormView view);

	/**
	 * Brings this page to the front on the client.
	 */
	void activate();

	/**
	 * Keeps data to hand to the opening form when this page closes.
	 */
	void setReturnData(Object returnData);

	/**
	 * Hands data to the opening form: it is what the opening form's close callback receives.
	 */
	void returnDataToParent(Object returnData);

	/**
	 * Asks the client to call back after the delay (milliseconds); the callback reaches the form's
	 * plugins as clientCallBack with this name.
	 */
	void addClientCallBack(String name, int milliseconds);

	/**
	 * A data model for a flex field's panel over the flex entity type: the given model made ready
	 * for the type, or a new one when null.
	 */
	IDataModel createFlexModel(IDataModel model, MainEntityType flexEntityType);

	void showMessage(String message);

	/**
	 * Shows a message box of the given kind with detail text under the message.
	 */
	void showMessage(String message, String detail, MessageTypes messageType);

	void showConfirm(String message, MessageBoxOptions options);

	/**
	 * Shows a confirm box; the answer goes to the listener's control or plugin as confirmCallBack.
	 */
	void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener callBack);

	/**
	 * Shows a confirm box with detail text, a confirm type and custom button captions (by
	 * MessageBoxResult value).
	 */
	void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes confirmType,
			ConfirmCallBackListener callBack, Map<Integer, String> btnNameMaps);

	void showErrorNotification(String message);

	void showTipNotification(String message);

	/**
	 * Shows a tip notification for the given time (milliseconds).
	 */
	void showTipNotification(String message, int showTime);

	void showSuccessNotification(String message);
}
