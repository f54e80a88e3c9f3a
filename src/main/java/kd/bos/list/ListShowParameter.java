/*
 * Holds the parameters for opening a list form and turns them into the configuration sent to the
 * client. Getters marked as simple, complex or collection properties describe the serialized
 * state, and callers or scripts use the setters to adjust filtering, organization isolation,
 * selection and paging before the form is shown. When the form is built, getFormConfigFromMeta
 * resolves the list form and merges the bill's list configuration into it. createClientConfig then
 * runs getClientConfig and setClientCfg and appends control entries under metas.items. billFormId
 * drives almost every step: the list config, the toolbar, the setting key and the service app id
 * all come from it.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.data.ParameterHelper;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.entity.param.AppParam;
import kd.bos.entity.plugin.Plugin;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.QingCachedFilterParameter;
import kd.bos.form.QingCachedFormParameter;
import kd.bos.form.QingCachedListFormParameter;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;
import kd.bos.form.dynplugin.FormDynamicProxyPluginFactory;
import kd.bos.form.dynplugin.KingScriptFormDynamicProxyPlugin;
import kd.bos.form.dynplugin.KingScriptFormDynamicProxyPluginFactory;
import kd.bos.lang.Lang;
import kd.bos.list.query.QueryFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.param.ParameterReader;
import kd.bos.product.GalaxyExtPointProvider;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.operation.trash.DataTrashViewService;
import kd.bos.tree.TreeFilterParameter;
import kd.bos.util.CollectionUtils;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * mvc的列表打开参数
 */
@KSObject
@SdkPublic
public class ListShowParameter extends FormShowParameter {
	/**
	 * Records failures that setClientCfg and createToolBar catch and swallow, so the page still
	 * opens when those lookups fail.
	 */
	private static final Log logger = LogFactory.getLog(ListShowParameter.class);
	private static final long serialVersionUID = 1L;
	/**
	 * Keys of the client configuration map, plus the resource project name passed to every
	 * ResManager call; createClientConfig reads the caption and writes metas.items with them.
	 */
	private static final String CAPTION = "caption";
	private static final String BOS_FORM_METADATA = "bos-form-metadata";
	private static final String ITEMS = "items";
	private static final String METAS = "metas";
	// 普通listform打开参数
	private ListFilterParameter listFilterParameter;
	private TreeFilterParameter treeFilterParameter;
	// 快速过滤方案ID
	private String filterSchemeId;
	// 搜索关键字
	private String searchKeyword;

	// 前台传入的用户选择的业务组织
	private long useOrgId;
	/**
	 * Starts as an empty list, so getUseOrgIds returns an empty list rather than null until a
	 * setter replaces it.
	 */
	private List<Long> useOrgIds = new ArrayList<>(10);
	// 前台传入的用户选择的业务组织(列表form上来的)
	private String mutilListUseOrgId;
	// 列表隔离组织
	private String isolationOrgFieldKey;
	// 是否显示过滤面板
	private boolean showFilter;
	// 是否需要隔离组织
	private boolean isolationOrg;
	// 是否显示快速过滤
	private boolean showQuickFilter;
	// 如果是F7 引用，则有selectentity
	private String filterObjectId;
	private List<SqlParameter> sqlParams;
	// 是否显示已使用 用于下拉查看带选择数据包
	private boolean showUsed;
	// 是否显示已审核数据 用于下拉查看带选择数据包
	private boolean showApproved;

	// 表单停靠
	private boolean lookUp;
	// 是否支持多选
	protected boolean multiSelect;
	// 是否必录
	private boolean mustInput;
	/**
	 * Starts empty; setSelectedRows clears and refills it, so a new selection replaces the old one
	 * instead of adding to it.
	 */
	ListSelectedRowCollection listSelectedRowCollection = new ListSelectedRowCollection();

	/**
	 * Control ids written as "id" values in metas.items: the main list entry, the filter container
	 * in lookup mode, the toolbar map, and the hidden selected-rows list in single-select mode.
	 */
	public final static String BILLLISTID = "billlistap";
	public final static String FILTERCONTAINERID = "filtercontainerap";
	public final static String TOOLBARID = "toolbarap";
	public final static String F7SELECTEDLISTID = "f7selectedlistap";

	private ListUserOption listUserOption;
	private Long billTypeId;
	
	private String linkQueryDescription;
	/**
	 * Created up front so addLinkQueryPkId can append without a null check;
	 * setLinkQueryPkIdCollection can still replace it with any value.
	 */
	private LinkQueryPkIdCollection linkQueryPkIdCollection = new LinkQueryPkIdCollection();

	//添加默认选中行条件
	private SelectedRowCondition selectedRowCondition;
	//F7字段过滤表示，专用于F7界面打开后直接点击，标识，判断是否是列表界面加载完数据后，进行查询
	private boolean isF7ClickByFilter = false;
	//插件格式作用
	private int f7Style=0;
	
	/**
	 * Defaults to true, matching the DefaultValueAttribute on isLoadData, so a new object and a
	 * deserialized default agree.
	 */
	private boolean loadData = true;

	private boolean sqlQuery = false;

	/**
	 * Starts as an empty string, not null.
	 */
	private String archiveKey = "";

	private boolean showFrequent = false;

