/*
 * Base class of Java form plugins: keeps the view the host hands over and the configured plugin
 * name, and reaches the data model through the view.
 */
package kd.bos.form.plugin;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public abstract class AbstractFormPlugin implements IFormPlugin {

	private IFormView view;

	private String pluginName;

	@Override
	public void setView(IFormView view) {
		this.view = view;
	}

	public IFormView getView() {
		return view;
	}

	public IDataModel getModel() {
		return view.getModel();
	}

	@Override
	public void setPluginName(String name) {
		this.pluginName = name;
	}

	@Override
	public String getPluginName() {
		return pluginName;
	}
}
