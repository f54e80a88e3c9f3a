/*
 * Show parameters for opening a list on a mobile client. It defaults to single selection and takes
 * its form, plugins and app id from the mobile list config cached for billFormId. It builds a
 * client config marked "mobile" that carries the position, height, menu and a single-select item
 * for the bill list control. getFormConfigFromMeta throws unless that cached config exists. The
 * plugin proxies are built over the plugins of the form config it stores.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.MobileFormPosition;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.SelectedDisplayField;
import kd.bos.entity.plugin.Plugin;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.dynplugin.FormDynamicProxyPluginFactory;
import kd.bos.form.dynplugin.KingScriptFormDynamicProxyPlugin;
import kd.bos.form.dynplugin.KingScriptFormDynamicProxyPluginFactory;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@SuppressWarnings("rawtypes")
@KSObject
@SdkPublic
public class MobileListShowParameter extends ListShowParameter{

	private static final long serialVersionUID = -8746351261927203361L;
	private static final String METAS = "metas";
	public static final String MobileListTemplateId = "766c473d000001ac";

	@SdkInternal
	public static final String MobileListBillListApId = "1DRUs1sCNW";
	private SelectedDisplayField selectedDisplayField;

	@Override
	protected String getViewClass() {
		return "kd.bos.mvc.list.MobileListView";
	}

	/**
	 * Single selection is the default; callers can switch to multi-select through setMultiSelect.
	 */
	public MobileListShowParameter() {
		this.setMultiSelect(false);
	}

	/**
	 * 移动端列表默认为false
	 *
	 */
	@Override
	@SimplePropertyAttribute(name = "MultiSelect")
	@KSMethod
	public boolean isMultiSelect() {
		return this.multiSelect;
	}

	@ComplexPropertyAttribute
	public SelectedDisplayField getSelectedDisplayField() {
		return this.selectedDisplayField;
	}

	public void setSelectedDisplayField(SelectedDisplayField selectedDisplayField) {
		this.selectedDisplayField = selectedDisplayField;
	}

	/**
	 * 优先取自定义参数ServiceAppId，否则从移动列表配置的应用标识取
	 */
	@Override
	public String getServiceAppId() {
		// The app id is resolved in order: the custom parameter "ServiceAppId" if it is not blank;
		// otherwise the app id of the mobile list config for billFormId; otherwise the parent's
		// value. The first two both pass through convertBOSAppId.
		String serviceAppId = (String) this.getCustomParam("ServiceAppId");
		if (StringUtils.isBlank(serviceAppId)) {
			if(!StringUtils.isBlank(this.billFormId)) {
				// A bill with no cached mobile list config throws a business exception asking the
				// user to save in the designer before previewing.
				if(FormMetadataCache.getMobListFormConfig(this.billFormId)==null) {
					throw new KDBizException(BosErrorCode.bOS, ResManager.loadKDString("请在设计器中保存之后再预览。","MobileListShowParameter_0", "bos-form-metadata"));
				}
				return convertBOSAppId(FormMetadataCache.getMobListFormConfig(this.billFormId).getAppId());
			}
			return super.getServiceAppId();
		}
		return convertBOSAppId(serviceAppId);
	}

	@Override
	protected Map<String, Object> setClientCfg(Map<String, Object> clientCfg) {
		return clientCfg;
	}

	@Override
	public Map<String, Object> createClientConfig(Map<String, Object> setting) {
		Map<String, Object> config = getClientConfig(setting);
		config.put("clienttype", "mobile");
		config.put("position", getPosition());//设置布局

		config.put("height", getHeight());//设置高度
		// Reuses the metas map from the base config, or creates it and attaches it, so the menu
		// and items added below always reach the config.
		Map<String, Object> metas = (Map<String, Object>) config.get(METAS);
		if(metas == null) {
			metas = new HashMap<>();
			config.put(METAS, metas);
		}

		FormConfig fConfig = FormMetadataCache.getMobListFormConfig(this.billFormId);
		// Without a mobile list config no menu is added, but the rest of the config is still
		// built.
		if(fConfig !=null) {
			Map<String, Object> menu = fConfig.getMenu();
			metas.put("menu", menu);
		}

		List<Map<String, Object>> list = new ArrayList<>();
		// Only in single-select mode is one item added, marking "billlistap" as not multi-select;
		// in multi-select mode the list stays empty. "items" is always replaced, so any items
		// already under metas are overwritten.
		if(!isMultiSelect()) { //设置单选checkbox
			Map<String, Object> ctl = new HashMap<>();
			ctl.put("id", "billlistap");
			ctl.put("ismul", false);
			list.add(ctl);
		}
		metas.put("items",list);

		config.put(METAS, metas);

		// Lookup lists are opened in edit status.
		if (isLookUp()) {
			config.put("status", OperationStatus.EDIT.getValue());
		}
		return config;
	}

	@Override
	protected void getFormConfigFromMeta() {
		// The form id set by the caller is kept. If it is blank, the config's list form id is
		// used, or "bos_moblist" when there is no config; in that case the method still throws
		// below.
		FormConfig listConfig = FormMetadataCache.getMobListFormConfig(this.billFormId);
		if (listConfig != null) {
			if (StringUtils.isBlank(this.getFormId()))  {
				this.setFormId(listConfig.getListFormId());
			}
			this.queryListUserOption(listConfig);
		} else if (StringUtils.isBlank(this.getFormId())) {
			this.setFormId("bos_moblist");
		}
		if(listConfig != null){
			// Adds the mobile list's JS and server plugins, caption, list form id and show-title
			// flag to the config obtained for the resolved form id, then stores that config on
			// this parameter.
			FormConfig config = FormMetadataCache.getFormConfig(getFormId());
			config.getJsPlugins().addAll(listConfig.getJsPlugins());
			config.getPlugins().addAll(listConfig.getPlugins());
			config.setCaption(listConfig.getCaption());
			config.setListFormId(listConfig.getListFormId());
			config.setShowTitle(listConfig.isShowTitle());
			this.setFormConfig(config);
		} else {
			throw new KDException(BosErrorCode.bOS, ResManager.loadKDString("此单据不存在列表，请检查", "MobileListShowParameter_1", "bos-form-metadata"));
		}
	}



	/**
	 * Package-private and Default until set. height stays null until set. Both are written into
	 * the client config.
	 */
	MobileFormPosition position = MobileFormPosition.Default;
	private String height;

	@KSMethod
	public void setPosition(MobileFormPosition value){
		this.position = value;
	}

	@KSMethod
	public MobileFormPosition getPosition(){
		return this.position;
	}

	@KSMethod
	public void setHeight(String value){
		this.height = value;
	}

	@KSMethod
	public String getHeight(){
		return this.height;
	}

	@Override
	protected void addListToolbar(List<Map<String,Object>> list) {

	}

	@Override
	public String getSettingKey() {
		// Mobile list settings are kept under the bill form id plus ".MListSetting", for example
		// "x.MListSetting" for bill form id "x".
		return getBillFormId() + ".MListSetting";
	}

	@Override
	@SdkInternal
	public Plugin getDynProxyPlugin() {
		// The last argument is the plugin count plus one. Needs formConfig to be set, as
		// getFormConfigFromMeta does.
		return FormDynamicProxyPluginFactory.getProxyPlugin("3", "2", this.formConfig.getPlugins().size() + 1);
	}

	@Override
	protected void registerKingScriptDynamicPlugin() {

		// Builds a KingScript list plugin proxy over the form config's plugins and the bill form
		// id, then registers it. formConfig must already be set.
		final KingScriptFormDynamicProxyPlugin proxyPlugin = KingScriptFormDynamicProxyPluginFactory.create(KingScriptFormDynamicProxyPluginFactory.PluginObject.createListPluginProxy(formConfig.getPlugins(), getBillFormId(), true));
		proxyPlugin.register();
	}
}