	@SimplePropertyAttribute
	public String getArchiveKey() {
		return archiveKey;
	}

	public void setArchiveKey(String archiveKey) {
		this.archiveKey = archiveKey;
	}

	@SimplePropertyAttribute(name = "LoadData")
	@DefaultValueAttribute("true")
	public boolean isLoadData() {
		return loadData;
	}

	public void setLoadData(boolean isLoadData) {
		this.loadData = isLoadData;
	}

	@SimplePropertyAttribute(name="SqlQuery")
	public boolean isSqlQuery() {
		return sqlQuery;
	}

	public void setSqlQuery(boolean isSqlQuery) {
		this.sqlQuery = isSqlQuery;
	}
	
	/**
	 * When false, createClientConfig adds an "isshowdisabled" entry to metas.items.
	 */
	@SdkInternal
	@SimplePropertyAttribute(name="isF7ClickByFilter")
	public boolean isF7ClickByFilter() {
		return isF7ClickByFilter;
	}

	@SdkInternal
	public void setF7ClickByFilter(boolean isF7ClickByFilter) {
		this.isF7ClickByFilter = isF7ClickByFilter;
	}

	/**
	 * When false, createClientConfig adds a "userfavorite_flex" entry to metas.items.
	 */
	@SdkInternal
	@SimplePropertyAttribute(name="ShowFrequent")
	public boolean isShowFrequent() {
		return showFrequent;
	}

	@SdkInternal
	public void setShowFrequent(boolean isShowFrequent) {
		this.showFrequent = isShowFrequent;
	}

	@KSMethod
	@SimplePropertyAttribute(name="F7Style")
	@SdkInternal
	public int getF7Style() {
		return f7Style;
	}

	@KSMethod
	@SdkInternal
	public void setF7Style(int f7Style) {
		this.f7Style = f7Style;
	}
	
	@Override
	public String getServiceAppId() {
		// An explicit "ServiceAppId" custom parameter wins. Otherwise the app id of the bill
		// form's config is used, or "bos" if that config has no app id. With no billFormId, the
		// parent's answer is returned without conversion. The cached and derived paths both pass
		// through convertBOSAppId.
		String serviceAppId = (String) getCustomParam("ServiceAppId");
		if (StringUtils.isBlank(serviceAppId)) {
			String formId = billFormId;
			if (StringUtils.isBlank(formId)) {
				return super.getServiceAppId();
			} 
			else {
				// Assumes the bill form has a config; a null result here would throw on getAppId.
				FormConfig cfg = FormMetadataCache.getFormConfig(formId);
				serviceAppId = cfg.getAppId();
				serviceAppId = (serviceAppId == null) ? "bos" : serviceAppId;
				// The derived id is cached only when the custom-param map is a HashMap
				// (LinkedHashMap qualifies as a subclass). For any other Map type the lookup
				// repeats on every call.
				if(getCustomParams() instanceof HashMap){
					getCustomParams().put("ServiceAppId", serviceAppId);
				}
			}
		}
		return convertBOSAppId(serviceAppId);	
	}

	@KSMethod
	public void setSelectedRow(Object pkId) {
		// A null id produces an empty selection, because setSelectedRows skips nulls after
		// clearing.
		setSelectedRows(new Object[] { pkId });
	}

	@KSMethod
	public void setSelectedRows(Object[] pkIds) {
		// Clearing first means each call replaces the whole selection. Null ids are dropped,
		// duplicates are kept, and each row is built with false as its second constructor
		// argument.
		this.listSelectedRowCollection.clear();
		for (Object pkId : pkIds) {
			if (pkId != null) {
				ListSelectedRow listSelectedRow = new ListSelectedRow(pkId, false);
				this.listSelectedRowCollection.add(listSelectedRow);
			}
		}
	}

	@SimplePropertyAttribute
	public String getLinkQueryDescription() {
		return linkQueryDescription;
	}

	public void setLinkQueryDescription(String linkQueryDescription) {
		this.linkQueryDescription = linkQueryDescription;
	}

	@SdkInternal
	@ComplexPropertyAttribute
	public SelectedRowCondition getSelectedRowCondition() {
		return selectedRowCondition;
	}

	@SdkInternal
	public void setSelectedRowCondition(SelectedRowCondition selectedRowCondition) {
		this.selectedRowCondition = selectedRowCondition;
	}
	
	@SdkInternal
	@CollectionPropertyAttribute(collectionItemPropertyType = ListSelectedRow.class)
	public ListSelectedRowCollection getListSelectedRowCollection() {
		return listSelectedRowCollection;
	}
	
	@SdkInternal
	public void setListSelectedRowCollection(ListSelectedRowCollection listSelectedRowCollection) {
		this.listSelectedRowCollection = listSelectedRowCollection;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = LinkQueryPkIdCollection.class)
	public LinkQueryPkIdCollection getLinkQueryPkIdCollection() {
		return this.linkQueryPkIdCollection;
	}

	public void setLinkQueryPkIdCollection(LinkQueryPkIdCollection linkQueryPkIdCollection) {
		this.linkQueryPkIdCollection = linkQueryPkIdCollection;
	}

