/*
 * Holds a form's stored configuration (caption, sizes, layout flags, list form ids, declared
 * plugins and variables) as annotated properties, and turns its plugin declarations into live
 * plugin instances. createPlugin and createCardPlugin walk the plugins list in order. They
 * instantiate Java plugins by class name and build script plugins through one script executor that
 * this object creates on first use and keeps in scriptExecutor. Script number, type and source are
 * read from t_meta_pluginscript by class name. Every script plugin of one config runs in that
 * shared executor, and destory ends it, so it belongs after the last plugin has been created.
 */
package kd.bos.form;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.card.ICardPlugin;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.plugin.DynamicScriptPlugin;
import kd.bos.entity.plugin.Plugin;
import kd.bos.entity.rule.FormVariable;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.container.FormRoot;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.license.api.ICoreLicenseService;
import kd.bos.script.ProjectInitializerManager;
import kd.bos.script.ScriptContext;
import kd.bos.script.ScriptExecutor;
import kd.bos.script.ScriptInfo;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.script.util.SimpleScriptInfo;
import kd.bos.service.ServiceFactory;
import kd.sdk.annotation.SdkPublic;
import kd.sdk.kingscript.host.ScriptProxyFactory;
import kd.sdk.kingscript.lib.ScriptPathFormat;

@KSObject
@SdkPublic
public class FormConfig implements Serializable {
    private static final long serialVersionUID = 1L;
	private LocaleString caption;
	/**
	 * Declared plugins in their configured order. Entries of type 0 are built as Java classes,
	 * type 1 as stored scripts, and type 4 as script paths; other type values are skipped by
	 * createPlugin.
	 */
	private List<Plugin> plugins = new ArrayList<>();
	private List<Plugin> jsPlugins = new ArrayList<>(8);
	private List<FormVariable> formVariables = new ArrayList<>();
	private String version;
	private String bosver;
	private String entityTypeId;
	private LocaleString width;
	private LocaleString height;
	private String modelType;
	private boolean showTitle =true;
    private boolean customForm;
    private boolean hasBinderMap;
    private int hdFieldCount;
	private int ruleCount;
	private boolean tabLayout;
	private boolean is_ShowWidget;
	private ShowType showType = ShowType.MainNewTabPage;
	private String appId;
    private String bizAppNumber;
	private boolean is_QingView;
	private String userGuide;
	private boolean allowDoubleClick;
	private Map<String, Object> menu;
	/**
	 * Classpath resource loaded by getjs. Its text runs ahead of every non-"6" script plugin, and
	 * this path is also the name that script is registered under.
	 */
	private static final String ENV_SCRIPT = "/FormPlugin.js";

	/**
	 * Text of the ENV_SCRIPT resource, reloaded on every script-plugin build that finds a metadata
	 * row.
	 */
	private String envScript;
    /**
     * Created by the first script-plugin build that finds a metadata row, reused by all later
     * ones, and ended by destory.
     */
    private ScriptExecutor scriptExecutor;
	/**
	 * Map keys filled by getScriptInfo; the script text uses the literal key "scriptcontext" in
	 * both places.
	 */
	private static final String SCRIPTNUMBER = "scriptnumber";
	private static final String SCRIPTTYPE = "scripttype";
    
	private FormRoot formRoot;
	private String fieldHashCode;

	/**
	 * 客户端存储编码
	 */
	private String kdEncoding = "base64";
	
	/**是否为轻量化界面 */
    private boolean isLightExt;
    
    /**
     * Stored under the property name "LightExt", so renaming the getter does not change the stored
     * name.
     */
    @SimplePropertyAttribute(name="LightExt")
    public boolean isLightExt() {
		return isLightExt;
	}

	public void setLightExt(boolean isLightExt) {
		this.isLightExt = isLightExt;
	}

	@SimplePropertyAttribute
	@KSMethod
	public String getKdEncoding() {
		return kdEncoding;
	}

	public void setKdEncoding(String kdEncoding) {
		this.kdEncoding = kdEncoding;
	}



