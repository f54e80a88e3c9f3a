/*
 * Interface of form plugins. The host creates a form's plugins from its FormConfig, hands them the
 * view, and calls the lifecycle methods below in order: preOpenForm, loadCustomControlMetas and
 * setWaterMarkInfo while the show parameter builds the client config, then initialize,
 * registerListener, afterCreateNewData, beforeBindData and afterBindData on the view. Every
 * event method does nothing unless a plugin overrides it.
 */
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.FlexBeforeClosedEvent;
import kd.bos.form.events.GetBizLogInfoEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.LoadWaterMarkInfoEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface IFormPlugin {

	void setView(IFormView view);

	/**
	 * The name the plugin was configured under (its class name or script path).
	 */
	void setPluginName(String name);

	String getPluginName();

	default void preOpenForm(PreOpenFormEventArgs e) {
	}

	default void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
	}

	default void setWaterMarkInfo(LoadWaterMarkInfoEventArgs e) {
	}

	default void initialize() {
	}

	default void registerListener(EventObject e) {
	}

	default void afterCreateNewData(EventObject e) {
	}

	default void beforeBindData(EventObject e) {
	}

	default void afterBindData(EventObject e) {
	}

	/** Before a posted field value is written to the model; cancel keeps it out. */
	default void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
	}

	/** Before a flex field's panel closes; cancel keeps it open. */
	default void flexBeforeClosed(FlexBeforeClosedEvent e) {
	}

	/** A control asks for the business log information of a field (and row). */
	default void getBizLogInfo(GetBizLogInfoEvent e) {
	}

	/** A client callback the form registered with addClientCallBack has come back. */
	default void clientCallBack(ClientCallBackEvent e) {
	}
}