	/**
	 * Appends one id per call with no duplicate check; the range overload below adds a start/end
	 * pair as a single entry.
	 */
	public void addLinkQueryPkId(Object pkId) {
		this.linkQueryPkIdCollection.add(new LinkQueryPkId(pkId));
	}
	
	@SdkInternal
	public void addLinkQueryPkId(Long startLongPkId,Long endLongPkId) {
		this.linkQueryPkIdCollection.add(new LinkQueryPkId(startLongPkId,endLongPkId));
	}
	
	/**
	 * Defaults are isolation on, quick filter on, multi-select on, filter panel off, and lookup
	 * off. mutilListUseOrgId and filterObjectId start as "" rather than null. treeFilterParameter
	 * stays null until its getter creates it.
	 */
	public ListShowParameter() {
		listFilterParameter = new ListFilterParameter();
		showFilter = false;
		isolationOrg = true;
		showQuickFilter = true;
		mutilListUseOrgId = "";
		filterObjectId = "";
		sqlParams = new ArrayList<SqlParameter>();
		showUsed = false;
		showApproved = false;
		lookUp = false;
		multiSelect = true;
	}

	@SimplePropertyAttribute
	public String getSelectedEntity() {
		// Both selected-entity accessors delegate to listFilterParameter. If that is null, the
		// getter returns null and the setter silently does nothing.
		if (this.getListFilterParameter() == null) {
			return null;
		}
		return this.getListFilterParameter().getSelectEntity();
	}

	public void setSelectedEntity(String selectEntity) {
		if (this.getListFilterParameter() == null) {
			return;
		}
		this.getListFilterParameter().setSelectEntity(selectEntity);
	}

	@KSMethod
 	@ComplexPropertyAttribute
	public TreeFilterParameter getTreeFilterParameter() {
		// Created lazily on first read, so this getter never returns null; the setter ignores
		// null, so the value cannot be cleared back.
		if(treeFilterParameter==null){
			treeFilterParameter=new TreeFilterParameter();
		}
		return treeFilterParameter;
	}

	public void setTreeFilterParameter(TreeFilterParameter treeFilterParameter) {
		if(treeFilterParameter ==null) return;
		this.treeFilterParameter = treeFilterParameter;
	}
	
	@KSMethod
	@ComplexPropertyAttribute
	public ListFilterParameter getListFilterParameter() {
		return listFilterParameter;
	}

	@KSMethod
	public void setListFilterParameter(ListFilterParameter listFilterParameter) {
		// Accepts null. After that, getSelectedEntity returns null, setSelectedEntity is ignored,
		// and createQingCachedFormParameter skips the filter copy.
		this.listFilterParameter = listFilterParameter;
	}

	@KSMethod
	@SimplePropertyAttribute
	public String getFilterSchemeId() {
		return filterSchemeId;
	}

	@KSMethod
	public void setFilterSchemeId(String filterSchemeId) {
		this.filterSchemeId = filterSchemeId;
	}

	@KSMethod
	@SimplePropertyAttribute
	public String getSearchKeyword() {
		return searchKeyword;
	}

	@KSMethod
	public void setSearchKeyword(String searchKeyword) {
		this.searchKeyword = searchKeyword;
	}

	@KSMethod
	@SimplePropertyAttribute
	public long getUseOrgId() {
		return useOrgId;
	}

	@KSMethod
	public void setUseOrgId(long useOrgId) {
		this.useOrgId = useOrgId;
	}

	@KSMethod
	@SimplePropertyAttribute
	@Deprecated
	@SdkInternal
	public String getMutilListUseOrgId() {
		return mutilListUseOrgId;
	}

	@KSMethod
	@Deprecated
	@SdkInternal
	public void setMutilListUseOrgId(String mutilListUseOrgId) {
		this.mutilListUseOrgId = mutilListUseOrgId;
	}

	@KSMethod
	@SimplePropertyAttribute
	public String getIsolationOrgFieldKey() {
		return isolationOrgFieldKey;
	}

	@KSMethod
	public void setIsolationOrgFieldKey(String isolationOrgFieldKey) {
		this.isolationOrgFieldKey = isolationOrgFieldKey;
	}

	@KSMethod
	@SimplePropertyAttribute(name = "ShowFilter")
	public boolean isShowFilter() {
		return showFilter;
	}

	@KSMethod
	public void setShowFilter(boolean showFilter) {
		this.showFilter = showFilter;
	}

	@KSMethod
	@SimplePropertyAttribute(name = "IsolationOrg")
	@DefaultValueAttribute("true")
	public boolean isIsolationOrg() {
		return isolationOrg;
	}

	@KSMethod
	public void setIsolationOrg(boolean isolationOrg) {
		this.isolationOrg = isolationOrg;
	}

	@KSMethod
	@SimplePropertyAttribute(name = "ShowQuickFilter")
	public boolean isShowQuickFilter() {
		return showQuickFilter;
	}

	@KSMethod
	public void setShowQuickFilter(boolean showQuickFilter) {
		this.showQuickFilter = showQuickFilter;
	}

	@SdkInternal
	@SimplePropertyAttribute
	@Deprecated
	public String getFilterObjectId() {
		return filterObjectId;
	}

	@SdkInternal
	@Deprecated
	public void setFilterObjectId(String filterObjectId) {
		this.filterObjectId = filterObjectId;
	}