	@SimplePropertyAttribute
	@KSMethod
    public String getBOSVer() {
        return bosver;
	}

	public void setBOSVer(String bosver) {
		this.bosver = bosver;
	}
	/**
	 * Failures while reading the resource surface as an unchecked RuntimeException, which aborts
	 * the plugin build that triggered it.
	 */
	private void getjs(){
		try(InputStream in=FormConfig.class.getResourceAsStream(ENV_SCRIPT)){
			envScript=getContent(in);
		}catch(IOException e){
			throw new RuntimeException(e);
		}
	}


	/**
	 * Reads the stream as UTF-8 line by line and appends "\n" after every line. Line endings are
	 * therefore normalized and a trailing newline is always added: "a\r\nb" becomes "a\nb\n". The
	 * method closes the stream itself.
	 */
	public static String getContent(InputStream in)throws IOException
    {
        BufferedReader br = new BufferedReader(new InputStreamReader(in,"UTF-8"));
        String line = null;
        StringBuilder sb = new StringBuilder();
        while ((line = br.readLine()) != null) {
            sb.append(line);
            sb.append("\n");
        }
        in.close();
        return sb.toString();
    }

	/**
	 * 表单配置中界面布局：
	 * 列表界面
	 */
	private String listFormId = "bos_list";

	/**
	 * 表单配置中界面布局：
	 * F7列表界面
	 */
	private String f7ListFormId = "bos_listf7";

	private String listUserOption;

    @SimplePropertyAttribute
    @KSMethod
	public final ShowType getShowType() {
		return showType;
	}
	public final void setShowType(ShowType value) {
		showType = value;
	}

    private ShowType viewShowType =ShowType.MainNewTabPage;

    @SimplePropertyAttribute
    @KSMethod
	public final ShowType getViewShowType() {
		return viewShowType;
	}
	public final void setViewShowType(ShowType viewShowType) {
		this.viewShowType = viewShowType;
	}

	private String listOpenLayoutBill;
    
	@SimplePropertyAttribute
	@KSMethod
	public LocaleString getCaption() {
		return caption;
	}

	public void setCaption(LocaleString caption) {
		this.caption = caption;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType=Plugin.class)
	public List<Plugin> getPlugins() {
		return plugins;
	}
	public void setPlugins(List<Plugin> plugins) {
		this.plugins = plugins;
	}
	@CollectionPropertyAttribute(collectionItemPropertyType=Plugin.class)
	public List<Plugin> getJsPlugins(){return this.jsPlugins;}

	public void setJsPlugins(List<Plugin> jsPlugins){
		this.jsPlugins = jsPlugins;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType=FormVariable.class)
	public List<FormVariable> getFormVariables() {
		return formVariables;
	}

	public void setFormVariables(List<FormVariable> formVariables) {
		this.formVariables = formVariables;
	}

	/**
	 * Appends only when the list does not already contain an equal plugin, so repeated calls add
	 * no duplicates, unlike setPlugins, which replaces the whole list.
	 */
	public void setPlugin(Plugin plugin){
		if(!plugins.contains(plugin))
			plugins.add(plugin);
	}

