/*
 * Carries the parameters for opening a bill form: the record's primary key, the bill operation
 * status, bill type, layout and permission settings, and routing and archive keys, most exposed as
 * simple properties so they serialize with the parameter. setStatus keeps the bill status in step
 * with the inherited status, and createClientConfig sends that status to the client under
 * "status". getPermissionItemId picks a permission item from pkId, the "iscopy" custom parameter
 * and the status. When dynamic plugins are added, the superclass runs first, then an audit-log
 * plugin is appended if a tenant property enables it and the model type is bill or base.
 */
package kd.bos.bill;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.Plugin;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.dynplugin.FormDynamicProxyPluginFactory;
import kd.bos.form.dynplugin.KingScriptFormDynamicProxyPlugin;
import kd.bos.form.dynplugin.KingScriptFormDynamicProxyPluginFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.session.SystemPropertyUtils;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class BillShowParameter extends FormShowParameter {
	
	private static final Log log = LogFactory.getLog(BillShowParameter.class);

	private static final long serialVersionUID = 3450890008879192958L;
	
	private Object pkId;
	
	/**
	 * Defaults to ADDNEW until setStatus, setBillStatus or setBillStatusValue replaces it;
	 * getBillStatusValue and createClientConfig dereference it, so it must not end up null.
	 */
	private BillOperationStatus billStatus = BillOperationStatus.ADDNEW;

	private String cachePageId;
	
	private String billTypeId;
	
	private Long layoutMainOrgId;

	private Long layoutSchemeId;
	
	private boolean disableLayoutScheme = false;
	
	private String permissionEntityId;
	
	/** 可用户重入 */
	private boolean enableUserReentrant;

	/** 路由key */
	private String routeKey = "";

	/** 归档key */
	private String archiveKey = "";
	
	@SimplePropertyAttribute
	public String getRouteKey() {
		return routeKey;
	}

	public void setRouteKey(String routeKey) {
		this.routeKey = routeKey;
	}
	@SimplePropertyAttribute
	public String getArchiveKey() {
		return archiveKey;
	}

	public void setArchiveKey(String archiveKey) {
		this.archiveKey = archiveKey;
	}

	@SimplePropertyAttribute
	public boolean isEnableUserReentrant() {
		return this.enableUserReentrant;
	}

	public void setEnableUserReentrant(boolean enableUserReentrant) {
		this.enableUserReentrant = enableUserReentrant;
	}
	
	@SimplePropertyAttribute
	public String getPermissionEntityId() {
		return permissionEntityId;
	}

	public void setPermissionEntityId(String permissionEntityId) {
		this.permissionEntityId = permissionEntityId;
	}
	
	@SimplePropertyAttribute
	@KSMethod
	public Object getPkId() {
    	return pkId;
    }

	@KSMethod
    public void setPkId(Object pkId) {
    	this.pkId = pkId;
    }

	@SimplePropertyAttribute
	@KSMethod
    public String getCachePageId() {
    	return cachePageId;
    }

	@KSMethod
    public void setCachePageId(String cachePageId) {
    	this.cachePageId = cachePageId;
    }
	
	@SimplePropertyAttribute
	@KSMethod
    public String getBillTypeId() {
    	return billTypeId;
    }

	@KSMethod
    public void setBillTypeId(String billTypeId) {
    	this.billTypeId = billTypeId;
    }
	
	@SimplePropertyAttribute
	@KSMethod
    public Long getLayoutMainOrgId() {
    	return layoutMainOrgId;
    }

	@KSMethod
    public void setLayoutMainOrgId(Long layoutMainOrgId) {
    	this.layoutMainOrgId = layoutMainOrgId;
    }
	
	@SimplePropertyAttribute
	@KSMethod
    public Long getLayoutSchemeId() {
    	return layoutSchemeId;
    }
	
	@KSMethod
    public void setLayoutSchemeId(Long layoutSchemeId) {
    	this.layoutSchemeId = layoutSchemeId;
    }
	
	@SimplePropertyAttribute
	@KSMethod
	public boolean isDisableLayoutScheme() {
		return disableLayoutScheme;
	}

	public void setDisableLayoutScheme(boolean disableLayoutScheme) {
		this.disableLayoutScheme = disableLayoutScheme;
	}

	@Override
	@SdkInternal
	protected String getViewClass() {
		return "kd.bos.mvc.bill.BillView";
	}

	@Override
	@SdkInternal
	public IFormView createViewForWebApi() {
		return (IFormView)TypesContainer.createInstance("kd.bos.mvc.bill.BillViewForWebApi");
	}
	
	@KSMethod
	public BillOperationStatus getBillStatus() {
		return billStatus;
	}

	@Override
	public void setStatus(OperationStatus value) {
		super.setStatus(value);
		this.billStatus = BillOperationStatus.forValue(value.getValue());
	}

	public void setBillStatus(BillOperationStatus billStatus) {
		this.billStatus = billStatus;
	}
	
	@SdkInternal
    @SimplePropertyAttribute
	@KSMethod
    public Integer getBillStatusValue() {
        return billStatus.getValue();
    }
	
	/**
	 * Counterpart of getBillStatusValue, so the status round-trips as an integer; like
	 * setBillStatus it leaves the superclass status untouched.
	 */
	public void setBillStatusValue(Integer value) {
		this.billStatus = BillOperationStatus.forValue(value);
	}
	
	@SdkInternal
	@Override
    public Map<String, Object> createClientConfig(Map<String, Object> setting) {
        // Builds the inherited config, then writes the bill status integer under "status",
        // replacing any value the superclass put there.
        Map<String, Object> config = super.createClientConfig(setting);
        config.put("status", billStatus.getValue());
        return config;
    }
	
	@Override
	public String getPermissionItemId() {
		// With no pkId, or with any non-null "iscopy" custom parameter, the result is the same id.
		// Otherwise a status value of 1 selects the second id and any other value selects the
		// third. For example, pkId 100 with no "iscopy" and status value 1 returns
		// "4715a0df000000ac".
		String perm = "";
		if (pkId == null) {
			perm = "47156aff000000ac";
		} else {
			if(this.getCustomParam("iscopy") != null){
				perm = "47156aff000000ac";
			}else if(billStatus.getValue() == BillOperationStatus.EDIT.getValue()){
				perm = "4715a0df000000ac";
			}else{
				perm = "47150e89000000ac";
			}
		}
		
		return perm;
	}
	
	@SdkInternal
	public boolean isLayout() {
		return false;
	}
	
	@SdkInternal
	@Override
	public Plugin getDynProxyPlugin() {
		// The third argument comes from the form config's plugin count plus one, e.g. three
		// configured plugins pass 4.
		return FormDynamicProxyPluginFactory.getProxyPlugin("2", "1", formConfig.getPlugins().size() + 1);
	}

	@Override
	protected void registerKingScriptDynamicPlugin() {
		KingScriptFormDynamicProxyPlugin proxyPlugin = KingScriptFormDynamicProxyPluginFactory.create(KingScriptFormDynamicProxyPluginFactory.PluginObject.createBillPluginProxy(formConfig.getPlugins(), getFormId(), false));
		proxyPlugin.register();
	}
	
	/**
	 * 注册审计日志动态插件
	 */
	private void addAduitLogPlugin() {
		// Any failure, including a missing request context or a failed property lookup, is logged
		// rather than thrown, so the form still opens without the audit plugin.
		try {
			String tenantId = RequestContext.get().getTenantId();
			String configStr = SystemPropertyUtils.getProptyByTenant("aduitlog.showform.enable", tenantId);
			// Only the exact string "true" enables the plugin; null or any other value leaves the
			// plugin list untouched.
			if(!"true".equals(configStr)){
				return;
			}
			if (!"bill".equals(formConfig.getModelType()) && !"base".equals(formConfig.getModelType())) {
				return;
			}

			Plugin bizPlugin = new Plugin();
			bizPlugin.setDynamicPlugin(true);
			bizPlugin.setClassName("kd.bos.form.plugin.aduitlog.AduitBizLogPlugin");

			List<Plugin> plugins = formConfig.getPlugins();
			// Skips null entries and entries without a class name, and returns as soon as the
			// audit plugin class is found, so repeated calls add it only once.
			for (int i = plugins.size() - 1; i >= 0; i--) {
				Plugin plugin = plugins.get(i);
				if (plugin != null && StringUtils.isNotEmpty(plugin.getClassName())) {
					if (plugin.getClassName().equals(bizPlugin.getClassName())) {
						return;
					}
				}
			}
			plugins.add(bizPlugin);
		} catch (Exception e) {
			log.error(e);
		}
	}

	/**
	 * 覆写平台方法 @see kd.bos.form.FormShowParameter#addDynamicPlugin()
	 *
	 */
	@Override
	protected void addDynamicPlugin() {
		// Running the superclass first means its plugins are already in the list when the
		// duplicate check runs, and the audit plugin is appended after them.
		super.addDynamicPlugin();
		addAduitLogPlugin();
	}
}