	@SdkInternal
	@CollectionPropertyAttribute(collectionItemPropertyType = SqlParameter.class)
	public List<SqlParameter> getSqlParams() {
		return sqlParams;
	}

	@SdkInternal
	public void setSqlParams(List<SqlParameter> sqlParams) {
		this.sqlParams = sqlParams;
	}

	@SimplePropertyAttribute(name = "ShowUsed")
	@KSMethod
	public boolean isShowUsed() {
		return showUsed;
	}

	public void setShowUsed(boolean showUsed) {
		this.showUsed = showUsed;
	}

	@SimplePropertyAttribute(name = "ShowApproved")
	@KSMethod
	public boolean isShowApproved() {
		return showApproved;
	}

	public void setShowApproved(boolean showApproved) {
		this.showApproved = showApproved;
	}

	/**
	 * 是否是表单停靠
	 * @return
	 */
	@SimplePropertyAttribute(name ="LookUp")
	@KSMethod
	public boolean isLookUp() {
		return lookUp;
	}

	/**
	 * 是否是表单停靠
	 *
	 * @param lookUp
	 */
	@KSMethod
	public void setLookUp(boolean lookUp) {
		this.lookUp = lookUp;
	}
	
	/**
	 * Stored as the PageMode enum but exposed as an int; setClientCfg overwrites it with 2
	 * whenever the list is in lookup mode.
	 */
	private PageMode pageMode = PageMode.Default;
	
	@SimplePropertyAttribute
	@KSMethod
	public int getPageMode() {
		return pageMode.getPageMode();
	}
	
	/**
	 * Converts the int through PageMode.valueOf; the handling of values PageMode does not know is
	 * decided there.
	 */
	public void setPageMode(int pageMode) {
		this.pageMode = PageMode.valueOf(pageMode);
	}

	@Override
	protected String getViewClass() {
		// Names the client-side view class as a string, so renaming that class would not be caught
		// at compile time.
		return "kd.bos.mvc.list.ListView";
	}

	@KSMethod
	@SimplePropertyAttribute
	public String getBillFormId() {
		return billFormId;
	}

	@KSMethod
	public void setBillFormId(String billEntityId) {
		this.billFormId = billEntityId;
	}

	/**
	 * 动态表单是所有的模型都有一个相同的动态表单，所以区分不了是哪个表单，这里加上基础表单，标识是哪个列表的动态表单
	 */
	@Override
	public String getIdentifyFormId() {
		// For example, form id "bos_list" with bill form "demo_bill" gives "bos_list-demo_bill"; a
		// null billFormId gives "bos_list-null".
		return getFormId() + "-" + billFormId;
	}

	protected String billFormId;

	@SdkInternal
	protected void queryListUserOption(FormConfig listConfig) {
		// Parses the current user id as a long, which throws NumberFormatException if it is not
		// numeric. The options stored for that user and this bill are combined with the list
		// config's option and replace listUserOption.
		Map<String, Object> listUserOptions = ParameterHelper.getListOptions(
				Long.parseLong(RequestContext.get().getUserId()), getBillFormId(), listConfig.getListUserOption(), null);
		listUserOption = new ListUserOption(listUserOptions);
	}

	@Override
	protected void getFormConfigFromMeta() {
		// With a list config for the bill, the form id defaults to that config's list form and the
		// user options are loaded. Without one, a blank form id falls back to the generic
		// "bos_list" form.
		FormConfig listConfig = null;
		if (!StringUtils.isBlank(this.billFormId))
			listConfig = FormMetadataCache.getListFormConfig(this.billFormId);
		if (listConfig != null) {
			if (StringUtils.isBlank(this.getFormId()))
				this.setFormId(listConfig.getListFormId());
			// 组合列表用户选项（系统全局 全局项包括（基础资料 单据）；单据用户  以及 当前列表用户）
			queryListUserOption(listConfig);
		}
		else if(StringUtils.isBlank(this.getFormId())){
		    //listConfig为空,使用基础通用列表
		    this.setFormId("bos_list");
        }

		if (listConfig != null) {
			// The resolved form config is extended with the bill's list settings. Plugins and JS
			// plugins are appended after any already present, so their order follows the form's
			// own plugins. The caption is copied onto this parameter only when the caller has not
			// set one.
			FormConfig config = FormMetadataCache.getFormConfig(this.getFormId());
			// 获取了表单id,只是一个空间,所有插件都是list定义注册的
			config.getPlugins().addAll(listConfig.getPlugins());
			config.getJsPlugins().addAll(listConfig.getJsPlugins());
			config.setCaption(listConfig.getCaption());
			config.setListUserOption(listConfig.getListUserOption());
			config.setListFormId(listConfig.getListFormId());
			config.setF7ListFormId(listConfig.getF7ListFormId());
			config.setShowTitle(listConfig.isShowTitle());
			config.setShowType(listConfig.getShowType());
			config.setQingView(listConfig.isQingView());
			if (StringUtils.isBlank(this.getCaption())) {
				this.setCaption(listConfig.getCaption().toString());
			}
			// 设置是否允许双击
			config.setAllowDoubleClick(listConfig.isAllowDoubleClick());
			this.setFormConfig(config);
		} else {
			// With no list config, the parent resolves the form config. When billFormId is
			// non-null, the caption is then replaced by the entity type's display name.
			super.getFormConfigFromMeta();
			// 标题取实体的显示名称
			if (getBillFormId() != null) {
				String entityId = FormMetadataCache.getFormConfig(getBillFormId()).getEntityTypeId();
				getFormConfig().setCaption(EntityMetadataCache.getDataEntityType(entityId).getDisplayName());
			}
		}
	}