	@SimplePropertyAttribute
	@KSMethod
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}

	@SimplePropertyAttribute
	@KSMethod
	public String getEntityTypeId() {
		return entityTypeId;
	}

	public void setEntityTypeId(String entityTypeId) {
		this.entityTypeId = entityTypeId;
	}

	/**
	 * Builds a fresh plugin list on each call. An optional product-control plugin comes first,
	 * followed by the declared plugins in order. Each added plugin is tagged on the trace span as
	 * plugin1, plugin2 and so on, numbered by its position in the result.
	 */
	public List<IFormPlugin> createPlugin (Class<?> scriptPluginClass, String formId) {
		try (EntityTraceSpan span = EntityTracer.create("plugin", "createPlugin");){
			List<IFormPlugin> formPlugins = new ArrayList<>();
			// modeType only feeds the trace tag; isUltimateMode asks the license service again.
			int modeType = getProductModeType();
			// The property defaults to "true", and Boolean.parseBoolean accepts only a
			// case-insensitive "true", so a value such as "yes" turns the product-control plugin
			// off.
			String proEnable = System.getProperty("sys.productmodelsetting.enable", "true");
			if (span.isRealtime()) {
				span.addLocaleTag("modeType", "" + modeType);
				span.addLocaleTag("sys.productmodelsetting.enable", proEnable);
			}
			if (Boolean.parseBoolean(proEnable) && isUltimateMode()) {
				formPlugins.add(TypesContainer.createInstance("kd.bos.form.product.ProductControlPlugin"));
				span.addLocaleTag("plugin" + formPlugins.size(), "kd.bos.form.product.ProductControlPlugin");
			}
			// With a null list, the result holds at most the product-control plugin.
			if (this.plugins != null) {
				for (Plugin ins : plugins) {
					if (0 == ins.getType()) {
						try {
							formPlugins.add((IFormPlugin) TypesContainer.createInstance(ins.getClassName()));
							span.addLocaleTag("plugin" + formPlugins.size(), ins.getClassName());
						} catch (Exception e) {
							Map<String, Object> tags = new HashMap<>(1);
							tags.put("formConfig", this);
							EntityTracer.throwException("FormConfig", "createPlugin", null, e, tags);
							ErrorCode errorCode = new ErrorCode("bos.createPluginError", e.getMessage());
							throw new KDException(errorCode, e.getMessage(), e);
						}
					} else if (1 == ins.getType()) {
						try {
							IFormPlugin splugin = null;
							// A DynamicScriptPlugin supplies its own script text, which replaces
							// the stored text. A matching t_meta_pluginscript row must still
							// exist, because the number and type come from it.
							if (ins instanceof DynamicScriptPlugin) {
								DynamicScriptPlugin scriptIns = (DynamicScriptPlugin) ins;
								splugin = createScriptPlugin(formId, scriptIns.getScriptNumber(), scriptIns.getScript());
							} else {
								splugin = createScriptPlugin(formId, ins.getClassName());
							}

							// A null result (blank class name, no metadata row, a script of stored
							// type "6", or a script that leaves no plugin) is skipped without a
							// trace tag.
							if (splugin != null) {
								splugin.setPluginName(ins.getClassName());
								formPlugins.add(splugin);
								span.addLocaleTag("plugin" + formPlugins.size(), ins.getClassName());
							}
						} catch (Exception e) {
							Map<String, Object> tags = new HashMap<>(1);
							tags.put("formConfig", this);
							EntityTracer.throwException("FormConfig", "createPlugin", null, e, tags);
							// Unlike the other branches, script failures are rethrown unchanged
							// rather than wrapped in a KDException.
							throw e;
						}

					} else if (4 == ins.getType() && Plugin.enableRunKingScript()) {
						try {
							// The class name is treated as a script path and normalized before the
							// proxy is built. The plugin name is set to the normalized path rather
							// than the raw class name.
							String pluginScriptPath = ScriptPathFormat.format(ins.getClassName());
							IFormPlugin splugin = ScriptProxyFactory.createPluginProxy(pluginScriptPath,
									scriptPath -> ProjectInitializerManager.getEngineAutoDebug(scriptPath));
							if (splugin != null) {
								splugin.setPluginName(pluginScriptPath);
								formPlugins.add(splugin);
							}
							// Tagged even when the proxy is null, using the current size, so the
							// key can repeat the previous plugin's key.
							span.addLocaleTag("plugin" + formPlugins.size(), ins.getClassName());
						} catch (Exception e) {
							Map<String, Object> tags = new HashMap<>(1);
							tags.put("formConfig", this);
							EntityTracer.throwException("FormConfig", "createPlugin", null, e, tags);
							ErrorCode errorCode = new ErrorCode("bos.createPluginError", e.getMessage());
							throw new KDException(errorCode, e.getMessage(), e);
						}
					}
				}
			}
			return formPlugins;
		}
	}

	/**判断当前产品套件模式是否为旗舰模式(2或4)**/
	private boolean isUltimateMode() {
		// Modes 2 and 4 both count; each call queries the license service anew.
		int modeType = getProductModeType();
		return modeType == 2 || modeType == 4;
	}

	/**获得当前产品套件模式**/
	private int getProductModeType() {
		ICoreLicenseService licService = ServiceFactory.getService(ICoreLicenseService.class);
		return licService.getModeType();
	}

	/**
	 * Card variant of createPlugin: it casts results to ICardPlugin and adds no product-control
	 * plugin or tracing. It ignores type 4 entries. Java instantiation errors propagate as thrown,
	 * while script errors are wrapped in a RuntimeException.
	 */
	public List<ICardPlugin> createCardPlugin (String formId) {
		List<ICardPlugin> formPlugins = new ArrayList<>();
		if(this.plugins != null){
			for (Plugin ins : plugins) {
				if (0 == ins.getType()) {
					formPlugins.add((ICardPlugin) TypesContainer.createInstance(ins.getClassName()));
				}else if(1 == ins.getType()){
					try {
						ICardPlugin splugin = null;
						if(ins instanceof DynamicScriptPlugin){
							DynamicScriptPlugin scriptIns = (DynamicScriptPlugin) ins;
							splugin = (ICardPlugin) createScriptPlugin(formId, scriptIns.getScriptNumber(), scriptIns.getScript());
						}else{
							synchronized (this) {
								splugin = (ICardPlugin) innerCreateScriptPlugin(ins.getClassName());
							}
						}
						if (splugin != null) {
							formPlugins.add(splugin);
						}
					} catch (Exception e) {
						throw new RuntimeException(e);
					}

				}

			}
		}

		return formPlugins;
	}

	/**
	 * Synchronized on this config because scriptExecutor and envScript are shared by every script
	 * build. formId plays no part in the lookup.
	 */
	public synchronized IFormPlugin createScriptPlugin(String formId, String classname) {
		return (IFormPlugin) innerCreateScriptPlugin(classname);
	}

	public synchronized IFormPlugin createScriptPlugin(String formId, String classname,String scriptContent) {
		return (IFormPlugin) innerCreateScriptPlugin(classname,scriptContent);
	}

	/**
	 * Looks up the stored script by class name, makes sure the shared executor is running, then
	 * executes the environment script followed by the plugin script. It returns whatever the
	 * context then holds under "plugin".
	 */
	private Object innerCreateScriptPlugin(String classname) {
		if(StringUtils.isBlank(classname)) {
			return null;
		}
		// No row in t_meta_pluginscript for this class name yields null, which callers treat as no
		// plugin.
		Map<String, String> scriptRow = getScriptInfo(classname);
		if (scriptRow == null) {
			return null;
		}
		String scriptContent = scriptRow.get("scriptcontext");
		String scriptNumber = scriptRow.get("scriptnumber");
		String scriptType = scriptRow.get("scripttype");

		this.getjs();
		// First use creates the executor, loads /ScriptModule.conf in init and calls begin; init
		// must precede begin. Later calls reuse the same running executor.
		if(this.scriptExecutor == null) {
			this.scriptExecutor = ScriptExecutor.getOrCreate();
			this.scriptExecutor.init((ctx) -> {
				ctx.require("/ScriptModule.conf");
			});
			this.scriptExecutor.begin();
		}

		// A type "6" script is executed by itself in the shared context, without the environment
		// script, and null is returned, so callers add no plugin for it.
		if("6".equals(scriptType)) {
			this.scriptExecutor.exec(scriptContent);
			return null;
		}

		// The environment script goes first so the plugin script runs after it in the same
		// execution.
		List<ScriptInfo> scriptInfos = new ArrayList<>();
		scriptInfos.add(new SimpleScriptInfo(ENV_SCRIPT, envScript, false));
		SimpleScriptInfo scriptInfo = new SimpleScriptInfo(scriptNumber, scriptContent, true);
		scriptInfos.add(scriptInfo);

		this.scriptExecutor.exec(scriptInfos.toArray(new ScriptInfo[]{}));
		ScriptContext context = this.scriptExecutor.getContext();
		// The plugin script is expected to leave its plugin object in the context variable named
		// "plugin".
		return context.get("plugin");
	}

	/**
	 * Same steps as the single-argument variant, but the caller's script text is executed. Only
	 * the number and type are taken from the stored row, and its stored text is ignored.
	 */
	private Object innerCreateScriptPlugin(String classname,String scriptContent) {
		if(StringUtils.isBlank(classname)) {
			return null;
		}
		Map<String, String> scriptRow = getScriptInfo(classname);
		if (scriptRow == null) {
			return null;
		}
		String scriptNumber = scriptRow.get("scriptnumber");
		String scriptType = scriptRow.get("scripttype");

		this.getjs();
		if(this.scriptExecutor == null) {
			this.scriptExecutor = ScriptExecutor.getOrCreate();
			this.scriptExecutor.init((ctx) -> {
				ctx.require("/ScriptModule.conf");
			});
			this.scriptExecutor.begin();
		}

		if("6".equals(scriptType)) {
			this.scriptExecutor.exec(scriptContent);
			return null;
		}

		List<ScriptInfo> scriptInfos = new ArrayList<>();
		scriptInfos.add(new SimpleScriptInfo(ENV_SCRIPT, envScript, false));
		SimpleScriptInfo scriptInfo = new SimpleScriptInfo(scriptNumber, scriptContent, true);
		scriptInfos.add(scriptInfo);

		this.scriptExecutor.exec(scriptInfos.toArray(new ScriptInfo[]{}));
		ScriptContext context = this.scriptExecutor.getContext();
		return context.get("plugin");
	}

	/**
	 * Reads from the meta route and uses only the first matching row. It returns null when no row
	 * exists; otherwise the three values may still be null inside the map.
	 */
	private Map<String, String> getScriptInfo(String classname) {
		Map<String, String> map = new HashMap<>();
		String sql = "select fscriptnumber,fscriptcontext_tag,fscripttype from t_meta_pluginscript where fclassname = ?";
		Object[] params = {classname};
		try(DataSet ds = DB.queryDataSet("FormConfig.t_meta_pluginscript.getScriptInfo", DBRoute.meta, sql, params);){
			Iterator<Row> iter = ds.iterator();
			if(iter.hasNext()) {
				Row row = iter.next();
				map.put(SCRIPTNUMBER, row.getString("fscriptnumber"));
				map.put(SCRIPTTYPE, row.getString("fscripttype"));
				map.put("scriptcontext", row.getString("fscriptcontext_tag"));
			}else {
				return null;
			}
		}
		return map;
	}
	
	/**
	 * Ends the shared script executor if one was ever created; otherwise it does nothing.
	 */
	public void destory() {
		if(this.scriptExecutor != null) {
			this.scriptExecutor.end();
		}
	}

	@SimplePropertyAttribute
	@KSMethod
	public LocaleString getWidth() {
		return width;
	}

	public void setWidth(LocaleString width) {
		this.width = width;
	}

	@SimplePropertyAttribute
	@KSMethod
	public LocaleString getHeight() {
		return height;
	}

	public void setHeight(LocaleString height) {
		this.height = height;
	}

	@SimplePropertyAttribute
	@KSMethod
	public String getModelType() {
		return modelType;
	}

	public void setModelType(String modelType) {
		this.modelType = modelType;
	}

	/**
	 * The field initializer and DefaultValueAttribute both give true and should change together.
	 */
	@SimplePropertyAttribute(name = "ShowTitle")
	@DefaultValueAttribute("true")
	@KSMethod
	public boolean isShowTitle() {
		return showTitle;
	}

	public void setShowTitle(boolean showTitle) {
		this.showTitle = showTitle;
	}

	@SimplePropertyAttribute (name = "AllowDoubleClick")
	public boolean isAllowDoubleClick() {
		return allowDoubleClick;
	}

	public void setAllowDoubleClick(boolean allowDoubleClick) {
		this.allowDoubleClick = allowDoubleClick;
	}

	/**
	 * Unlike the surrounding getters, this one carries no property attribute.
	 */
	public Map<String, Object> getMenu() {
		return menu;
	}

	public void setMenu(Map<String, Object> menu) {
		this.menu = menu;
	}

	@SimplePropertyAttribute
	public String getListOpenLayoutBill() {
		return listOpenLayoutBill;
	}

	public void setListOpenLayoutBill(String listOpenLayoutBill) {
		this.listOpenLayoutBill = listOpenLayoutBill;
	}

	@SimplePropertyAttribute(name = "CustomForm")
	public boolean isCustomForm() {
		return customForm;
	}

	public void setCustomForm(boolean customForm) {
		this.customForm = customForm;
	}

	@SimplePropertyAttribute(name = "ShowWidget")
	@KSMethod
	public boolean isShowWidget() {
		return is_ShowWidget;
	}

	public void setShowWidget(boolean showWidget) {
		this.is_ShowWidget = showWidget;
	}

	@SimplePropertyAttribute(name = "HasBinderMap")
	public boolean isHasBinderMap() {
		return hasBinderMap;
	}

	public void setHasBinderMap(boolean hasBinderMap) {
		this.hasBinderMap = hasBinderMap;
	}

	@SimplePropertyAttribute(name = "RuleCount")
	public int getRuleCount() {
		return ruleCount;
	}

	public void setRuleCount(int value) {
		ruleCount = value;
	}

	/**
	 * 表单配置中，布局类型：
	 * 是否为标签页
	 */
	@SimplePropertyAttribute(name = "TabLayout")
	public boolean isTabLayout(){
		return this.tabLayout;
	}

	public void setTabLayout(boolean tabLayout){
		this.tabLayout = tabLayout;
	}

	/**
	 * The field initializer matches this default value, so both must change together; the same
	 * holds for getF7ListFormId.
	 */
	@SimplePropertyAttribute
	@DefaultValueAttribute(value = "bos_list")
	public String getListFormId() {
		return listFormId;
	}

	public void setListFormId(String listFormId) {
		this.listFormId = listFormId;
	}

	@SimplePropertyAttribute
	@DefaultValueAttribute(value = "bos_listf7")
	public String getF7ListFormId(){
		return this.f7ListFormId;
	}

	public void setF7ListFormId(String f7listFormId){
		this.f7ListFormId = f7listFormId;
	}

	@SimplePropertyAttribute(name = "QingView")
	public boolean isQingView() {
		return is_QingView;
	}

	public void setQingView(boolean qingView) {
		this.is_QingView = qingView;
	}

	@SimplePropertyAttribute
	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	@SimplePropertyAttribute
    public String getBizAppNumber() {
        return bizAppNumber;
    }

    public void setBizAppNumber(String bizAppNumber) {
        this.bizAppNumber = bizAppNumber;
    }



	@SimplePropertyAttribute
	public String getListUserOption() {
		return listUserOption;
	}

	public void setListUserOption(String listUserOption) {
		this.listUserOption = listUserOption;
	}

	@SimplePropertyAttribute
	public String getUserGuide() {
		return userGuide;
	}
	public void setUserGuide(String userGuide) {
        this.userGuide = userGuide;
    }
	
	/**
	 * The only complex property in this class; the plugin and variable lists use collection
	 * attributes instead.
	 */
	@ComplexPropertyAttribute
	public FormRoot getFormRoot() {
		return formRoot;
	}

	public void setFormRoot(FormRoot formRoot) {
		this.formRoot = formRoot;
	}

	@SimplePropertyAttribute
	public int getHDFieldCount() {
		return this.hdFieldCount;
	}

	public void setHDFieldCount(int hdFieldCount) {
		this.hdFieldCount = hdFieldCount;
	}

	@SimplePropertyAttribute
	public String getFieldHashCode() {
		return fieldHashCode;
	}

	public void setFieldHashCode(String fieldHashCode) {
		this.fieldHashCode = fieldHashCode;
	}
}