	@SuppressWarnings({ "hiding", "unchecked" })
	<T> List<T> getListControls(Class<T> classT, FormRoot formRoot) {
		// Walks the form tree depth first. A control of the requested type is collected and its
		// children are not searched. A non-matching container is searched through getControls, so
		// results come in document order.
		List<T> controlLists = new ArrayList<T>();
		for (Control control : formRoot.getItems()) {
			if (classT.isInstance(control)) {
				controlLists.add((T) control);
			} else if (control instanceof Container) {
				getControls(classT, controlLists, (Container) control);
			}
		}
		return controlLists;
	}
	
	@SuppressWarnings("unchecked")
	<T> void getControls(Class<T> classT, List<T> controlLists, Container container) {
		for (Control control : container.getItems()) {
			if (classT.isInstance(control)) {
				controlLists.add((T) control);
			} else if (control instanceof Container) {
				getControls(classT, controlLists, (Container) control);
			}
		}
	}

	/**
	 * Loads cached system parameters for the current organization using a fixed app id and view
	 * type; the account book id is whatever a fresh AppParam holds.
	 */
	private static Map<String, Object> getSystemParam() {
		AppParam param = new AppParam();
		param.setAppId("83bfebc800003dac");
		param.setOrgId(RequestContext.get().getOrgId());
		param.setViewType("15");
		Map<String, Object> map = ParameterReader.loadSystemParameterFromCache(null, param.getAppId(),
				param.getViewType(), param.getOrgId(), param.getActBookId());
		return map;
	}

	protected Map<String, Object> getClientConfig(Map<String, Object> setting) {
		// Adds billFormId to the parent's client config. setClientCfg then writes its lookup and
		// paging keys into the same map in place, so its return value is not needed here.
		Map<String, Object> clientCfg = super.createClientConfig(setting);
		clientCfg.put("billFormId", this.getBillFormId());
		setClientCfg(clientCfg);
		return clientCfg;
	}

	@SdkInternal
	protected Map<String, Object> setClientCfg(Map<String, Object> clientCfg){
		// Lookup mode sends edit status and "isf7", and forces page mode 2 so the check below
		// always emits it. "f7sdc" is sent only when the bill parameter "enablecount" exists, and
		// it is true only when that value's text is exactly "true". Any failure while loading the
		// config or the parameter is logged and skipped, so "f7sdc" is simply left out.
		if(isLookUp()){
			clientCfg.put("status", OperationStatus.EDIT.getValue());
			clientCfg.put("isf7", isLookUp());
			setPageMode(PageMode.LookUp.getPageMode());
			try {
				FormConfig formConfig = FormMetadataCache.getFormConfig(billFormId);
				Map<String, Object> map = ParameterReader.loadBillParameterObjectFromCache(formConfig.getEntityTypeId());
				Object enablecount = map.get("enablecount");
				if (enablecount != null) {
					clientCfg.put("f7sdc", String.valueOf(enablecount).equals("true"));
				}
			} catch (Exception e) {
				logger.error(e);
			}
		}
		// The default page mode (1) is never written; every other mode is sent as its int value.
		if (pageMode != null && pageMode.getPageMode() != PageMode.Default.getPageMode()) {
			clientCfg.put("pageMode", pageMode.getPageMode());
		}
		return clientCfg;
	}

	@Override
	public Map<String, Object> createClientConfig(Map<String, Object> setting) {
		// In zh_CN, a non-blank caption that ends with none of the list, view or query suffixes
		// gets the "%s列表" format. For example, "销售订单" becomes "销售订单列表", while "销售订单查询" is left
		// unchanged. The second check, which runs in every locale, replaces a caption whose first
		// matching suffix is the list suffix with a single-string LocaleString built from the
		// current locale's text.
		Map<String, Object> clientCfg = getClientConfig(setting);
		LocaleString caption = (LocaleString) clientCfg.get(CAPTION);
		String locale = Lang.get().toString();
		String captionName = caption == null ? "" : toSafeString(caption.getItem(locale));
		String listExt = ResManager.loadKDString("列表", "ListShowParameter_0", BOS_FORM_METADATA, new Object[0]);
		String viewExt = ResManager.loadKDString("视图", "ListShowParameter_1", BOS_FORM_METADATA, new Object[0]);
		String queryExt = ResManager.loadKDString("查询", "ListShowParameter_2", BOS_FORM_METADATA, new Object[0]);
		if ("zh_CN".equals(locale) && StringUtils.isNotBlank(captionName)
				&& endsWithOne(captionName, listExt, viewExt, queryExt) == -1) {
			String newCaption = String.format(ResManager.loadKDString("%s列表", "ListShowParameter_3", BOS_FORM_METADATA, new Object[0]), captionName);
			clientCfg.put(CAPTION, new LocaleString(newCaption));
		}
		if (StringUtils.isNotBlank(captionName) && endsWithOne(captionName, listExt, viewExt) == 0) {
			clientCfg.put(CAPTION, new LocaleString(captionName));
		}

		// Reuses any metas map and items list already in the config, so the entries below are
		// appended after those the parent produced.
		Map<String, Object> metas = (Map<String, Object>) clientCfg.get(METAS);
		if (metas == null) {
			metas = new HashMap<String, Object>();
			clientCfg.put(METAS, metas);
		}

		List<Map<String, Object>> list = null;
		if (metas.get(ITEMS) == null) {
			list = new ArrayList<Map<String, Object>>();
		} else {
			list = (List<Map<String, Object>>) metas.get(ITEMS);
		}
		
		// 增加一个隐藏的f7selectedlist控件，用于前台接受服务端传過來的选中数据
		if(!isMultiSelect()){
			Map<String, Object> ctl = new HashMap<String, Object>();
			ctl.put("id", F7SELECTEDLISTID);
			ctl.put("vi", 7);
			list.add(ctl);
		}
		if(!isF7ClickByFilter()){
			Map<String, Object> ctl = new HashMap<String, Object>();
			ctl.put("id", "isshowdisabled");
			ctl.put("vi", 7);
			list.add(ctl);
		}

		if(!isShowFrequent()){
			Map<String, Object> ctl = new HashMap<String, Object>();
			ctl.put("id", "userfavorite_flex");
			ctl.put("vi", 7);
			list.add(ctl);
		}
		
		// "ismul" mirrors isMultiSelect. The "queryType" flag comes from QueryFactory, not from
		// this parameter's own sqlQuery property.
		Map<String, Object> billListMap = new HashMap<String, Object>();
		billListMap.put("id", BILLLISTID);
		if (!isMultiSelect()) {
			billListMap.put("ismul", false);
		} else {
			billListMap.put("ismul", true);
		}
		
		if (QueryFactory.isSqlQuery()) {
			billListMap.put("queryType", "SqlQuery");
		}

		// Any custom value whose text parses as true counts, case-insensitively, so both
		// Boolean.TRUE and "TRUE" turn on defaultFocus; anything else leaves the key out.
		Object defaultFocus = getCustomParams().get("defaultFocus");
		if (defaultFocus != null && Boolean.parseBoolean(defaultFocus.toString())){
			billListMap.put("defaultFocus", true);
		}

		list.add(billListMap);
		
		// The toolbar entry, when there is one, is placed after the bill list entry in items.
		addShowListToolbar(list);

		// Lookup mode marks the filter container with "islk", and passes the "downKeyFocus" custom
		// parameter through unchanged when present.
		if (isLookUp()) {
			Map<String, Object> ctl = new HashMap<String, Object>();
			ctl.put("id", FILTERCONTAINERID);
			ctl.put("islk", true);
			//添加下键获取焦点
			Object downKeyFocus = getCustomParams().get("downKeyFocus");
			if (downKeyFocus != null){
				ctl.put("downKeyFocus", downKeyFocus);
			}
			list.add(ctl);
		}

		// The final config is passed to formShowParameterBuilder.createListClientConfig through
		// callBuilderFunc, with clientCfg itself as the alternative supplier.
		metas.put(ITEMS, list);
		clientCfg.put(METAS, metas);

		return callBuilderFunc(() -> formShowParameterBuilder.createListClientConfig(clientCfg), () -> clientCfg);
	}

	private String toSafeString(Object value) {
		return value == null ? "" : value.toString();
	}

	/**
	 * Returns the index of the first non-null suffix that src ends with, or -1 if none match. For
	 * example, "订单列表" against (列表, 视图) gives 0. Argument order matters when suffixes overlap.
	 */
	private int endsWithOne(String src, String... dest) {
		for (int i = 0; i < dest.length; i++) {
			String m = dest[i];
			if (null == m) {
				continue;
			}
			if (src.endsWith(m)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 增加列表的工具栏
	 * 
	 * @param list
	 */
	@SdkInternal
	protected void addListToolbar(List<Map<String, Object>> list) {
		// Adds no toolbar when billFormId is blank; subclasses can override this to supply their
		// own toolbar entry.
		if (StringUtils.isNotBlank(this.billFormId)) {
			Map<String, Object> toolbar = createToolBar(this.billFormId);
			list.add(toolbar);
		}
	}

	private Map<String, Object> createToolBar(String entityId) {
		// Only a toolbar with at least one item gets the TOOLBARID id, the import/export title
		// replacement and the trash item. An empty toolbar is returned as loaded. A failure while
		// filling the trash item is logged, and the toolbar is still returned.
		Map<String, Object> toolBar = FormMetadataCache.getListToolBar(entityId);
		List<Object> items = (List<Object>) toolBar.get(ITEMS);
		if (items != null && !items.isEmpty()) {
			toolBar.put("id", TOOLBARID);
			fillImportExportWhite(items);
			try {
				DataTrashViewService.create().fillViewTrashItemBar(items, entityId);
			} catch (Exception e) {
				logger.error(e);
			}
		}
		return toolBar;
	}

	private void fillImportExportWhite(List<Object> items) {
	    // 用白名单中的多语言标题替换"更多"下拉中的引入引出菜单标题
        Map<String, Object> moreItem = null;
        // Finds the first LinkedHashMap item whose id is "baritemap" and whose type is "baritem";
        // items of other map types are never considered.
        for (Object item : items) {
            if (!(item instanceof LinkedHashMap)) {
                continue;
            }
            LinkedHashMap itemMap = (LinkedHashMap) item;
            Object id = itemMap.get("id");
            Object type = itemMap.get("type");
            if ("baritemap".equals(id) && "baritem".equals(type)) {
                moreItem = itemMap;
                break;
            }
        }
        if (moreItem != null) {
            List<Map<String, Object>> dropDownItems = (List<Map<String, Object>>) moreItem.get("items");
            if (CollectionUtils.isNotEmpty(dropDownItems)) {
                Map<String, Object> importExportWhite = getImportExportWhite();
                // Each dropdown item is looked up by operationKey, "$" and its zh_CN title. For
                // example, "importdata$引入数据" is swapped for the full locale map of the "导入数据"
                // wording. Items with no title or no whitelist match are left as they are.
                for (Map<String, Object> dropDownItem : dropDownItems) {
                    String operationKey = (String) dropDownItem.get("operationKey");
                    Map<String, String> titleMap = (Map<String, String>) dropDownItem.get("title");
                    if (titleMap != null) {
                        String zhTitle = titleMap.get("zh_CN");
                        String whiteKey = operationKey + "$" + zhTitle;
                        if (importExportWhite.containsKey(whiteKey)) {
                            dropDownItem.put("title", importExportWhite.get(whiteKey));
                        }
                    }
                }
            }
        }
	}

    /**
     * 组装白名单规则，全部以operationKey$zh值作为key
     * @return
     */
	private Map<String, Object> getImportExportWhite() {
	    // Rebuilt on every call. Each key is an operation key joined with "$" to the zh_CN text of
	    // the older wording, and each value is the locale map of the replacement wording, giving
	    // seven entries.
	    Map<String, Object> importExportWhite = new HashMap<>(8);
	    // 引入数据
        String importDataWhiteKey = String.format("importdata$%s",ResManager.getLocaleString("引入数据", "ListShowParameter_11", BOS_FORM_METADATA).getLocaleValue_zh_CN());
        importExportWhite.put(importDataWhiteKey, converLocaleToMap(ResManager.getLocaleString("导入数据", "ListShowParameter_4", BOS_FORM_METADATA)));
        // 查看引入结果
        String importDetailsWhiteKey = String.format("importdetails$%s", ResManager.getLocaleString("查看引入结果", "ListShowParameter_12", BOS_FORM_METADATA).getLocaleValue_zh_CN());
        importExportWhite.put(importDetailsWhiteKey, converLocaleToMap(ResManager.getLocaleString("查看导入结果", "ListShowParameter_5", BOS_FORM_METADATA)));
        // 引出数据（按引出模板）
        String exportListExptWhiteKey = String.format("exportlist_expt$%s", ResManager.getLocaleString("引出数据（按引出模板）", "ListShowParameter_13", BOS_FORM_METADATA).getLocaleValue_zh_CN());
        importExportWhite.put(exportListExptWhiteKey, converLocaleToMap(ResManager.getLocaleString("导出数据（按导出模板）", "ListShowParameter_6", BOS_FORM_METADATA)));
        // 引出数据（按列表）
        String exportListBySelectFieldsWhiteKey = String.format("exportlistbyselectfields$%s", ResManager.getLocaleString("引出数据（按列表）", "ListShowParameter_14", BOS_FORM_METADATA).getLocaleValue_zh_CN());
        importExportWhite.put(exportListBySelectFieldsWhiteKey, converLocaleToMap(ResManager.getLocaleString("导出数据（按列表）", "ListShowParameter_7", BOS_FORM_METADATA)));
        // 引出数据（按引入模板）
        String exportListWhiteKey = String.format("exportlist$%s", ResManager.getLocaleString("引出数据（按引入模板）", "ListShowParameter_15", BOS_FORM_METADATA).getLocaleValue_zh_CN());
        importExportWhite.put(exportListWhiteKey, converLocaleToMap(ResManager.getLocaleString("导出数据（按导入模板）", "ListShowParameter_8", BOS_FORM_METADATA)));
        // 查看引出结果
        String exportDetailsWhiteKey = String.format("exportdetails$%s", ResManager.getLocaleString("查看引出结果", "ListShowParameter_16", BOS_FORM_METADATA).getLocaleValue_zh_CN());
        importExportWhite.put(exportDetailsWhiteKey, converLocaleToMap(ResManager.getLocaleString("查看导出结果", "ListShowParameter_9", BOS_FORM_METADATA)));
        // 引入引出个性化设置
        String importExportUserSetWhiteKey = String.format("importexport_userset$%s", ResManager.getLocaleString("引入引出个性化设置", "ListShowParameter_17", BOS_FORM_METADATA).getLocaleValue_zh_CN());
        importExportWhite.put(importExportUserSetWhiteKey, converLocaleToMap(ResManager.getLocaleString("导入导出个性化设置", "ListShowParameter_10", BOS_FORM_METADATA)));
        return importExportWhite;
    }

    /**
     * LocaleString转map
     * @param localeString
     * @return
     */
    private Map<String, String> converLocaleToMap(LocaleString localeString) {
	    // Copies the entries into a plain HashMap so the replacement title has the same
	    // Map<String, String> shape as the title it replaces.
	    Map<String, String> localeMap = new HashMap<>(8);
        final Set<Map.Entry<String, String>> localeEntry = localeString.entrySet();
        for (Map.Entry<String, String> entry : localeEntry) {
            localeMap.put(entry.getKey(), entry.getValue());
        }
        return localeMap;
    }
	
	/**
	 * Defaults to true both here and in the constructor. When false, the client config gets the
	 * hidden selected-rows list and "ismul" false.
	 */
	@SimplePropertyAttribute(name = "MultiSelect")
	@DefaultValueAttribute("true")
	@KSMethod
	public boolean isMultiSelect() {
		return multiSelect;
	}

	@KSMethod
	public void setMultiSelect(boolean multiSelect) {
		this.multiSelect = multiSelect;
	}
	
	@SimplePropertyAttribute(name = "MustInput")
	@KSMethod
	public boolean isMustInput() {
		return mustInput;
	}

	@KSMethod
	public void setMustInput(boolean mustInput) {
		this.mustInput = mustInput;
	}

	@Override
	public String getSettingKey() {
		// For example, bill form "demo_bill" gives "demo_bill.ListSetting"; a null billFormId
		// gives "null.ListSetting".
		return this.getBillFormId() + ".ListSetting";
	}

	@ComplexPropertyAttribute
	public ListUserOption getListUserOption() {
		return listUserOption;
	}

	public void setListUserOption(ListUserOption listUserOption) {
		this.listUserOption = listUserOption;
	}

	@Override
	public QingCachedFormParameter createQingCachedFormParameter() {
		// Copies the ids, caption, custom params, filter scheme and isolation flag. Select fields,
		// entity, ordering and filters are copied only when listFilterParameter is non-null.
		QingCachedListFormParameter qingCachedListFormParameter = new QingCachedListFormParameter(getBillFormId(),
				getFormId(), getAppId(), getCaption(), this.getCustomParams());
		qingCachedListFormParameter.setFilterSchemeId(this.getFilterSchemeId());
		qingCachedListFormParameter.setIsolationOrg(this.isIsolationOrg());
		if (this.listFilterParameter != null) {
			qingCachedListFormParameter
					.setQingCachedFilterParameter(new QingCachedFilterParameter(this.listFilterParameter.getSelectFields(),
							this.listFilterParameter.getSelectEntity(), this.listFilterParameter.getOrderBy(),
							this.listFilterParameter.getQFilters()));
		}
		return qingCachedListFormParameter;
	}
	
	

	@SimplePropertyAttribute
	public Long getBillTypeId() {
		return billTypeId;
	}

	public void setBillTypeId(Long billTypeId) {
		this.billTypeId = billTypeId;
	}

	/**
	 * 跨组织使用参数，有值表示用户选择的多组织
	 * @return
	 */
	@SimplePropertyAttribute
	public List<Long> getUseOrgIds() {
		return useOrgIds;
	}

	public void setUseOrgIds(List<Long> useOrgIds) {
		this.useOrgIds = useOrgIds;
	}

	@Override
	@SdkInternal
	public Plugin getDynProxyPlugin(){
		// The last argument is one past the current plugin count, so this proxy is numbered after
		// every registered list plugin; it needs formConfig to be resolved already.
		return FormDynamicProxyPluginFactory.getProxyPlugin("3", "1", formConfig.getPlugins().size() + 1);
	}

	@Override
	protected void registerKingScriptDynamicPlugin(){
		// Wraps the form's plugins together with billFormId in a list-plugin proxy and registers
		// it.
		KingScriptFormDynamicProxyPlugin proxyPlugin = KingScriptFormDynamicProxyPluginFactory
				.create(KingScriptFormDynamicProxyPluginFactory.PluginObject.createListPluginProxy(formConfig.getPlugins(), getBillFormId(), false));
		proxyPlugin.register();
	}

	/**
	 * 增加的显示列表工具
	 * 
	 */
	private void addShowListToolbar(List<Map<String, Object>> list) {
		// Outside lookup mode the toolbar is always added. In lookup mode it is added only if an
		// extension-point implementation exists and approves it for this bill form, and even then
		// it is suppressed when the check-right app is marked as an all-user app. With no
		// implementation, a lookup list gets no toolbar.
		boolean f7showListToolBar = !this.isLookUp();
		if(this.isLookUp()){
			ListShowParameterExt extPlugin = GalaxyExtPointProvider.create().getExtPointImpl(ListShowParameterExt.class);
			if(extPlugin != null){
				f7showListToolBar = extPlugin.f7showListToolBar(getBillFormId());
				if (f7showListToolBar && StringUtils.isNotBlank(getCheckRightAppId())) {
					String checkRightAppId = getCheckRightAppId();
					AppInfo appInfo = AppMetadataCache.getAppInfo(checkRightAppId);
					if (appInfo != null) {
						if (appInfo.isAllUserApp()) {
							f7showListToolBar = false;
						}
					}
				}
			}
		}
		if (f7showListToolBar) {
			addListToolbar(list);
		}

	}

}
