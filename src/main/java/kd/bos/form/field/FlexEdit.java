/*
 * Runs a flex field: a text field whose stored value is a flex record, meaning an id plus a JSON
 * map of dimension values, governed by a base-data field on the same row. Opening the field builds
 * a per-row flex data model from the flex properties that base data enables and sends the
 * generated control metadata to the client. On close it saves the model through FlexService and
 * writes the new id and JSON back. Rows that already have a model are kept as paired comma lists
 * in the page cache, and release() walks those lists. Grid entries can also split the dimensions
 * into columns.
 */
package kd.bos.form.field;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.dataentity.serialization.DataEntitySerializerOption;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.FlexEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.flex.CreateFlexMetaArgs;
import kd.bos.entity.flex.FlexEntireData;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.flex.FlexProperty;
import kd.bos.entity.flex.FlexType;
import kd.bos.entity.nameversion.NameVersionService;
import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.flex.FlexService;
import kd.bos.form.BindingContext;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ControlTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IMobileView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.EntryViewType;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FlexBeforeClosedEvent;
import kd.bos.form.field.events.AfterBindingDataEvent;
import kd.bos.form.field.events.BasedataEditListener;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.FlexControlMetaPreRenderListener;
import kd.bos.form.field.events.ShowFlexEditEvent;
import kd.bos.form.field.events.ShowFlexEditListener;
import kd.bos.form.field.format.FlexValueFormatter;
import kd.bos.form.flex.AbstractFlexBasedataService;
import kd.bos.form.flex.FlexFormMetaUtils;
import kd.bos.form.flex.FlexSplitColsCache;
import kd.bos.form.flex.FlexSplitColumn;
import kd.bos.form.flex.FlexSplitStatus;
import kd.bos.form.flex.IFlexBasedataService;
import kd.bos.form.flex.IFlexEdit;
import kd.bos.form.flex.event.FlexControlMetaEvent;
import kd.bos.form.flex.event.FlexControlMetaPreRenderEvent;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithEntityEntryDistinctable;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.IBaseDataService;
import kd.bos.service.ServiceFactory;
import kd.bos.userconfig.GridConfigDAO;
import kd.bos.util.ExceptionUtils;
import kd.bos.util.JSONUtils;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * Implements ICloseCallBack so that forms opened with a CloseCallBack carrying this control's key,
 * such as the batch-input form, report their result to closedCallBack on this instance.
 */
@KSObject
@SdkPublic
public class FlexEdit extends TextEdit implements IFlexEdit, ICloseCallBack {

	private static Log log = LogFactory.getLog(FlexEdit.class);
	/**
	 * Span type used for every call into listener code (show, binding and meta pre-render
	 * listeners), so that time spent in listeners is traced under its own tag.
	 */
	private static final String SPAN_TYPE_PLUGIN = "plugin";

	/**
	 * 弹性域实体类型id
	 */
	int flexTypeId;
	
    /**
     * 关联的基础资料属性
     */
    private BasedataProp refBaseProp;
	
	/**
	 * Flex data model of the row being worked on. Each build for another row replaces it, and
	 * releaseFlexModel sets it to null. getFlexModel() reuses it only while its entity type is not
	 * MainEntityType.Empty.
	 */
	private IDataModel flexModel;

	/**
	 * Read by getFlexMetaArgs: when true, every flex property id is also passed as a frequent id
	 * when the client metadata is generated.
	 */
	private boolean is_BasedataShowFrequent;

	/**
	 * 开启补录功能
	 */
	private boolean batchInput;

	/**
	 * 需要拆列
	 */
	private boolean isNeedSplit;

	// 表单中分录缓存列分割信息。 为null时，还未尝试拆列。
	private FlexSplitColsCache flexSplitColsCache = null;

	/**
	 * 缓存当前控件的爹（基础资料）对应的弹性域
	 */
	private Map<ParentBDValue, MainEntityType> flexTypes = new HashMap<>();
	
    /**
     * Each listener list is created on its first add and stays null until then, so every loop over
     * one checks for null first.
     */
    protected List<ShowFlexEditListener> showFlexEditListeners;
	protected List<FlexControlMetaPreRenderListener> flexControlMetaPreRenderListeners;
    protected List<BasedataEditListener> baseDataEditListeners; //监听afterBindingData 动态处理grid列
    
	private static final String FLEX_EDIT = "FlexEdit";
	/**
	 * Page-cache key suffixes, appended to this control's key, for two parallel comma lists: the
	 * row indexes and the parent row indexes of flex models already initialised. Position i in
	 * both lists forms one pair, so rows 0 and 3 of a plain entry are stored as "0,3" and "-1,-1".
	 */
	private static final String SUF_INITFLEXMODEL = "__initflexmodel";
	private static final String SUF_INITFLEXMODEL_PARENTROWINDEX = "__initflexmodel__parentrowindex";

	private static final String BOS_FORM_METADATA = "bos-form-metadata";
	private static final String SAVEFLEXDATA = "saveFlexData";
	/**当前弹出的行号key**/
	private static final String CURRENTINDEX = FLEX_EDIT + "_CurrentIndex";
	/**拆列缓存信息key**/
	private static final String SUFFIX_SPLIT_COLS = ".splitCols";
	/**拆列状态**/
	private static final String SUFFIX_SPLIT_STATUS = ".splitStatus";
	
	/**
	 * 缓存当前form的弹性域控件
	 */
	private List<Control> allFlexControls;

	/**
	 * Creates the service named by the flex type's basedata-service setting through
	 * TypesContainer, or a plain AbstractFlexBasedataService when that setting is blank. A new
	 * instance is made on every call. Any failure to load or instantiate the class is logged and
	 * rethrown as a KDBizException that names the flex type and the service.
	 */
	public IFlexBasedataService getFlexBasedataService() {
		FlexType flexType = FlexEntityMetaUtils.getFlexType(getFlexTypeId());
		if (StringUtils.isBlank(flexType.getBasedataService())) {
			return new AbstractFlexBasedataService();
		}

		try {
			Class<?> cls = TypesContainer.getOrRegister(flexType.getBasedataService());
			return (IFlexBasedataService) TypesContainer.createInstance(cls);
		} catch (Exception ex) {
			log.error(ex);
			throw new KDBizException(String.format(
					ResManager.loadKDString("弹性域类型：%1$s，定义的服务：%2$s不存在。", "FlexEdit_4", BOS_FORM_METADATA, new Object[0]),
					flexType.getName(), flexType.getBasedataService()));
		}
	}

    /**
     * showFlexEdit runs these listeners after the flex model is built and before metadata is sent.
     * They share one event, so any one of them can cancel the display.
     */
    @KSMethod
    public void addShowFlexEditListener(ShowFlexEditListener listener)
    {
    	if (showFlexEditListeners == null) {
    		showFlexEditListeners = new ArrayList<ShowFlexEditListener>();
    	}
    	showFlexEditListeners.add(listener);
    }

    /**
     * createFlexControlMeta runs these after the flex basedata service. They receive the same item
     * list that ends up in the client metadata.
     */
    @KSMethod
    public void addFlexControlMetaPreRenderListener(FlexControlMetaPreRenderListener listener) {
        if (flexControlMetaPreRenderListeners == null) {
            flexControlMetaPreRenderListeners = new ArrayList<>();
        }
        flexControlMetaPreRenderListeners.add(listener);
    }

	/**
	 * 为所有的弹性域控件添加BeforeF7SelectListener
	 * 
	 * @param listener
	 */
	@KSMethod
	public void registerBeforeF7SelectListener(BeforeF7SelectListener listener) {
		// For a set-row-data-by-number request, controls are built from every flex property of the
		// flex type and kept in allFlexControls. From then on getFlexControls returns that list
		// for any row. Otherwise only the dimensions enabled by the current row's base data are
		// used. The listener is attached to the live control the view holds under each generated
		// key, and keys the view lacks are skipped.
		RequestContext requestContext = RequestContext.get();
		String queryString = requestContext.getQueryString();
		if (StringUtils.isNotEmpty(queryString) && queryString.indexOf("ac=setRowDataByNumber") != -1) {
			allFlexControls = getAllFlexControls();
		}
		List<Control> list = getFlexControls();
		for (Control control : list) {
			if (control instanceof BasedataFlexEdit || control instanceof AssistantFlexEdit
					|| control instanceof OrgFlexEdit) {
				BasedataEdit ctl = (BasedataEdit) getView().getControl(control.getKey());
				if (ctl != null) {
					ctl.addBeforeF7SelectListener(listener);
				}
			}
		}
	}
    /**
     * 监听基本资料的afterBindingData编辑事件，可以用来对动态处理grid行的基础资料flex
     * @param listener
     * 
     */
    @KSMethod
    public void addBaseDataEditListener(BasedataEditListener listener)
    {
    	if (baseDataEditListeners == null) {
    		baseDataEditListeners = new ArrayList<BasedataEditListener>();
    	}
    	baseDataEditListeners.add(listener);
    }
    /**
     * 注册引入的基础资料的监听事件
     * 
     * @param listener
     * 
     */
     @KSMethod
    public void registerBaseDataEditListeners(BasedataEditListener listener) {
		// Uses the current row's flex controls as getFlexControls returns them and attaches the
		// listener to the live control the view holds under each key.
		List<Control> controls = getFlexControls();
		for (Control control : controls) {
			if (control instanceof BasedataFlexEdit) {
				BasedataFlexEdit ctl = (BasedataFlexEdit) getView().getControl(control.getKey());
				ctl.addBasedataEditListener(listener);
			} else if (control instanceof AssistantFlexEdit) {
				AssistantFlexEdit ctl = (AssistantFlexEdit) getView().getControl(control.getKey());
				ctl.addBasedataEditListener(listener);
			} else if (control instanceof OrgFlexEdit) {
				OrgFlexEdit ctl = (OrgFlexEdit) getView().getControl(control.getKey());
				ctl.addBasedataEditListener(listener);
			}
		}
	}

    /**
     * 获取弹性域类型id
     * @return
     */
    @KSMethod
    @SimplePropertyAttribute
    public int getFlexTypeId() {
        return flexTypeId;
    }
    
    /**
     * 设置弹性域类型id
     * @param flexTypeId
     */
    public void setFlexTypeId(int flexTypeId) {
        this.flexTypeId = flexTypeId;
    }
	
	/**
	 * 设置是否开启补录功能
	 * @param batchInput
	 */
	public void setBatchInput(boolean batchInput) {
		this.batchInput = batchInput;
	}

	/**
	 * 获取是否开启补录功能
	 * @return
	 */
	@KSMethod
	@SimplePropertyAttribute(name = "FlexBatchInput")
	public boolean getBatchInput() {
		return batchInput;
	}

	// 默认false
	@SimplePropertyAttribute(name = "ShowFrequent")
	public boolean isBasedataShowFrequent() {
		return is_BasedataShowFrequent;
	}

	public void setBasedataShowFrequent(boolean isBasedataShowFrequent) {
		this.is_BasedataShowFrequent = isBasedataShowFrequent;
	}

	@SimplePropertyAttribute(name = "NeedSplit")
	@DefaultValueAttribute(value = "false")
	public boolean isNeedSplit() {
		return isNeedSplit;
	}

	public void setNeedSplit(boolean isNeedSplit) {
		this.isNeedSplit = isNeedSplit;
	}
	
    private boolean defaultSplit = true;
    @SimplePropertyAttribute(name = "DefaultSplit")
    @DefaultValueAttribute(value = "true")
    public boolean isDefaultSplit() {
        return defaultSplit;
    }

    public void setDefaultSplit(boolean defaultSplit) {
        this.defaultSplit = defaultSplit;
    }

	/**
	 * The model value of this field is written only by saveFlexData, setFlexFieldValue callers and
	 * the close callbacks, never from client text.
	 */
	@Override
	public void postBack(Object value, int rowIndex, int parentRowIndex) {
		// 什么都不做，postback也不触发dataChanged事件
	}

	@Override
	public void click() {
		// A cancelled BeforeClickEvent only stops the server-side panel; the ClickEvent fires in
		// every case. On mobile views no panel is opened here, because those views build their
		// flex metadata through createFlexEdit.
		BeforeClickEvent e = new BeforeClickEvent(this);
		fireBeforeClick(e);
		if (!e.isCancel() && isServerSideOpen()) {
			showFlexEdit();
		}
		ClickEvent ev = new ClickEvent(this);
		fireClick(ev);
	}

	/**
	 * 查看弹性域
	 * 
	 * @param param
	 * {"type":"itemclick","rowKey":0,"row":{"boqreportentry":""},"action":"viewDetail"}
	 */
	public void viewDetail(Map<String, Object> param) {
		// Opens the panel read-only for the row named by the client's rowKey. For an entry field
		// the entry's current row is moved there first, because showFlexEdit reads the current
		// row. rowKey is cast straight to int, so it must arrive as an integer.
		if (isServerSideOpen()) {
			if (isEntryProperty(getProperty())) {
				int rowIndex = (int) param.get("rowKey");
				getModel().setEntryCurrentRowIndex(getProperty().getParent().getName(), rowIndex);
			}
			showFlexEdit(true);
		}
	}

	/**
	 * 补录功能
	 */
	public void batchInput() {
		// Opens the batch-input form for the current row. The row is stored under the
		// current-index page-cache key so that getFlexModel() later resolves the same row. Nothing
		// opens when the row has no base data or its base data enables no flex properties.
		int rowIndex = getCurrentRowIndex();
		IPageCache pageCache = getView().getService(IPageCache.class);
		pageCache.put(FlexEdit.CURRENTINDEX, String.valueOf(rowIndex));

		String baseKey = getRelateBasedataProp().getName();
		DynamicObject baseData = (DynamicObject) getModel().getValue(baseKey, rowIndex);
		if (baseData == null) {
			return;
		}
		List<Long> flexPropertyIds = getBasedataUsedFlexProperties(baseData);
		if (flexPropertyIds.size() == 0) {
			return;
		}
		//1.创建弹性域模型
		createShowFormFlexModel(baseData, rowIndex, flexPropertyIds);
		// By this point a fresh flex model for the row has been built and cached. The original
		// value passed to the form is the stored JSON string, or an empty string when the row has
		// no flex record.
		DynamicObject flexFieldData = (DynamicObject) getModel().getValue(getFieldKey(), rowIndex);
		Object value = flexFieldData == null ? "" : flexFieldData.get("value");
		//2.展示补录表单
		FormShowParameter para = new FormShowParameter();
		para.setShowTitle(false);
		//计算高宽比
		para.setFormId("bos_flex_batchinput");
		// Dialog size grows with the number of dimensions. Up to 4 they stack in one 290px-wide
		// column, up to 8 they use two columns 550px wide, and beyond that the box is a fixed
		// 560x384. Each row of fields adds 66px to a 120px base. For example, 3 fields give
		// 66*3+120=318px, and 7 fields give ceil(7/2)=4 rows, so 66*4+120=384px.
		int size = flexPropertyIds.size();
		int width;
		int height;
		if(size <= 4) {
			width = 290;
			height = 66*size + 20 + 100;
		} else if(size <= 8) {
			width = 550;
			height = 66*(int)(Math.ceil(size / 2.0)) + 20 + 100;
		} else {
			width = 560;
			height = 384;
		}
		StyleCss css = new StyleCss();
		css.setWidth(width + "px");
		css.setHeight(height + "px");
		para.getOpenStyle().setInlineStyleCss(css);
		para.getOpenStyle().setShowType(ShowType.Modal);

		//3.传递参数
		Map<String, Object> map = new HashMap<>();
		map.put("flexTypeId", getFlexTypeId());
		map.put("flexEditKey", getKey());
		map.put("appId", getModel().getDataEntityType().getAppId());
		map.put("pageId", getView().getPageId());
		//弹性域原值
		map.put("flexEditValue", value);
		//单据主组织
		String mainOrg = getModel().getDataEntityType().getMainOrg();
		// Blank defaults go in first so the form always receives these keys, even when the bill
		// has no main-org or version-control field or the field holds no value.
		map.put("flexMainOrgId", "");
		if (mainOrg != null && getModel().getValue(mainOrg) != null) {
			Object mainOrgId = ((DynamicObject) getModel().getValue(mainOrg)).getPkValue();
			if (mainOrgId != null) {
				map.put("flexMainOrgId", mainOrgId);
			}
		}
		//单据生效日
		String versionControl = getModel().getDataEntityType().getVersionControl();
		map.put("flexVersionControlDate", "");
		if (versionControl != null && getModel().getValue(versionControl) != null) {
			map.put("flexVersionControlDate", getModel().getValue(versionControl));
		}
		//控件显示名
		map.put("flexEditDisplayName", getProperty().getDisplayName().getLocaleValue());
		//弹性域id
		map.put("flexPropertyIds", flexPropertyIds);
		//弹性域配置项列表
		Map<String,Object> metaMap = createFlexControlMeta(baseData,flexPropertyIds);
		// The generated meta nests the field items as items[0].items; only that inner list of
		// per-dimension item maps is passed to the form.
		List<Map<String, Object>> items = (List<Map<String, Object>>) ((Map)((List)metaMap.get("items")).get(0)).get("items");
		map.put("flexPropertyMapList", items);
		para.setCustomParams(map);
		//4.开启关闭回调
		CloseCallBack closeCallBack = new CloseCallBack();
		// The action id lets closedCallBack tell a batch-input result, which is a list of flex
		// ids, from the single flex id that other forms return.
		closeCallBack.setActionId("batchInput");
		closeCallBack.setControlKey(this.getKey());
		para.setCloseCallBack(closeCallBack);
		getView().showForm(para);
	}
	
	/**
	 * 获取弹性域过滤参数
	 * @param controlKey
	 * @param actionKey
	 * @throws IOException
	 */
	public void getFlexItemFilter(String controlKey, String actionKey) throws IOException {
		// Answers a client request for the list filters of one dimension. It builds that
		// dimension's list parameters as a click would, serializes each QFilter to a string and
		// sends the JSON array back as a client action under actionKey. Span tags are added only
		// when the span records in real time.
		try (EntityTraceSpan span = EntityTracer.create(FLEX_EDIT, "getFlexItemFilter", EntityTraceHint.getHintDisLinkAPM())){
			if (span.isRealtime()) {
				span.addTag("controlKey", controlKey);
				span.addTag("actionKey", actionKey);
			}
			// getFlexControl returns the generated control for the current row. The live control
			// is then fetched from the view by its key and must be a BasedataEdit for the cast to
			// hold.
			Control ctl = getFlexControl(controlKey);
			ctl = getView().getControl(ctl.getKey());
			ListFilterParameter listFilterParameter = ((BasedataEdit) ctl).createAndSetListShowParameter("click").getListFilterParameter();
			List<QFilter> qFilters = listFilterParameter.getQFilters();
			List<String> listStr = new ArrayList<>();
			qFilters.forEach(x -> listStr.add(x.toSerializedString()));
			String actionResult = JSONUtils.toString(listStr);
			clientViewProxy.addAction(actionKey, actionResult);
			if(span.isRealtime()){
				span.addTag("actionResult", actionResult);
			}
		}
	}
	
	/**
	 * 获取弹性域参数
	 * @param controlKey
	 * @param actionKey
	 * @throws IOException
	 */
	@SdkInternal
	public void getFlexItemParameters(String controlKey, String actionKey) throws IOException {
		// Works like getFlexItemFilter but answers with one JSON object. It holds the
		// version-control value (an empty string when absent), the use org id and the list of use
		// org ids.
		try (EntityTraceSpan span = EntityTracer.create(FLEX_EDIT, "getFlexItemParameters", EntityTraceHint.getHintDisLinkAPM())){
			if (span.isRealtime()) {
				span.addTag("controlKey", controlKey);
				span.addTag("actionKey", actionKey);
			}
			Control ctl = getFlexControl(controlKey);
			ctl = getView().getControl(ctl.getKey());
			ListShowParameter listShowParameter = ((BasedataEdit) ctl).createAndSetListShowParameter("click");
			Map<String, Object> map = new HashMap<>(8);
			Object versioncontrol = listShowParameter.getCustomParams().get("versioncontrol");
			map.put("versioncontrol", versioncontrol == null ? "" : String.valueOf(versioncontrol));
			long useOrgId = listShowParameter.getUseOrgId();
			map.put("useOrgId", useOrgId);
			List<Long> useOrgIds = listShowParameter.getUseOrgIds();
			map.put("useOrgIds", useOrgIds);
			String actionResult = JSONUtils.toString(map);
			clientViewProxy.addAction(actionKey, actionResult);
			if(span.isRealtime()){
				span.addTag("actionResult", actionResult);
			}
		}
	}
	
	/**
	 * Writes the flex ids returned by batch input into the entry. The first id goes into the
	 * clicked row, and each further id goes into a new row inserted after it that carries the same
	 * base data. The base data and all the flex records are loaded in batch before any value is
	 * set.
	 */
	private void batchInputCallBack(IDataModel model, List<Long> dataIds, FlexProp property, int rowIndex) {
		//加载基础资料
		DynamicObject baseData = (DynamicObject) model.getValue(property.getBasePropertyKey(), rowIndex);
		BasedataEntityType baseDataType = (BasedataEntityType) baseData.getDataEntityType();
		Long baseDataId = (Long)baseData.get("id");
		model.loadReferenceDataBatch(baseDataType, new Object[] { baseDataId });
		//加载弹性域
		model.loadReferenceDataBatch(property.getFlexDataType(), dataIds.toArray());
		// When this page-cache flag is "true", all inserts run inside beginInit/endInit and the
		// entry is refreshed once at the end.
		boolean updateView = "true".equals(getView().getPageCache().get("BOS.flexBatchInputUpdateView"));
		if(updateView) {
			model.beginInit();
		}
		//插入行
		int currentRow = rowIndex;
		// Worked example: clicked row 2 with ids [a, b, c]. a is set on row 2; rows are then
		// inserted at 3 and 4 for b and c, so currentRow ends at 5 and row 4 gets the focus. With
		// an empty list nothing is set and row 2 keeps the focus. Insert positions come from the
		// index insertEntryRow returns.
		for (Long dataId:dataIds) {
			if(currentRow != rowIndex) {
				currentRow = model.insertEntryRow(getEntryKey(), currentRow);
				model.setValue(property.getBasePropertyKey(), baseDataId, currentRow);
			}
			model.setValue(property.getName(), dataId, currentRow);
			currentRow++;
		}
		//选中最后插入的行
		int focusRow = currentRow != rowIndex ? currentRow - 1 :rowIndex;
		((EntryGrid) getView().getControl(getEntryKey())).selectRows(focusRow);
		if(updateView) {
			model.endInit();
			getView().updateView(getEntryKey());
		}
	}

	/**
	 * 弹性域关闭时的回调函数
	 * @param e
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		// Receives the result of a form opened from this control. The target row is the current
		// row of the property's parent, read before dispatch. A null batch-input result changes
		// nothing. Any other action must return an Integer flex id, which goes to that row for
		// entry fields or to the header field otherwise.
		IDataModel model = view.getService(IDataModel.class);
		FlexProp property = (FlexProp)getProperty();
		IDataEntityType propParentType = property.getParent();
		int rowIndex = model.getEntryCurrentRowIndex(property.getParent().getName());
		String actionId = e.getActionId();
		if ("batchInput".equals(actionId)) {
			//补录功能
			@SuppressWarnings("unchecked")
			List<Long> dataIds = (List<Long>)e.getReturnData();
			//判空
			if(dataIds == null) {
				return;
			}
			//补录功能填充行
			batchInputCallBack(model, dataIds, property, rowIndex);
		} else {
			// 非补录功能回调方法
			Integer flexDataId = (Integer) e.getReturnData();
			if (propParentType instanceof EntryType) {
				model.setValue(property.getName(), flexDataId, rowIndex);
			} else {
				model.setValue(property.getName(), flexDataId);
			}
		}
	}



	@Override
	public void bindData(BindingContext bctx) {
		super.bindData(bctx);
		bindFlexData(bctx);
	}

	/**
	 * Resolves the row's flex entity type first; it is cached per base-data record. splitUnlock
	 * also runs here, so split columns get their lock state whenever a row is bound.
	 * FlexProp.getValue loads referenced records through getBaseData and calls back into the
	 * binding listeners.
	 */
	@Override
	public Object getBindingValue(BindingContext bctx) {
		FlexProp flexProp = (FlexProp) getProperty();
		final MainEntityType flexEntityType = getFlexEntityType((DynamicObject) bctx.getDataEntity());
		splitUnlock(bctx);
		return flexProp.getValue(flexEntityType, (DynamicObject) bctx.getDataEntity(), (type, value) -> {
			return getBaseData(type, value, bctx);
		},(v,bindValue)->{getBindingBaseDataByListener(v,bindValue);});
	}

	/**
	 * All listeners share one event, so a later listener can overwrite an earlier one's choice.
	 * Only non-blank results are copied back: slot 1 of the binding value holds the display prop
	 * and slot 2 the edit-search prop.
	 */
	private void getBindingBaseDataByListener(Object v, Object[] bindValue)
	{
		 if(baseDataEditListeners !=null)
         {
             AfterBindingDataEvent evt=new AfterBindingDataEvent(this, v);
             for(BasedataEditListener l:baseDataEditListeners)
         	{
                 try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, l.getClass().getName()+".afterBindingData")) {
                     l.afterBindingData(evt);
                 }
         	}
            if(StringUtils.isNotBlank(evt.getDisplayProp()))
            	bindValue[1]=evt.getDisplayProp();
            if(StringUtils.isNotBlank(evt.getEditSearchProp()))
            	bindValue[2]=evt.getEditSearchProp();
         }
	}
	
    /**
     * 获取基础资料实体对象，有格式化器时从缓存中获取
     * @param basedataEntityType
     * @param masterId
     * @param ctx
     * @return
     */
	protected DynamicObject getBaseData(DynamicObjectType basedataEntityType, Object masterId, BindingContext ctx) {
		// Types other than base data yield null. Normally the master id is loaded as given. When
		// personal data is enabled and the bill has a main org, the id is first remapped to a
		// record for that org. The remap first tries the record queryBaseData returns when
		// checkBaseDataCtrl holds. Failing that, it takes the record, among those sharing the
		// master id, whose org column equals the main org.
		if(!(basedataEntityType instanceof BasedataEntityType)){
			return null;
		}
		DynamicObject baseData;
		// Boolean.getBoolean reads a JVM system property. It is false unless the property is
		// present and equals "true", ignoring case.
		boolean personalFlag = Boolean.getBoolean("flex.personal.enable");
		//如果启用个人数据
		if(personalFlag){
			Object currentOrg = getMainOrg(ctx);
			if(currentOrg != null){
				Object orgId = ((DynamicObject) currentOrg).get("id");
				//优先查询个人数据
				Object pkId = null;
				String entityId = basedataEntityType.getName();
				IBaseDataService service = ServiceFactory.getService(IBaseDataService.class);
				if(service.checkBaseDataCtrl(entityId)){
					String pkProp = basedataEntityType.getPrimaryKey().getName();
					//只有真正引用个人数据的弹性域值如此处理。
					if(StringUtils.isNotEmpty(pkProp) && (orgId instanceof Long)){
						// Only a Long org id together with a known primary-key name allows the
						// org-scoped query, and the first returned row wins.
						DynamicObjectCollection coll = service.queryBaseData(basedataEntityType.getName(), (Long) orgId,
								new QFilter(((BasedataEntityType)basedataEntityType).getMasteridPropName(), "=", masterId), pkProp);
						if (!coll.isEmpty()) {
							pkId = coll.get(0).get(pkProp);
						}
					}
				}
				// Example: master id 100 has the rows {org 1 -> 100} and {org 2 -> 205}. With main
				// org 2, record 205 is loaded. If no row matches the org, or the type has no main
				// org property, the master id is used unchanged.
				if(pkId == null){
					//没有个人数据，按主组织取对应的数据
					Object[] pks = getMasterIdToPK((BasedataEntityType) basedataEntityType, masterId);
					if (pks != null && pks.length > 0) {
						for (Object pk : pks) {
							Map<Object, Object> map = (Map<Object, Object>) pk;
							Object currentPk = map.get(orgId);
							if (currentPk != null) {
								masterId = currentPk;
								break;
							}
						}
					}
				}else{
					masterId = pkId;
				}
			}
		}
		// With a formatter, records come from the business data cache; without one, they come from
		// the model's reference loader. In both cases loadReferenceData then applies the name
		// version for the bill's version-control date.
		FlexValueFormatter flexValueFormatter = ctx.getFlexValueFormatter();
		if (flexValueFormatter == null) {
			baseData = loadReferenceData(basedataEntityType, masterId);
		} else {
			Map<Object, DynamicObject> datas = BusinessDataReader.loadFromCache(new Object[]{masterId}, basedataEntityType, false);
			DynamicObject data = datas.get(masterId);
			baseData = loadReferenceData(basedataEntityType, data);
		}
		return baseData;
    }

	/**
	 * Same name-version step as the Object overload, but for a record that is already loaded. A
	 * null record, disabled name versioning, a blank version-control field or a non-Date value all
	 * return the record as given.
	 */
	private DynamicObject loadReferenceData(DynamicObjectType dt, DynamicObject data) {
		if (data != null && NameVersionService.getInstance().enableNameVersionControl(dt.getName())) {
			String versionControl = getModel().getDataEntityType().getVersionControl();
			if (StringUtils.isNotBlank(versionControl)) {
				Object date = getModel().getValue(versionControl);
				if (date instanceof Date) {
					return NameVersionService.getInstance().getNameVersionData(data, (Date) date);
				}
			}
		}
		return data;
	}
	
	/**
	 * 加载基础资料数据，启用名称版本时按版本日期取数
	 * @param dt
	 * @param pkValue
	 * @return
	 */
	@SdkInternal
	protected DynamicObject loadReferenceData(DynamicObjectType dt, Object pkValue) {
		// Loads the record through the data model. When the entity uses name version control and
		// the bill's version-control field holds a Date, the version valid on that date is
		// returned instead.
		DynamicObject data = getModel().loadReferenceData(dt, pkValue);
		if (data != null && NameVersionService.getInstance().enableNameVersionControl(dt.getName())) {
			String versionControl = getModel().getDataEntityType().getVersionControl();
			if (StringUtils.isNotBlank(versionControl)) {
				Object date = getModel().getValue(versionControl);
				if (date instanceof Date) {
					return NameVersionService.getInstance().getNameVersionData(data, (Date) date);
				}
			}
		}
		return data;
	}
	
	/**
	 * 获取单据的主组织
	 * @param ctx
	 * @return
	 */
	private Object getMainOrg(BindingContext ctx) {
		// Walks up the parent chain from the bound row, for example sub-entry row to entry row to
		// bill. It returns the main org value of the first bill-type entity that declares a main
		// org property. Returns null when the context holds no DynamicObject or the chain ends
		// without one.
		if (ctx == null || !(ctx.getDataEntity() instanceof DynamicObject)) {
			return null;
		}
		DynamicObject dataEntity = (DynamicObject) ctx.getDataEntity();
		while (dataEntity != null) {
			if (dataEntity.getDataEntityType() instanceof BillEntityType) {
				BillEntityType dataEntityType = (BillEntityType) dataEntity.getDataEntityType();
				MainOrgProp mainOrgProperty = dataEntityType.getMainOrgProperty();
				if (mainOrgProperty != null) {
					return mainOrgProperty.getValue(dataEntity);
				}
			}
			if (dataEntity.getParent() == null || !(dataEntity.getParent() instanceof DynamicObject)) {
				return null;
			}
			dataEntity = (DynamicObject) dataEntity.getParent();
		}
		return null;
	}
	
	/**
	 * 获取基础资料master_id与普通id的对应关系
	 * @param basedataEntityType
	 * @param masterId
	 * @return
	 */
	private Object[] getMasterIdToPK(BasedataEntityType basedataEntityType, Object masterId) {
		// 构建hash对象
		String entityName = basedataEntityType.getName();
		// Returns null when the type has no main org property, so the caller keeps the master id.
		// Otherwise each row that shares the master id becomes a one-entry map from its org value
		// to its id.
		MainOrgProp orgProp = basedataEntityType.getMainOrgProperty();
		if (orgProp == null) {
			return null;
		}
		List<Object> idList = new ArrayList<>();

		// 查询master_id=masterId的数据, 在构建hash对象
		QFilter[] filters = { new QFilter(basedataEntityType.getMasteridPropName(), "=", masterId) };
		try (DataSet ds = getOrm().queryDataSet("FlexEdit.getMasterIdToPK", entityName, "id," + orgProp.getName(),
				filters, null, -1, WithEntityEntryDistinctable.get())) {
			ds.forEach(row -> {
				Map<Object, Object> map = new HashMap<>();
				map.put(row.get(1), row.get(0));
				idList.add(map);
			});
		}
		return idList.toArray();
	}
	
	@SdkInternal
	protected ORM getOrm() {
		return ORM.create();
	}

	@SdkInternal
	protected DynamicObjectType getSubEntityType(String entityName, String selectProperties) {
		// Splits a comma list such as "id, name" into trimmed names, so duplicates collapse in the
		// set. The metadata cache is then asked for a sub type holding only those properties.
		String[] properties = selectProperties.split(",");
		Set<String> select = new HashSet<>(properties.length);
		for (String prop : properties) {
			select.add(prop.trim());
		}
		return EntityMetadataCache.getSubDataEntityType(entityName, select);
	}

	@Override
	public <T extends Control> T getFlexControl(String key) {
		// Both shortcuts use the entry's current row, or -1 for a header field.
		int rowIndex = getCurrentRowIndex();
		return getFlexControl(key, rowIndex);
	}

	@Override
	public List<Control> getFlexControls() {
		int rowIndex = getCurrentRowIndex();
		return getFlexControls(rowIndex);
	}

	@Override
	public <T extends Control> T getFlexControl(String key, int row) {
		List<Control> list = getFlexControls(row);
		// Generated controls carry the key "$$<thisKey>__<flexField>", so asking for "f1" on
		// control "flex" matches "$$flex__f1". The match is bound to this view and model before it
		// is returned. Null means the row's base data does not enable that dimension.
		String fullKey = String.format("$$%s__%s", getKey(), key);
		for (Control control : list) {
			if (fullKey.equals(control.getKey())) {
				control.setView(getView());
				control.setModel(getModel());
				return (T) control;
			}
		}
		return null;
	}

	private List<Control> getFlexControls(int rowIndex) {
		// Once registerBeforeF7SelectListener has filled allFlexControls, that list is returned
		// for every row. Otherwise controls are generated from the dimensions the row's base data
		// enables, and a row without base data gets an empty list.
		if (allFlexControls != null) {
			return allFlexControls;
		}
		List<Long> flexPropertyIds = baseUsedFlexPropertyIds(rowIndex);
		if (flexPropertyIds.isEmpty()) {
			return new ArrayList<>();
		}
		String formId = getView().getFormShowParameter().getFormId();

		CreateFlexMetaArgs args = getFlexMetaArgs(formId, flexPropertyIds);
		return FlexFormMetaUtils.getFlexControl(args);
	}

	private List<Control> getAllFlexControls() {
		// Collects every flex property defined on the flex type, regardless of any base data, and
		// generates controls for all of them.
		List<FlexProperty> flexProperties = FlexEntityMetaUtils.getFlexProperties(getFlexTypeId());
		List<Long> flexPropertyIds = new ArrayList<>(10);
		for (FlexProperty property : flexProperties) {
			Long flexPropertyId = property.getId();
			flexPropertyIds.add(flexPropertyId);
		}
		
		if (flexPropertyIds.isEmpty()) {
			return new ArrayList<>(0);
		}
		
		String formId = getView().getFormShowParameter().getFormId();

		CreateFlexMetaArgs args = getFlexMetaArgs(formId, flexPropertyIds);
		return FlexFormMetaUtils.getFlexControl(args);
	}

	@Override
	public IDataModel getFlexModel() {
		// Reuses the current model unless none was built or it was built empty. On server-side
		// opens the row comes from the page-cache entry written when the panel opened, so a
		// callback still reaches the opened row after the entry cursor has moved. In split-column
		// grids that entry is trusted only while the columns are merged.
		if (this.flexModel != null && this.flexModel.getDataEntityType() != MainEntityType.Empty) {
			return this.flexModel;
		}
		final int rowIndex;
		if (isServerSideOpen()) {
			IPageCache pageCache = getView().getService(IPageCache.class);
			String cacheValue = pageCache.get(FlexEdit.CURRENTINDEX);
			
			if (cacheValue == null) {
				rowIndex = getCurrentRowIndex();
			} else {
				if (splitEnable()) {// 拆列表格判断是否合并
					boolean isMerge = String.valueOf(FlexSplitStatus.Merge.getStatus())
							.equals(getView().getPageCache().get(getKey() + FlexEdit.SUFFIX_SPLIT_STATUS));
					if (isMerge) {
						rowIndex = Integer.parseInt(cacheValue);
					} else {
						// 拆列
						rowIndex = getCurrentRowIndex();
					}
				} else {
					rowIndex = Integer.parseInt(cacheValue);
				}

				// A mismatch is only logged; the cached row still wins.
				if (rowIndex != getCurrentRowIndex()) {
					log.warn(String.format(
							"flex debug: FlexEdit getFlexModel()  CurrentRowIndex are not equal. "
									+ "currentrow: %s,  getCurrentRowIndex(): %s",
							cacheValue, getCurrentRowIndex()));
					FlexEntityMetaUtils.outLog(FLEX_EDIT, "getFlexModel",
							"flex debug: FlexEdit getFlexModel()  CurrentRowIndex are not equal. ");
				}
			}
		} else {
			rowIndex = getCurrentRowIndex();
		}
		return getFlexModel(rowIndex);
	}

	public void tryCloseFlexible(Map<String, Object> map) {
		// Closes only when the distributed cache has no "<key>_isFlexEdit" entry under the type
		// "<account>_<page>_isFlexEdit"; while the entry exists, the close is skipped and logged.
		// Otherwise the row from the map's "r" entry is saved, or -1 when there is none. The panel
		// is then closed through the plugin event, and on non-mobile views all flex models are
		// released.
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache(null, new DistributeCacheHAPolicy(true, true));
		String accountId = CacheKeyUtil.getAcctId();
		String type = String.format("%s_%s_isFlexEdit", accountId, view.getPageId());
		String isFlexEdit = cache.get(type, getKey() + "_isFlexEdit");
		if (isFlexEdit == null) {
			int row = -1;
			if (map != null && map.get("r") != null) {
				row = (int) map.get("r");
			}
			saveFlexData(row);
			closeFlexPanel(map);
			if (isServerSideOpen()) {
				release();
			}
		} else {
			FlexEntityMetaUtils.outLog(FLEX_EDIT, "tryCloseFlexible",
					"flex debug: FlexEdit tryCloseFlexible()  pop-up form is not closed. ");
		}
	}

	@Override
	public void release() {
		try {
	        // Drops the flex models this control created. Entry fields either use the
	        // cache-removal strategy when FlexEntityMetaUtils enables it, or rebuild and release a
	        // model for every row. Header fields release only the pairs recorded in the page
	        // cache.
	        IPageCache pageCache = getView().getService(IPageCache.class);
	        if (isEntryProperty(getProperty())) {
	        	// new strategy
	        	if (FlexEntityMetaUtils.isFlexCacheRelease()) {
	        		releaseFlexModelNew();
	        	} else {
					IDataEntityType pet = getProperty().getParent();
					// 子分录且客户端打开时，遍历所有父行释放弹性域
					if (pet instanceof SubEntryType && !isServerSideOpen()) {
						// The parent cursor is moved because sub-entry row counts and base data
						// are read relative to it. It is restored afterwards so that the view ends
						// on the parent row it started from.
						int parentRowCount = getModel().getEntryRowCount(pet.getParent().getName());
						int currentParentRowIndex = getParentRowIndex();
						for (int parentRowIndex = 0; parentRowIndex < parentRowCount; parentRowIndex++) {
							// 设置当前父游标
							getModel().setEntryCurrentRowIndex(pet.getParent().getName(), parentRowIndex);
							// 全部清理当前父游标下的弹性域
							int rowCount = getModel().getEntryRowCount(pet.getName());
							for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
								releaseFlexModel(rowIndex, parentRowIndex);
							}
						}
						// 恢复当前父游标
						getModel().setEntryCurrentRowIndex(pet.getParent().getName(), currentParentRowIndex);
					} else {
						// For a plain entry every row is released with parent index -1, matching
						// what getParentRowIndex returns outside sub-entries.
						int rowCount = getModel().getEntryRowCount(pet.getName());
						// 清理当前分录的所有行
						for (int i = 0; i < rowCount; i++) {
							releaseFlexModel(i, -1);
						}
					}
	        	}
	       } else {
	        	releaseFlexModelWithPageCache(pageCache);
	       }
	       // The recorded row lists are removed last, so the next getFlexModel call initialises
	       // models again. An exception in any earlier step is swallowed by the catch below and
	       // leaves the lists in place.
	       pageCache.remove(getKey() + SUF_INITFLEXMODEL);
	       pageCache.remove(getKey() + SUF_INITFLEXMODEL_PARENTROWINDEX);
		} catch (Exception e) {
			// 提前销毁异常不影响后续流程，暂不输出日志
		}
	}

	/**
	 * 基于redis销毁弹性域
	 */
	private void releaseFlexModelNew() {
		// Rebuilds the model names from the recorded pairs and removes their entries from the
		// distributed form-model cache without creating any model. Nothing happens when no pairs
		// were recorded.
		IPageCache pageCache = getView().getService(IPageCache.class);
		String initRows = pageCache.get(getKey() + SUF_INITFLEXMODEL);
		String initParentRows = pageCache.get(getKey() + SUF_INITFLEXMODEL_PARENTROWINDEX);
		if (checkFlexModelInitIndex(initRows, initParentRows)) {
			String[] rowindexes = initRows.split(",");
			String[] parentrowindexes = initParentRows.split(",");
			releaseFlex(rowindexes, parentrowindexes);
		}
	}
	
	/**
	 * 基于redis销毁弹性域
	 */
	private void releaseFlex(String[] rowindexes, String[] parentrowindexes) {
		List<String> keys = new ArrayList<>(10);
		for (int i = 0; i < rowindexes.length; i++) {
			// Names follow getFlexModel's pattern "<key>__<row>__<parentRow>", and each cache key
			// is "<account>.<name>.<pageId>". For example, row 2 with no parent row gives
			// "<account>.flex__2__-1.<pageId>" for a control keyed flex.
			String entityTypeName = key + "__" + rowindexes[i] + "__" + parentrowindexes[i];
			String cacheKey = String.format("%s.%s.%s", CacheKeyUtil.getAcctId(), entityTypeName, getView().getPageId());
			keys.add(cacheKey);
		}
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache("formmodel", new DistributeCacheHAPolicy(true, true));

		// 缓存清理
		cache.remove(keys.toArray(new String[keys.size()]));
		// 日志：统计清理后仍残留的缓存
		if (FlexEntityMetaUtils.isOutLog()) {
			// With output logging on, each key is read back and the count still present is logged
			// with the form id and the bill's primary key. A failure while logging is itself
			// logged, not thrown.
			String formId = getView().getFormShowParameter().getFormId();
			try {
				StringBuilder sb = new StringBuilder();
				int count = 0;
				for (int i = 0; i < rowindexes.length; i++) {
					String entityTypeName = key + "__" + rowindexes[i] + "__" + parentrowindexes[i];
					String cacheKey = String.format("%s.%s.%s", CacheKeyUtil.getAcctId(), entityTypeName,
							getView().getPageId());
					Object o = cache.get(cacheKey);
					if (o != null) {
						sb.append(i).append(",");
						count ++;
					}
				}
				Object pk = getModel().getDataEntity().getPkValue();
				FlexEntityMetaUtils.outLog(FLEX_EDIT, "releaseFlex",
						String.format("%s release failed, count:%s, pk:%s", formId, count, pk));
			} catch (Exception e) {
				FlexEntityMetaUtils.outLog(FlexEdit.FLEX_EDIT, "releaseFlex",
						String.format("%s release outlog error:%s", formId, e.getMessage()));
			}
		}
	}
	
	/**
	 * 基于缓存销毁弹性域(重新生成跟现有弹性域动作一致)
	 */
	private void releaseFlexModel(int rowIndex, int parentRowIndex) {
		// Releases one row's model by building the flex type for that row's base data, naming it
		// as getFlexModel names it, creating a model from it and calling release. A row without
		// enabled dimensions uses the Empty type. Afterwards the field's model reference is
		// cleared.
		List<Long> flexPropertyIds = baseUsedFlexPropertyIds(rowIndex, parentRowIndex);
		String formId = getView().getFormShowParameter().getFormId();
		MainEntityType met = MainEntityType.Empty;
		if (!flexPropertyIds.isEmpty()) {
			met = FlexEntityMetaUtils.getBasedataPropFlexEntityType(formId, getKey(), getFlexTypeId(), flexPropertyIds);
			met.setName(key + "__" + rowIndex + "__" + parentRowIndex);
		}
		IDataModel model = view.createFlexModel(null, met);
		//弹性域数据回收
		model.release();
		this.flexModel = null;
	}
	
	/**
	 * 基于缓存销毁弹性域
	 */
	private void releaseFlexModelWithPageCache(IPageCache pageCache) {
		// Releases each recorded (row, parent row) pair; Integer.parseInt needs both lists to hold
		// only numbers.
		String initRows = pageCache.get(getKey() + SUF_INITFLEXMODEL);
		String initParentRows = pageCache.get(getKey() + SUF_INITFLEXMODEL_PARENTROWINDEX);
		if (checkFlexModelInitIndex(initRows, initParentRows)) {
			String[] rowindexes = initRows.split(",");
			String[] parentrowindexes = initParentRows.split(",");
			for (int i = 0; i < rowindexes.length; i++) {
				releaseFlexModel(Integer.parseInt(rowindexes[i]), Integer.parseInt(parentrowindexes[i]));
			}
		}
	}
    
	/**
	 * These overloads default parentRowIndex to -1 and initAlways to false.
	 */
	public IDataModel getFlexModel(int rowIndex) {
		return getFlexModel(rowIndex, false);
	}

	public IDataModel getFlexModel(int rowIndex,int parentRowIndex) {
		return getFlexModel(rowIndex,parentRowIndex, false);
	}
	
	public IDataModel getFlexModel(int rowIndex, boolean initAlways) {
		return getFlexModel(rowIndex, -1, initAlways);
	}

	public IDataModel getFlexModel(int rowIndex, int parentRowIndex, boolean initAlways) {
		// Builds the flex model for a row. The flex type comes from the dimensions the base data
		// enables, or is Empty when there are none, and createFlexModel receives the previous
		// model. The model is filled from the stored flex value only the first time a (row, parent
		// row) pair is seen, unless initAlways forces it; later calls skip the refill.
		List<Long> flexPropertyIds = baseUsedFlexPropertyIds(rowIndex, parentRowIndex);
		String formId = getView().getFormShowParameter().getFormId();
		if (flexPropertyIds.isEmpty()) {
			this.flexModel = view.createFlexModel(this.flexModel, MainEntityType.Empty);
			return this.flexModel;
		}
		final MainEntityType met = FlexEntityMetaUtils.getBasedataPropFlexEntityType(formId, getKey(), getFlexTypeId(),
				flexPropertyIds);
		// Type names and indexes are adjusted only on mobile views. A missing parent index is
		// taken from the current parent row, and a header field uses -1 for both, which gives
		// names such as "flex__-1__-1".
		if (!isServerSideOpen()) {
			if (parentRowIndex < 0) {
				parentRowIndex = getParentRowIndex();
			}
			
			if(getProperty() != null && !isEntryProperty(getProperty())) {
				rowIndex = -1;
				parentRowIndex = -1;
			}
			met.setName(key + "__" + rowIndex + "__" + parentRowIndex);
		}
		this.flexModel = view.createFlexModel(this.flexModel, met);
		//outlog
		if (FlexEntityMetaUtils.isOutLog()) {
			DataEntityPropertyCollection properties = met.getProperties();
			StringBuilder debugStr = new StringBuilder();
			try {
				for (IDataEntityProperty entityProp : properties) {
					debugStr.append(entityProp.getName()).append(":{");
					if (entityProp instanceof OrgProp) {
						String func = ((OrgProp) entityProp).getOrgFunc();
						debugStr.append("func:").append(func);
					}
					debugStr.append("}");
				}
				debugStr.append(System.lineSeparator());
			} catch (Exception e) {
				debugStr.append("getFlexModel debug error:").append(e.getMessage());
			}
			log.info(String.format("FlexEdit - getFlexModel createFlexModel: met:%s, index:%d, parentIndex:%d",
					debugStr.toString(), rowIndex, parentRowIndex));
		}

		IPageCache pageCache = getView().getService(IPageCache.class);
		String initRows = pageCache.get(getKey() + SUF_INITFLEXMODEL);
		String initParentRows = pageCache.get(getKey() + SUF_INITFLEXMODEL_PARENTROWINDEX);
		// The lookup uses the indexes as adjusted above, so on mobile a header field always checks
		// the pair (-1, -1).
		boolean isInit = flexModelIsInit(rowIndex, initRows, parentRowIndex, initParentRows);
		if (!isInit || initAlways) {
			this.flexModel.beginInit();
			// The stored value is an id plus JSON; createFlexDataDynamicObject turns the JSON into
			// an instance of the row's flex type.
			Object flexValue = getModel().getValue(getFieldKey(), rowIndex, parentRowIndex);
			if (flexValue != null) {
				DynamicObject flexData = createFlexDataDynamicObject((DynamicObject) flexValue, met);
				this.flexModel.createNewData(flexData);
			} else {
				this.flexModel.createNewData();
			}
			this.flexModel.endInit();
			
			//存入缓存
			this.flexModel.updateCache();
			
			if (FlexEntityMetaUtils.isOutLog()) {
				StringBuilder errData = new StringBuilder(200);
				errData.append("pageid=").append(getView().getPageId()).append("--");
				errData.append("thiskey=").append(getKey()).append("--");
				errData.append("rowindex=").append(rowIndex).append("--");
				errData.append("parentRowIndex=").append(parentRowIndex).append("--");
				IDataModel model = view.getService(IDataModel.class);
				String baseKey = getRelateBasedataProp().getName();
				DynamicObject baseData;
				if(isEntryProperty(prop)) {
					baseData = (DynamicObject) model.getValue(baseKey, rowIndex, parentRowIndex);
				} else {
					baseData = (DynamicObject) model.getValue(baseKey);
				}
				if (baseData != null) {
					errData.append("baseDataid=").append(baseData.getPkValue()).append("--");
				}
				errData.append("flexPropertyIds=");
				for (Long flexPropertyId : flexPropertyIds) {
					errData.append(flexPropertyId).append(",");
				}
				errData.append("--");
				if (flexValue != null) {
					errData.append("flexValue=").append(DataEntitySerializer.serializerToString(flexValue, debugSerializerOption()))
							.append("--");
					errData.append("flexdata=").append(DataEntitySerializer.serializerToString(flexValue, debugSerializerOption()))
							.append("--");
				}
				errData.append("type=").append(ControlTypes.toJsonString(met)).append("--");
				errData.append("model.getDataEntityType=")
						.append(ControlTypes.toJsonString(this.flexModel.getDataEntityType()));
				FlexEntityMetaUtils.outLog(FLEX_EDIT, "createFlexEdit", errData.toString());
			}

			// The pair is appended to both lists together, which keeps them the same length as
			// checkFlexModelInitIndex requires. Forced reloads are never appended.
			if (!initAlways) {
				if(StringUtils.isBlank(initRows)) {
					pageCache.put(getKey() + SUF_INITFLEXMODEL, String.valueOf(rowIndex));
				} else {
					 pageCache.put(getKey() + SUF_INITFLEXMODEL, initRows + "," + rowIndex);
				}
				if(StringUtils.isBlank(initParentRows)) {
					pageCache.put(getKey() + SUF_INITFLEXMODEL_PARENTROWINDEX, String.valueOf(parentRowIndex));
				} else {
					 pageCache.put(getKey() + SUF_INITFLEXMODEL_PARENTROWINDEX, initParentRows + "," + parentRowIndex);
				}
			}
		}
		return this.flexModel;
	}

	/**
	 * 判断是否初始化
	 * @param rowIndex
	 * @param initRows
	 * @param parentRowIndex
	 * @param initParentRows
	 * @return
	 */
	private boolean flexModelIsInit(int rowIndex, String initRows, int parentRowIndex, String initParentRows) {
		// Scans the recorded pairs and is true only when the same position in both lists matches
		// both indexes. For example, lists "0,3" and "-1,-1" match (3,-1) but not (3,0).
		boolean isInit = false;
		if (checkFlexModelInitIndex(initRows, initParentRows)) {
			String[] rowindexes = initRows.split(",");
			String[] parentrowindexes = initParentRows.split(",");
			for (int i = 0; i < rowindexes.length; i++) {
				if (Integer.parseInt(rowindexes[i]) == rowIndex && Integer.parseInt(parentrowindexes[i]) == parentRowIndex) {
					isInit = true;
					return isInit;
				}
			}
		}
		return isInit;
	}

	/**
	 * client side open. setFlexField method
	 * for create view
	 * 
	 * @param baseData
	 * @param rowIndex
	 */
	public void createFlexEdit(DynamicObject baseData, int rowIndex) {
		// Mobile-only path that prepares the panel for a row. Without base data or enabled
		// dimensions it sets an Empty model and sends a null meta, which sends nothing for entry
		// fields. Otherwise it names the model "<key>__<row>__<parentRow>", fills it from the
		// stored value, caches it and sends the metadata plus display data.
		if (isServerSideOpen()) {
			return;
		}
		if (baseData == null) {
			this.flexModel = view.createFlexModel(this.flexModel, MainEntityType.Empty);
			sendFlexMeta(null, null, rowIndex);
			return;
		}

		DynamicObject flexData = (DynamicObject) getModel().getValue(getFieldKey(), rowIndex);
		List<Long> flexPropertyIds = getBasedataUsedFlexProperties(baseData);
		if (flexPropertyIds.isEmpty()) {
			this.flexModel = view.createFlexModel(this.flexModel, MainEntityType.Empty);
			sendFlexMeta(null, null, rowIndex);
			return;
		}

		String formId = getView().getFormShowParameter().getFormId();
		FlexEntityType met = FlexEntityMetaUtils.getBasedataPropFlexEntityType(formId, getKey(), getFlexTypeId(),
				flexPropertyIds);
		int parentRowIndex = getParentRowIndex();
		met.setName(key + "__" + rowIndex + "__" + parentRowIndex);
		this.flexModel = view.createFlexModel(this.flexModel, met);
		DynamicObject flexValueObject = createFlexDataDynamicObject(flexData, met);

		this.flexModel.beginInit();
		if (flexValueObject == null) {
			this.flexModel.createNewData();
		} else {
			this.flexModel.createNewData(flexValueObject);
		}
		this.flexModel.endInit();
		//更新缓存
		this.flexModel.updateCache();
		
		if (FlexEntityMetaUtils.isOutLog()) {
			StringBuilder errData = new StringBuilder(200);
			errData.append("pageid=").append(getView().getPageId()).append("--");
			errData.append("thiskey=").append(getKey()).append("--");
			errData.append("rowindex=").append(rowIndex).append("--");
			errData.append("parentrowindex=").append(parentRowIndex).append("--");
			errData.append("baseDataid=").append(baseData.getPkValue()).append("--");
			errData.append("flexPropertyIds=");
			for (Long flexPropertyId : flexPropertyIds) {
				errData.append(flexPropertyId).append(",");
			}
			errData.append("--");
			if (flexValueObject != null) {
				errData.append("flexValue=").append(DataEntitySerializer.serializerToString(flexData, debugSerializerOption()))
						.append("--");
				errData.append("data=")
						.append(DataEntitySerializer.serializerToString(flexValueObject, debugSerializerOption())).append("--");
			}
			errData.append("type=").append(ControlTypes.toJsonString(met)).append("--");
			errData.append("model.getDataEntityType=")
					.append(ControlTypes.toJsonString(this.flexModel.getDataEntityType()));
			FlexEntityMetaUtils.outLog(FLEX_EDIT, "createFlexEdit", errData.toString());
		}

		// Client data holds one entry per dimension: an array [number, name, search value] for
		// base-data and assistant fields, and the raw text for text fields.
		Object dataMap = createBaseEditFlexClientData(met, flexValueObject);

		Map<String, Object> clientFormMeta = getFlexMeta(baseData, flexPropertyIds);

		sendFlexMeta(clientFormMeta, dataMap, rowIndex);
	}

	/**
	 * Saves the flex data edited on a row through the split grid columns into this field.
	 */
	@SdkInternal
	public void saveSplitFlexData(int row) {
		saveFlexData(row);
	}

	private void saveFlexData(int row) {
		// Saves a row's flex model and writes the result into the main field. Reading the model
		// data can fail; the model is then reset to new data and nothing is saved. The error is
		// shown with a one-based row number, for example row=3 for index 2.
		IDataModel fModel = getFlexModel(row);
		MainEntityType modelEntityType = fModel.getDataEntityType();
		DynamicObject data = null;
		try {
			data = fModel.getDataEntity();
		} catch (Exception e) {
			data = null;
			fModel.createNewData();
			fModel.updateCache();
			String err = e.getMessage();
			if(StringUtils.isBlank(err)) {
				err = ExceptionUtils.getExceptionStackTraceMessage(e);
			}
			view.showErrorNotification(String.format(
					ResManager.loadKDString("弹性域数据保存错误，row=%1$s。错误信息：%2$s", "FlexEdit_0", BOS_FORM_METADATA, new Object[0]),
					row + 1, err));
			return;
		}
		MainEntityType entityType = (MainEntityType) data.getDataEntityType();
		//debuglog
		StringBuilder debugStr = new StringBuilder();
		debugStr.append("row:").append(row);
		if (entityType == null) {
			debugStr.append("entityType is null");
		}
		if (entityType != null && entityType.equals(MainEntityType.Empty)) {
			debugStr.append("entityType is Empty");
		}
		if (entityType != null && !entityType.equals(MainEntityType.Empty)) {
			int modelPropSize = modelEntityType.getProperties().size();
			int propSize = entityType.getProperties().size();
			debugStr.append("propSize:").append(entityType.getProperties().size());
			// A property count that differs between the model's type and the data's type is only
			// logged, and the save goes on with the data's type.
			if(modelPropSize != propSize) {
				FlexEntityMetaUtils.outLog(FLEX_EDIT, SAVEFLEXDATA, ResManager
						.loadKDString("flex Error: 模型类型与数据类型不一致！", "FlexEdit_1", BOS_FORM_METADATA, new Object[0]));
			}
			
			FlexEntireData fet = new FlexEntireData();

			try {
				fet.setFlexData(entityType, data);
				
				//debuglog
				debugStr.append("------save before:     ");
				if (entityType != null && !entityType.equals(MainEntityType.Empty)) {
					debugStr.append(ControlTypes.toJsonString(entityType));
					if (entityType.getPrimaryKey() == null) {
						debugStr.append("   ;   entityType.getPrimaryKey() == null");
					}
				} else {
					debugStr.append("entityType == null");
				}

				// FlexService returns the id the combination is stored under. For flex entity
				// types the reference count is then raised and the cached record for that id is
				// removed, so later reads load the saved values.
				Long id = FlexService.saveFlexData(entityType, fet);

				//debuglog
				debugStr.append("------save after:     ");
				if (entityType != null && !entityType.equals(MainEntityType.Empty)) {
					debugStr.append(ControlTypes.toJsonString(entityType));
					if (entityType.getPrimaryKey() == null) {
						debugStr.append("   ;   entityType.getPrimaryKey() == null");
					}
				} else {
					debugStr.append("entityType == null");
				}

				if (entityType instanceof FlexEntityType) {
					FlexService.addRefrenceCount((FlexEntityType) entityType, new DynamicObject[] { data });
					// 保存后手动清除弹性域数据缓存
					DataEntityCacheManager cacheManager = new DataEntityCacheManager(entityType);
					cacheManager.removeByPrimaryKey(new Object[] { id });
				}
				
				// The id is written into the model data as well. The field then receives a new
				// flex object holding the id and the JSON of fet's value map.
				entityType.getPrimaryKey().setValue(data, id);
				
				Map<String, Object> map = fet.getFlexValue();
				setFlexFieldValue(id, row, map);
			} catch (Exception e) {
				// On failure the model is reset, the data and type that failed are logged, and the
				// error is shown to the user; the main field keeps its old value.
				String errData = fet.concatFlexData();
				if (StringUtils.isBlank(errData) && data != null) {
					errData = DataEntitySerializer.serializerToString(data, debugSerializerOption());
				}
				fModel.createNewData();
				data = null;
				fModel.updateCache();
				log.error("弹性域数据保存错误", e);
				FlexEntityMetaUtils.outLog(FLEX_EDIT, SAVEFLEXDATA, String.format(
						ResManager.loadKDString("save error, 保存前 debugstr：%s", "FlexEdit_2", BOS_FORM_METADATA,
								new Object[0]),
						debugStr.toString()));
				String entityTypeStr = "";
				if (entityType != null && !entityType.equals(MainEntityType.Empty)) {
					entityTypeStr = ControlTypes.toJsonString(entityType);
					if (entityType.getPrimaryKey() == null) {
						entityTypeStr += " ;  entityType.getPrimaryKey() == null  ";
					}
					FlexEntityMetaUtils.outLog(FLEX_EDIT, SAVEFLEXDATA, String
							.format("save error, row(start 0):%s, errData:%s, entityType:%s", row, errData, entityTypeStr));
				} else {
					FlexEntityMetaUtils.outLog(FLEX_EDIT, SAVEFLEXDATA, String
							.format("save error, row(start 0):%s, errData:%s, entityType is null", row, errData));
				}
				
				String err = e.getMessage();
				if(StringUtils.isBlank(err)) {
					err = ExceptionUtils.getExceptionStackTraceMessage(e);
				}
				view.showErrorNotification(String.format(
						ResManager.loadKDString("弹性域数据保存错误，row=%1$s。错误信息：%2$s", "FlexEdit_0", BOS_FORM_METADATA, new Object[0]),
						row + 1, err));
			}
		} else {
			// An Empty or null data type means no dimensions apply, so the field on that row is
			// cleared.
			getModel().setValue(prop.getName(), null, row);
		}
	}

	/**
	 * 设置弹性域数据
	 * @param value
	 * @param rowIndex
	 */
	public void setFlexModelValue(Object value, int rowIndex) {
		// Accepts either a flex record or its id; an id is loaded through the field's flex data
		// type. The record's JSON is converted to the current row's flex type, replaces the model
		// data, and the cache is updated. A null value changes nothing.
		if (value != null) {
			DynamicObject dynamicObject = null;
			if(!(value instanceof DynamicObject) ) {
				DynamicObjectType dt = ((FlexProp) getProperty()).getFlexDataType();
				Map<Object, DynamicObject> mapObjects = getModel().loadReferenceDataBatch(dt, new Object[] { value });
				dynamicObject = mapObjects.get(value);
			} else {
				dynamicObject = (DynamicObject)value;
			}
			IDataModel dm = getFlexModel(rowIndex);
			FlexEntityType fet = (FlexEntityType) dm.getDataEntityType();
			DynamicObject d = createFlexDataDynamicObject(dynamicObject, fet);
			dm.createNewData(d);
			dm.updateCache();
		}
	}

	private void setFlexFieldValue(long id, int row, Map<String, Object> map) {
		// Builds the field's complex value from the saved id and the dimension map as JSON, for
		// example id 42 with {"f1":7}, and sets it on the row.
		DynamicObject flexObj = ((FlexProp) prop).getComplexType().createInstance();
		flexObj.set("id", id);
		String val = SerializationUtils.toJsonString(map);
		flexObj.set("value", val);
		getModel().setValue(prop.getName(), flexObj, row);
	}

	private void bindFlexData(BindingContext bctx) {
		// Binding handles only the no-base-data case: the model becomes Empty and an empty meta is
		// sent. With base data nothing more happens here, because the metadata is produced when
		// the panel opens.
		if (prop == null) {
			return;
		}
		DynamicObject row = (DynamicObject) bctx.getDataEntity();
		DynamicObject baseData = (DynamicObject) getRelateBasedataProp().getValue(row);

		if (baseData == null) {
			this.flexModel = view.createFlexModel(this.flexModel, MainEntityType.Empty);
			sendFlexMeta(null, null, bctx.getRowIndex());
			return;
		}

	}

	private DynamicObject createFlexDataDynamicObject(DynamicObject flexData, MainEntityType flexEntityType) {
		// Converts the stored JSON map, keyed by flex field names, into an instance of the given
		// flex type whose properties use the prefixed keys. Keys without a matching property are
		// skipped. Base-data and assistant values are ids loaded through the model, with Integer
		// ids widened to Long. Other values are copied as parsed, and a null record gives null.
		if (flexData == null) {
			return null;
		}
		DynamicObject flexValueObject = flexEntityType.createInstance();
		String val = (String) flexData.get("value");
		Map<String, Object> map = SerializationUtils.fromJsonString(val, HashMap.class);
		for (Map.Entry<String, Object> keyVal : map.entrySet()) {
			Object value = keyVal.getValue();
			String flexFieldKey = getFlexKey(keyVal.getKey());
			IDataEntityProperty flexFieldProp = flexEntityType.getProperty(flexFieldKey);
			if (flexFieldProp == null) {
				continue;
			}

			if (flexFieldProp instanceof BasedataProp) {
				DynamicObjectType dt = ((BasedataProp) flexFieldProp).getComplexType();
				Object pk = null;
				if (value instanceof Integer) {
					pk = Long.valueOf(((Integer) value).longValue());
				} else
					pk = value;
				DynamicObject flexBaseObj = getModel().loadReferenceData(dt, pk);
				flexValueObject.set(flexFieldKey, flexBaseObj);
			} else if (flexFieldProp instanceof AssistantProp) {
				DynamicObjectType dt = ((AssistantProp) flexFieldProp).getComplexType();
				Object pk = null;
				if (value instanceof Integer) {
					pk = Long.valueOf(((Integer) value).longValue());
				} else
					pk = value;
				DynamicObject flexBaseObj = getModel().loadReferenceData(dt, pk);
				flexValueObject.set(flexFieldKey, flexBaseObj);
			} else {
				flexValueObject.set(flexFieldKey, value);
			}
		}
		return flexValueObject;
	}

	private void sendFlexMeta(Map<String, Object> clientFormMeta, Object data, int row) {
		// Entry fields update their row through the entry control's updateFlexMeta and send
		// nothing when there is no client data. Header fields always set both field properties,
		// even with a null meta.
		if (isEntryProperty(getProperty())) {
			if (data == null) {
				return;
			}
			Map<String, Object> updateFlexMeta = new HashMap<>();
			updateFlexMeta.put("k", prop.getName());
			updateFlexMeta.put("r", row);
			updateFlexMeta.put("flexMeta", clientFormMeta);
			clientViewProxy.invokeControlMethod(getEntryControlKey(), "updateFlexMeta", updateFlexMeta);
		} else {
			clientViewProxy.setFieldProperty(key, "flexMeta", clientFormMeta);
			clientViewProxy.setFieldProperty(key, "hasFlex", true);
		}
	}

	private List<Long> baseUsedFlexPropertyIds(int rowIndex) {
		return baseUsedFlexPropertyIds(rowIndex, -1);
	}
	
	/**
	 * Reads the related base data with row indexes for entry fields and without them for header
	 * fields. Returns its enabled flex property ids, or an empty list when there is no base data.
	 */
	private List<Long> baseUsedFlexPropertyIds(int rowIndex, int parentRowIndex) {
		IDataModel model = view.getService(IDataModel.class);
		String baseKey = getRelateBasedataProp().getName();
		DynamicObject obj;
		if (isEntryProperty(prop)) {
			obj = (DynamicObject) model.getValue(baseKey, rowIndex, parentRowIndex);
		} else {
			obj = (DynamicObject) model.getValue(baseKey);
		}
		if (obj != null) {
			return getBasedataUsedFlexProperties(obj);
		}
		return new ArrayList<>();
	}

	private String getFlexKey(String key) {
		return String.format("$$%s__%s", getKey(), key);
	}

	private static Map<String, Object> createBaseEditFlexClientData(FlexEntityType entityType, DynamicObject data) {
		// Without data, base-data, assistant and text dimensions are sent as empty strings;
		// property kinds outside these three are never sent.
		Map<String, Object> map = new HashMap<>();
		for (IDataEntityProperty prop : entityType.getProperties()) {
			if (data == null && (prop instanceof BasedataProp || prop instanceof AssistantProp || prop instanceof TextProp)) {
				map.put(prop.getName(), "");
				continue;
			} else if (prop instanceof BasedataProp) {
				Object arr = getBasedataDisplayVal((BasedataProp) prop, (DynamicObject) prop.getValue(data));
				map.put(prop.getName(), arr);
			} else if (prop instanceof AssistantProp) {
				Object arr = getBasedataDisplayVal((AssistantProp) prop, (DynamicObject) prop.getValue(data));
				map.put(prop.getName(), arr);
			} else if (prop instanceof TextProp){
				Object text = prop.getValue(data);
				map.put(prop.getName(), text);
			}
		}
		return map;
	}

	private static Object getBasedataDisplayVal(BasedataProp prop, DynamicObject data) {
		// Returns [number, name, search value], with locale strings turned into plain strings.
		// When the type has no name property, slot 1 takes the value of slot 0. The search slot
		// uses the name when the property's edit-search setting is "name" and the number
		// otherwise.
		Object[] arr = new Object[3];
		BasedataEntityType dt = (BasedataEntityType) (prop.getComplexType());
		String nameKey = dt.getNameProperty();
		String numberKey = dt.getNumberProperty();
		IDataEntityProperty numberProp = dt.findProperty(numberKey);
		if (numberProp != null && data != null)
			arr[0] = numberProp.getValueFast(data);
		IDataEntityProperty nameProp = dt.findProperty(nameKey);
		if (nameProp != null && data != null) {
			arr[1] = nameProp.getValueFast(data);
			if (arr[1] instanceof ILocaleString) {
				arr[1] = arr[1].toString();
			}
		}
		if (StringUtils.isBlank(nameKey)) {
			arr[1] = arr[0];
		}
		//按编辑检索属性（名称或编码）取检索显示值
		IDataEntityProperty searchProp = dt.findProperty("name".equals(prop.getEditSearchProp()) ? nameKey : numberKey);
		if(searchProp != null && data != null){
			arr[2] = searchProp.getValueFast(data);
			if (arr[2] instanceof ILocaleString) {
				arr[2] = arr[2].toString();
			}
		}
		return arr;
	}

	private void closeFlexPanel(Map<String, Object> map) {
		// Plugins get a FlexBeforeClosedEvent carrying the base-data and flex keys and can cancel
		// it. Otherwise the client panel is closed through the entry control for entry fields, or
		// through this field. The caller has already saved the data by this point.
		FormViewPluginProxy pluginProxy = getView().getService(FormViewPluginProxy.class);
		FlexBeforeClosedEvent event = new FlexBeforeClosedEvent(getView());
		String baseKey = getRelateBasedataProp().getName();
		event.setBasedataKey(baseKey);
		event.setFlexKey(prop.getName());
		pluginProxy.fireFlexBeforeClosed(event);
		if (event.isCancel()) {
			return;
		}

		if (isEntryProperty(prop)) {
			String entryKey = prop.getParent().getName();
			clientViewProxy.invokeControlMethod(entryKey, "closeFlexible", map);
		} else {
			clientViewProxy.invokeControlMethod(getKey(), "closeFlexible", map);
		}
	}

	private MainEntityType getFlexEntityType(DynamicObject dataEntity) {
		// Entity types are cached per control instance by base-data entity name and primary key,
		// so rows sharing the same base data reuse one type. Rows without base data get Empty and
		// are not cached.
		BasedataProp refBDProp = getRelateBasedataProp();
		DynamicObject baseData = (DynamicObject) refBDProp.getValue(dataEntity);
		if (baseData == null) {
			return MainEntityType.Empty;
		}
		Object bdPKValue = baseData.getPkValue();
		FlexEdit.ParentBDValue parentBDValue = new FlexEdit.ParentBDValue(baseData.getDataEntityType().getName(), bdPKValue);
		MainEntityType flexType = this.flexTypes.get(parentBDValue);
		if (flexType != null) {
			return flexType;
		}
		List<Long> flexPropertyIds = getBasedataUsedFlexProperties(baseData);
		if (flexPropertyIds.isEmpty()) {
			flexType = MainEntityType.Empty;
		} else {
			String entityKey = getModel().getDataEntityType().getName();
			flexType = FlexEntityMetaUtils.getBasedataPropFlexEntityType(entityKey, getKey(), getFlexTypeId(),
					flexPropertyIds);
		}
		this.flexTypes.put(parentBDValue, flexType);
		return flexType;
	}

	private void showFlexEdit() {
		showFlexEdit(false);
	}

	private void showFlexEdit(boolean isAllLock) {
		// Stores the row in the page cache, because getFlexModel() reads it back on server-side
		// opens, and then builds a fresh model. Listeners run after the model is built, so a
		// cancel leaves the model in place but sends no metadata.
		int rowIndex = getCurrentRowIndex();
		IPageCache pageCache = getView().getService(IPageCache.class);
		pageCache.put(FlexEdit.CURRENTINDEX, String.valueOf(rowIndex));

		String baseKey = getRelateBasedataProp().getName();
		DynamicObject baseData = (DynamicObject) getModel().getValue(baseKey, rowIndex);
		List<Long> flexPropertyIds = getBasedataUsedFlexProperties(baseData);
		createShowFormFlexModel(baseData, rowIndex, flexPropertyIds);

		final ShowFlexEditEvent evt = new ShowFlexEditEvent(this, rowIndex, baseKey);
		if (showFlexEditListeners != null) {
			for (ShowFlexEditListener l : showFlexEditListeners) {
				try (EntityTraceSpan span = EntityTracer
						.create(FlexEdit.SPAN_TYPE_PLUGIN, l.getClass().getName() + ".showFlexEdit")) {
					l.showFlexEdit(evt);
				}
			}
			if (evt.isCancel()) {
				return;
			}
		}

		Map<String, Object> clientFormMeta = getFlexMeta(baseData, flexPropertyIds);
		if (isAllLock) {
			// View-only opens put the lock entry "l" with value 55 into the form meta.
			clientFormMeta.put("l", 55);
		}
		// Entry fields open the panel through the entry control with the row and field key; header
		// fields call showFlexible on this control with the meta alone.
		if (isEntryProperty(getProperty())) {
			Map<String, Object> map = new HashMap<>();
			map.put("r", rowIndex);
			map.put("k", key);
			map.put("flexMeta", clientFormMeta);
			clientViewProxy.invokeControlMethod(getEntryControlKey(), "showFlexible", map);
		} else {
			clientViewProxy.invokeControlMethod(key, "showFlexible", clientFormMeta);
		}
	}

	private IDataModel createShowFormFlexModel(DynamicObject baseData, int rowIndex, List<Long> flexPropertyIds) {
		// Always creates a new model, passing null so that no earlier model is reused. Without
		// base data or enabled dimensions the model is Empty. Otherwise it is filled from the
		// row's stored flex value, or with fresh data when the row has none, and then cached.
		if (baseData == null || flexPropertyIds.isEmpty()) {
			this.flexModel = view.createFlexModel(null, MainEntityType.Empty);
			return this.flexModel;
		}

		DynamicObject flexData = (DynamicObject) getModel().getValue(getFieldKey(), rowIndex);
		String formId = getView().getFormShowParameter().getFormId();
		if (FlexEntityMetaUtils.isOutLog()) {
			StringBuilder debugStr = new StringBuilder();
			Object relateBDPKValue = baseData.getPkValue();
			debugStr.append(relateBDPKValue.toString()).append(":");
			try {
				for (Long id : flexPropertyIds) {
					debugStr.append(id).append(",");
				}
				debugStr.append(System.lineSeparator());
			} catch (Exception e) {
				debugStr.append("getFlexModel debug error:").append(e.getMessage());
			}
			log.info(String.format(
					"FlexEdit - createShowFormFlexModel getFieldKey:%s, getFlexTypeId:%d, flexPropertyIds: %s",
					getFieldKey(), getFlexTypeId(), debugStr.toString()));
		}
		FlexEntityType met = FlexEntityMetaUtils.getBasedataPropFlexEntityType(formId, getKey(), getFlexTypeId(),
				flexPropertyIds);
		
		this.flexModel = view.createFlexModel(null, met);

		this.flexModel.beginInit();
		if (flexData == null) {
			this.flexModel.createNewData();
		} else {
			DynamicObject flexValueObject = createFlexDataDynamicObject(flexData, met);
			this.flexModel.createNewData(flexValueObject);
		}
		this.flexModel.endInit();
		this.flexModel.updateCache();
		return this.flexModel;
	}

	private boolean isEntryProperty(IDataEntityProperty property) {
		IDataEntityType propParentType = property.getParent();
		return propParentType instanceof EntryType;
	}

	private int getParentRowIndex() {
		// Stays -1 unless the property sits in a sub-entry; then the parent entry's current row is
		// returned.
		int parentRowIndex = -1;
		IDataEntityType pet = getProperty().getParent();
		if (pet instanceof SubEntryType) {
			parentRowIndex = getModel().getEntryCurrentRowIndex(pet.getParent().getName());
		}
		return parentRowIndex;
	}

	/**
	 * 检查模型初始化索引
	 * @param initRows
	 * @param initParentRows
	 * @return
	 */
	private boolean checkFlexModelInitIndex(String initRows, String initParentRows) {
		// Validates the two recorded lists. Both blank means nothing is recorded (false), and both
		// present with equal counts means usable (true). One blank with the other present, or
		// unequal counts such as "0,3" with "-1", throws a KDBizException naming the field.
		if (StringUtils.isBlank(initRows) && StringUtils.isBlank(initParentRows)) {
			return false;
		} else if (StringUtils.isNotBlank(initRows) && StringUtils.isNotBlank(initParentRows)) {
			String[] rowindexes = initRows.split(",");
			String[] parentrowindexes = initParentRows.split(",");
			if (rowindexes.length != parentrowindexes.length) {
				log.warn(String.format("flex debug: the lengths of rowindexes and parentrowindexes are not equal. "
						+ "the length of rowindexes: %s,  the length of parentrowindexes: %s", rowindexes.length,
						parentrowindexes.length));
				FlexEntityMetaUtils.outLog(FLEX_EDIT, "checkFlexModelIndex",
						"flex debug: the lengths of rowindexes and parentrowindexes are not equal. ");
				throw new KDBizException(String.format(ResManager.loadKDString("弹性域字段%s行号缓存错误。", "FlexEdit_5",
						BOS_FORM_METADATA, new Object[0]), getFieldKey()));
			} else {
				return true;
			}
		} else {
			throw new KDBizException(String.format(
					ResManager.loadKDString("弹性域字段%s行号缓存错误。", "FlexEdit_5", BOS_FORM_METADATA, new Object[0]),
					getFieldKey()));
		}
	}

	/**
	 * 获取当前行号
	 * @return
	 */
	private int getCurrentRowIndex() {
		int rowIndex = -1;
		if (isEntryProperty(getProperty())) {
			rowIndex = getModel().getEntryCurrentRowIndex(getProperty().getParent().getName());
		}
		return rowIndex;
	}

	private BasedataProp getRelateBasedataProp() {
		// Looked up once from the FlexProp's base property key and kept for the control's
		// lifetime. An empty key throws with the field's display name.
		if (refBaseProp == null) {
			String baseKey = ((FlexProp) getProperty()).getBasePropertyKey();
			if (StringUtils.isEmpty(baseKey)) {
				throw new KDBizException(String.format(
						ResManager.loadKDString("%s：关联的基础资料不能为空。", "FlexEdit_3", BOS_FORM_METADATA, new Object[0]),
						getDisplayName().getDefaultItem()));
			}
			refBaseProp = (BasedataProp) getModel().getProperty(baseKey);
		}
		return refBaseProp;
	}
	
	private Map<String,Object> createFlexControlMeta(DynamicObject baseData, List<Long> flexPropertyIds) {
		// Produces the client form meta for the given dimensions. The inner item list
		// (items[0].items) goes first to the flex basedata service and then to each pre-render
		// listener. Changes they make to that list in place appear in the returned map. Every
		// listener call is logged with the items as JSON.
		String formId = getView().getFormShowParameter().getFormId();

        CreateFlexMetaArgs flexMetaArgs = this.getFlexMetaArgs(formId, flexPropertyIds);
        Map<String, Object> map = FlexFormMetaUtils.getClientFormMeta(flexMetaArgs);
		List<Map<String, Object>> items = (List<Map<String, Object>>) ((Map)((List)map.get("items")).get(0)).get("items");
        FlexControlMetaEvent args = new FlexControlMetaEvent(this, formId, getKey(), baseData, flexPropertyIds);
        args.setItems(items);
        this.getFlexBasedataService().createFlexControlMetas(args);
		//事件通知
		if (flexControlMetaPreRenderListeners != null) {
			FlexControlMetaPreRenderEvent flexControlMetaPreRenderEvent = new FlexControlMetaPreRenderEvent(this, formId, getKey(), baseData, flexPropertyIds);
			flexControlMetaPreRenderEvent.setItems(items);
			for (FlexControlMetaPreRenderListener l : flexControlMetaPreRenderListeners) {
				try (EntityTraceSpan span = EntityTracer
						.create(SPAN_TYPE_PLUGIN, l.getClass().getName() + ".flexMetaListener")) {
					l.flexControlMetaPreRender(flexControlMetaPreRenderEvent);
					//debuglog
					log.info(String.format(
							"FlexEdit - flexControlMetaPreRenderEvent getFieldKey:%s, getFlexTypeId:%d, flexControlMeta: %s",
							getFieldKey(), getFlexTypeId(), SerializationUtils.toJsonString(items)));
				}
			}
		}
		 
        return map;
	}

	private Map<String, Object> getFlexMeta(DynamicObject baseData, List<Long> flexPropertyIds) {
		// On mobile entry fields each item is reshaped into a card field whose header and
		// dataIndex come from its caption and id.
		Map<String,Object> map = createFlexControlMeta(baseData, flexPropertyIds);
		List<Map<String, Object>> items = (List<Map<String, Object>>) ((Map)((List)map.get("items")).get(0)).get("items");
    
        if (getView() instanceof IMobileView && isEntryProperty(getProperty())) {
			for (Map<String, Object> item : items) {
				item.put("type", "cardfield");
				item.put("header", item.get("caption"));
				item.put("dataIndex", item.get("id"));
			}
		}
		return map;
	}
	
	/**
	 * 获取弹性域id
	 * @param baseData
	 * @return
	 */
	private List<Long> getBasedataUsedFlexProperties(DynamicObject baseData) {
		// Finds which flex properties the base data enables, usually through the flex property of
		// the related base-data type itself. When that type defines none and its master-id type is
		// 2, the lookup moves to the master record and to its type's flex property. A missing
		// master record yields an empty list.
		if(baseData == null) {
			return new ArrayList<>();
		}
		
		//关联的基础资料属性
		BasedataProp relateBDProp =  getRelateBasedataProp();
		//基础资料类型
		BasedataEntityType relateBDType = (BasedataEntityType) relateBDProp.getComplexType();
		//默认用基础资料的实体名
		String relateBDEntityNumber = relateBDProp.getBaseEntityId();
    	//获取基础资料对象的主键
    	Object relateBDPKValue = baseData.getPkValue();
		//基础资料配置的弹性
		String relateBDFlexPropertyKey = relateBDType.getFlexProperty();
		if((StringUtils.isBlank(relateBDFlexPropertyKey))
			&& relateBDType.getMasteridType() == 2){ //逻辑组织
			//取逻辑组织的主业务组织上的弹性域
			BasedataProp masterProp = (BasedataProp)relateBDType.getProperty(relateBDType.getMasteridPropName());
			relateBDFlexPropertyKey = ((BasedataEntityType)(masterProp.getComplexType())).getFlexProperty();
			relateBDEntityNumber = masterProp.getBaseEntityId();
			//获取主业务组织对象（分类信息）
			DynamicObject masterObj = (DynamicObject)masterProp.getValue(baseData);
			if(masterObj == null) {
				return new ArrayList<>();
			}
			//获取主业务组织对象的主键
			relateBDPKValue = masterObj.getPkValue();
		}
		//获取基础资料上启用的弹性域
		return FlexService.getBaseUseFlexProperties(relateBDEntityNumber, relateBDPKValue, relateBDFlexPropertyKey);
	}

	private static DataEntitySerializerOption debugSerializerOption() {
		DataEntitySerializerOption option = new DataEntitySerializerOption();
		option.setIncludeComplexProperty(false);// 不序列化复杂类型的值
		option.setIncludeCollectionProperty(false);// 不序列化集合类型的值
		option.setIncludeDataEntityState(false);//不序列化状态
		return option;
	}

	/**
	 * 获取弹性域创建结构的参数对象
	 * @param formId
	 * @param flexPropertyIds
	 * @return
	 */
	private CreateFlexMetaArgs getFlexMetaArgs(String formId, List<Long> flexPropertyIds) {
		// The arguments combine the form id, this control's key, the flex type and the property
		// ids. With ShowFrequent on, all ids are also flagged as frequent.
		CreateFlexMetaArgs args = new CreateFlexMetaArgs(formId, getKey(), getFlexTypeId(), flexPropertyIds);
		if (isBasedataShowFrequent()) {
			args.setShowFrequentIds(flexPropertyIds);
		}
		return args;
	}

	private boolean isServerSideOpen() {
		// Server-side open means any non-mobile view: the panel is driven by server calls here,
		// while mobile views build their meta in createFlexEdit.
		return !(getView() instanceof IMobileView);
	}

	/**
	 * 弹性域拆列显示。
	 */
	public void splitShow() {
		// Builds split columns for a grid entry, one per flex property of the flex type,
		// optionally narrowed to the grid's dimension list. Each column is a locked copy of the
		// generated editor item. The column list is cached for splitUnlock, Merge status is stored
		// when the grid configuration asks for merged display, and the entry control receives the
		// children.
		if (!splitEnable()) {
			return;
		}
		// 拆分组件开启后：
		EntryGrid entryGrid = (EntryGrid) getView().getControl(getEntryControlKey());

		// 检测拆列的基础数据上是否有弹性域。
		BasedataProp relateBDProp = getRelateBasedataProp();
		// Reading the flex property key acts as a probe. A findPropertyFailed error means the base
		// data has no flex property, so nothing is split. Other KDException codes are ignored and
		// the method carries on.
		try {
			relateBDProp.getFlexPropertyKey();
		} catch (KDException e) {
			if (e.getErrorCode() == BosErrorCode.findPropertyFailed) {
				// 隐藏拆列
				return;
			}
		}
		// 实体中的弹性域字段ids
		List<FlexProperty> flexProperties = FlexEntityMetaUtils.getFlexProperties(getFlexTypeId());
		List<Long> flexPropertyIds = new ArrayList<>(10);
		Map<String, Long> flexPropKeyIdMap = new LinkedHashMap<>(16);
		if (entryGrid != null) {
			// 过滤界面弹性域设置 需要过滤的弹性域
			List<String> flexDimissionProperties = entryGrid.getFlexDimissionProperties();
			if (flexDimissionProperties != null && !flexDimissionProperties.isEmpty()) {
				List<FlexProperty> filterProps = new ArrayList<>(10);
				// 过滤实体中的弹性域字段
				for (FlexProperty flexProperty : flexProperties) {
					// Grid dimension names use the same "$$<key>__<field>" form, and only
					// properties listed there stay. A null or empty list keeps them all.
					String flexField = String.format("$$%s__%s", getKey(), flexProperty.getFlexField());
					if(flexDimissionProperties.contains(flexField)) {
						filterProps.add(flexProperty);
					}
				}
				flexProperties = filterProps;
			}
		}
		// Maps each client dataIndex to its flex property id; the linked map keeps the flex type's
		// property order.
		for (FlexProperty property : flexProperties) {
			Long flexPropertyId = property.getId();
			flexPropertyIds.add(flexPropertyId);
			// 前端dataIndex 对应 控件key(后台key)。
			flexPropKeyIdMap.put(String.format("$$%s__%s", getKey(), property.getFlexField()), flexPropertyId);
		}
		String formId = getView().getFormShowParameter().getFormId();
		
		CreateFlexMetaArgs flexMetaArgs = this.getFlexMetaArgs(formId, flexPropertyIds);
		Map<String, Object> clientFormMeta = new HashMap<>(16);
		try {
			//获取每个弹性域自己的控件信息
			clientFormMeta = FlexFormMetaUtils.getClientFormMeta(flexMetaArgs);
		} catch (Exception e) {
			log.error("弹性域拆分显示获取拆分属性错误", e);
		}
		// A failed or empty meta build leaves both the grid and the page cache untouched.
		if (clientFormMeta == null || clientFormMeta.isEmpty()) {
			return;
		}
		Map<Object, Map<String, Object>> newItemMap = new LinkedHashMap<>(16);
		List<FlexSplitColumn> splitColumns = new ArrayList<>(10);

		List<Map<String, Object>> items = (List<Map<String, Object>>) ((Map) ((List) clientFormMeta.get("items")).get(0))
				.get("items");

		boolean serverFilterModle = false; 
		if (entryGrid != null) {
			serverFilterModle = entryGrid.isServerFilterModle();//是否是后端过滤模式
		}
		
		for (Map<String, Object> item : items) {
			Object id = item.get("id");
			Object caption = item.get("caption");
			// Only items whose id matches a flex property become cached split columns, but every
			// item is still turned into a grid column below.
			if (StringUtils.isNotBlank(id) && flexPropKeyIdMap.containsKey(id)) {
				
				FlexSplitColumn splitColumn = new FlexSplitColumn(id, (LocaleString) caption, flexPropKeyIdMap.get(id));
				splitColumns.add(splitColumn);
			}
			// 设置前让打散控件与弹性域配置关联
			Map<String, Object> newItem = new HashMap<>(item);
			// The editor copy and the header come from the item. The item, id and caption keys are
			// then removed so only column keys remain, and putIfAbsent keeps the first item for a
			// repeated id.
			newItem.put("editor", new HashMap<>((Map) item.get("item")));
			newItem.put("dataIndex", id);

			// 设置lock状态，确保所有新增拆分的列value为空
			newItem.put("l", 55);
			newItem.put("header", caption);
			newItem.remove("item");
			newItem.remove("id");
			newItem.remove("caption");
			//拆分字段后端过滤模式下 禁止排序与过滤。
			if (serverFilterModle) {
				newItem.put("sort", false);
				newItem.put("filter", false);
			}
			newItemMap.putIfAbsent(id, newItem);
		}

		// The split-column cache is written whether or not any column was found.
		String pageCacheKey = getKey() + SUFFIX_SPLIT_COLS;
		FlexSplitColsCache splitColsCache = new FlexSplitColsCache();
		if (!splitColumns.isEmpty()) {
			splitColsCache.setSplitColumns(splitColumns);
		}
		// 缓存打散字段与弹性域关系
		/**
		 * 1、判断grid配置是否已配置（是否拆分+已隐藏字段） 2、保存grid设置页面不修改此部分属性时，获取的配置为空。
		 */
		List<Map<String, Object>> newItems = getFlexSplitItems(newItemMap);
		getView().getPageCache().put(pageCacheKey, SerializationUtils.toJsonString(splitColsCache));
		// A null item list means the grid stays merged. The Merge status saved here makes
		// getFlexModel() trust the cached opened row, and the children are still sent, as null.
		if (newItems == null) {
			//合并标志不在splitColsCache中，在PageCache中保存状态。
			getView().getPageCache().put(getKey() + SUFFIX_SPLIT_STATUS, String.valueOf(FlexSplitStatus.Merge.getStatus()));
		}
		// 移除已存在的setColProp调用
		clientViewProxy.removeInvokeControlMethod(parameter -> getEntryControlKey().equals(parameter.getkey())
				&& "setColProp".equals(parameter.getmethodname()) && getKey().equals(parameter.getkey()));
		// Earlier matching setColProp calls are removed first so that only this call's children
		// reach the client.
		clientViewProxy.invokeControlMethod(getEntryControlKey(), "setColProp", getKey(), "children", newItems);
	}
	
	/**
	 * 过滤弹性域拆分列
	 * @param newItemMap
	 * @return
	 */
	private List<Map<String, Object>> getFlexSplitItems(Map<Object, Map<String, Object>> newItemMap) {
		// Applies the user's saved grid configuration to the split items. With no row for this
		// field, the items are split unless DefaultSplit is off, which gives null. Merge status,
		// or NoSet with DefaultSplit off, also gives null. Otherwise hidden children get "vi" 0
		// and saved alignments are copied.
		GridConfigDAO gridConfigDAO = new GridConfigDAO();
		List<GridConfigurationRow> configurationRows = gridConfigDAO.getGridConfig(view.getFormShowParameter().getFormId(),
				getEntryControlKey());
		GridConfigurationRow flexConfigRow = findFlexConfigRow(configurationRows);

		List<Map<String, Object>> newItems = new ArrayList<>(newItemMap.values());
		if (flexConfigRow == null) {
			if (isDefaultSplit()) {
				return newItems;
			} else {
				return null;
			}
		}
		
		FlexSplitStatus status = FlexSplitStatus.valueOf(flexConfigRow.getFlexSplit());
		if ((status == FlexSplitStatus.NoSet && !isDefaultSplit()) || status == FlexSplitStatus.Merge) {
			// 取消拆分
			return null;
		}
		List<GridConfigurationRow> childSplitColumns = flexConfigRow.getChildren();
		int hideItemCount = 0;
		for (Map<String, Object> itemMap : newItems) {
			for (GridConfigurationRow gridChildRow : childSplitColumns) {
				if (StringUtils.equals(gridChildRow.getFieldKey(), String.valueOf(itemMap.get("dataIndex")))) {
					//优先使用保存的现场
					if (gridChildRow.isHide()) {
						itemMap.put("vi", 0);
						hideItemCount++;
					}
					if (StringUtils.isNotBlank(gridChildRow.getTextAlign())) {
						itemMap.put("text-align", gridChildRow.getTextAlign());
					}
				}
			}
		}
		
		if (hideItemCount == newItems.size()) {
			new ArrayList<>(0);
		}
		
		// 调整列顺序按照gridRow中的顺序确定
		List<Map<String, Object>> orderedItems = new ArrayList<>();
		// Items are reordered to the saved child order. The reordered list is returned only when
		// the saved child count equals the item count; otherwise the original order is kept, for
		// example after a dimension was added.
		for (GridConfigurationRow gridChildRow : childSplitColumns) {
			for(Map<String, Object> itemMap : newItems) {
				if (StringUtils.equals(gridChildRow.getFieldKey(), String.valueOf(itemMap.get("dataIndex")))) {
					orderedItems.add(itemMap);
				}
			}
		}
		if (childSplitColumns.size() == newItems.size()) {
			return orderedItems;
		}
		return newItems;
	}

	/**
	 * find grid flex row
	 */
	private GridConfigurationRow findFlexConfigRow(List<GridConfigurationRow> configurationRows) {
		// Depth-first search through nested configuration rows for the row keyed by this field;
		// the first match wins.
		for (GridConfigurationRow configurationRow : configurationRows) {
			if (StringUtils.equals(getKey(), configurationRow.getFieldKey())) {
				return configurationRow;
			} else if (configurationRow.getChildren() != null && !configurationRow.getChildren().isEmpty()) {
				GridConfigurationRow childRow = findFlexConfigRow(configurationRow.getChildren());
				if (childRow != null && StringUtils.equals(getKey(), childRow.getFieldKey())) {
					return childRow;
				}
			}
		}
		return null;
	}


	/**
	 * 初始化解锁定，由于弹性域id与前端弹性域key不同
	 */
	public void splitUnlock(BindingContext bctx) {
		// Pushes per-row lock state for split columns during binding. Every row is locked when the
		// form status locks the flex field. Otherwise a column is unlocked only when the row's
		// base data enables its flex property. Nothing is sent while a split switch is in progress
		// or when no split columns are cached.
		if (!splitEnable()) {
			return;
		}
		if (StringUtils.isNotBlank(getEntryControlKey())) {
			// 正在切换，不需要刷新
			String cacheKey = String.format("%s_%s", getEntryControlKey(), "FlexSplitChange");
			if ("true".equals(getView().getPageCache().get(cacheKey))) {
				return;
			}
		}
		// 如果flexSplitColsCache没有初始化，重新加载一次。
		String flexSplitCols = getView().getPageCache().get(getKey() + SUFFIX_SPLIT_COLS);
		// pagecache中不存在时，全部都不解锁
		if (StringUtils.isNotBlank(flexSplitCols) && flexSplitColsCache == null) {
			// The cache is read from the page cache once per control instance and kept in the
			// field afterwards.
			flexSplitColsCache = SerializationUtils.fromJsonString(flexSplitCols, FlexSplitColsCache.class);
		}
		
		if (flexSplitColsCache == null || flexSplitColsCache.getSplitColumns().isEmpty()) {
			return;
		}

		List<FlexSplitColumn> cachedSplitColumns = flexSplitColsCache.getSplitColumns();
		Map<Object, List<Long>> basePkFlexSplitCols = new LinkedHashMap<>();
		// A formatter can supply precomputed enabled property ids per base-data record. Rows
		// without such an entry look up their ids directly.
		if (bctx.getFlexValueFormatter() != null) {
			basePkFlexSplitCols = bctx.getFlexValueFormatter()
					.getBasePkFlexSplitCols(getRelateBasedataProp().getBaseEntityId());
		}
		int rowIndex = bctx.getRowIndex();
		// Row index -1 binds the whole entry. Only unlock messages are sent per row here, and rows
		// without base data or a primary key get none.
		if (rowIndex == -1) {
			// 表头 所有行的计算
			int rowCount = getModel().getEntryRowCount(getProperty().getParent().getName());
			if (isFlexEditLock(rowIndex)) {
				LinkedHashSet<String> lockDataIndex = new LinkedHashSet<>(16);
				for (FlexSplitColumn cachedSplitColumn : cachedSplitColumns) {
					lockDataIndex.add(cachedSplitColumn.getDataIndex().toString());
				}
				for (int i = 0; i < rowCount; i++) {
					Map<String, Object> lockMap = new LinkedHashMap<>(16);
					lockMap.put("k", lockDataIndex);
					lockMap.put("r", i);
					clientViewProxy.setFlexSplitLockState(getEntryControlKey(), lockMap);
				}
				return;
			}
			
			for (int i = 0; i < rowCount; i++) {
				LinkedHashSet<String> dataIndex = new LinkedHashSet<>(16);
				// 根据基础资料获取对应弹性域列
				DynamicObject baseData = (DynamicObject) getModel().getValue(getRelateBasedataProp().getName(), i);
				if (baseData != null && baseData.getPkValue() != null) {
					Map<String, Object> lockMap = new LinkedHashMap<>(16);
					// Example: cached columns for properties 11, 12 and 13 and a row whose base
					// data enables 11 and 13. The dataIndexes of those two columns are unlocked
					// for that row.
					List<Long> splitFlexPropertyIds = basePkFlexSplitCols == null || basePkFlexSplitCols.get(baseData) == null
							? getBasedataUsedFlexProperties(baseData)
							: basePkFlexSplitCols.get(baseData);
					List<FlexSplitColumn> splitColumns = new ArrayList<>();
					for (FlexSplitColumn cachedSplitColumn : cachedSplitColumns) {
						if (splitFlexPropertyIds.contains(cachedSplitColumn.getFlexPropId())) {
							splitColumns.add(cachedSplitColumn);
						}
					}
					for (FlexSplitColumn splitColumn : splitColumns) {
						dataIndex.add((String) splitColumn.getDataIndex());
					}
					lockMap.put("k", dataIndex);
					lockMap.put("r", i);
					clientViewProxy.setFlexSplitUnLockState(getEntryControlKey(), lockMap);
				}
			}
		} else {
			// A locked status locks every split column in every entry row, not just the bound row.
			if (isFlexEditLock(rowIndex)) {
				int rowCount = getModel().getEntryRowCount(getProperty().getParent().getName());
				// 锁定所有行的全部拆分列
				LinkedHashSet<String> lockDataIndex = new LinkedHashSet<>(16);
				for (FlexSplitColumn cachedSplitColumn : cachedSplitColumns) {
					lockDataIndex.add(cachedSplitColumn.getDataIndex().toString());
				}
				for (int i = 0; i < rowCount; i++) {
					Map<String, Object> lockMap = new LinkedHashMap<>(16);
					lockMap.put("k", lockDataIndex);
					lockMap.put("r", i);
					clientViewProxy.setFlexSplitLockState(getEntryControlKey(), lockMap);
				}
				return;
			} 
			LinkedHashSet<String> dataIndex = new LinkedHashSet<>(16);
			// 根据基础资料获取对应弹性域列
			DynamicObject baseData = (DynamicObject) getModel().getValue(getRelateBasedataProp().getName(), rowIndex);
			if (baseData != null && baseData.getPkValue() != null) {
				List<Long> splitFlexPropertyIds = basePkFlexSplitCols == null || basePkFlexSplitCols.get(baseData) == null
						? getBasedataUsedFlexProperties(baseData)
						: basePkFlexSplitCols.get(baseData);
				List<FlexSplitColumn> splitColumns = new ArrayList<>();
				for (FlexSplitColumn cachedSplitColumn : cachedSplitColumns) {
					if (splitFlexPropertyIds.contains(cachedSplitColumn.getFlexPropId())) {
						splitColumns.add(cachedSplitColumn);
					}
				}
				for (FlexSplitColumn splitColumn : splitColumns) {
					dataIndex.add((String) splitColumn.getDataIndex());
				}
			}
			// 未启用的拆分列需要锁定
			LinkedHashSet<String> lockDataIndex = new LinkedHashSet<>(16);
			// Single-row binding also locks the columns the row's base data does not enable, such
			// as property 12 in the example above. A row without base data locks every split
			// column, and each message is sent only when its set is non-empty.
			for (FlexSplitColumn cachedSplitColumn : cachedSplitColumns) {
				if (!dataIndex.contains(cachedSplitColumn.getDataIndex().toString())) {
					lockDataIndex.add(cachedSplitColumn.getDataIndex().toString());
				}
			}

			if (lockDataIndex.size() > 0) {
				Map<String, Object> lockMap = new LinkedHashMap<>(16);
				lockMap.put("k", lockDataIndex);
				lockMap.put("r", rowIndex);
				clientViewProxy.setFlexSplitLockState(getEntryControlKey(), lockMap);
			}

			if (dataIndex.size() > 0) {
				Map<String, Object> unlockMap = new LinkedHashMap<>(16);
				unlockMap.put("k", dataIndex);
				unlockMap.put("r", rowIndex);
				clientViewProxy.setFlexSplitUnLockState(getEntryControlKey(), unlockMap);
			}
		}
	}

	/**
	 * 弹性域全字段锁定
	 * 
	 * @param rowIndex
	 * @return
	 */
	private boolean isFlexEditLock(int rowIndex) {
		// Status comes from the bill status for bill views and from the form status otherwise. For
		// whole-entry binding (row -1) on bills with a billstatus field it is derived again. VIEW
		// gives 2. billstatus "A" gives 1 when the data was loaded from the database and 0
		// otherwise, "B" gives 4, and "C" gives 5.
		FormShowParameter formShowParameter = getView().getFormShowParameter();
		int statusVal = (getView() instanceof IBillView) ? ((BillShowParameter) formShowParameter).getBillStatus().getValue() : formShowParameter.getStatus().getValue();
		if (rowIndex == -1) {
			IDataEntityProperty property = getModel().getProperty("billstatus");
			if (property != null && getView() instanceof IBillView) {
				if (getView().getFormShowParameter().getStatus() == OperationStatus.VIEW) {
					statusVal = 2;
				} else {
					String value = (String) getModel().getValue("billstatus");
					if ("A".equals(value)) {
						boolean bFromDb = getModel().getDataEntity().getDataEntityState().getFromDatabase();
						statusVal = bFromDb ? 1 : 0;
					} else if ("B".equals(value))
						statusVal = 4;
					else if ("C".equals(value))
						statusVal = 5;
				}
			}
		}
		int lockValue = getLockIntegerVal();
		// Each status tests its own bit of the lock value: 0 with 1, 1 with 2, 2 with 4, 4 with
		// 16, and 5 with 32. For example, lock value 5 locks at statuses 0 and 2 only, and any
		// other status never locks.
		if ((statusVal == 0 && (lockValue & 1) == 1)|| (statusVal == 1 && (lockValue & 2) == 2) ||
			(statusVal == 2 && (lockValue & 4) == 4) ||
			(statusVal == 4 && (lockValue & 16) == 16) ||
			(statusVal == 5 && (lockValue & 32) == 32)) {
			return true;
		}
		return false;
	}

	/**
	 * 点击确定按钮保存数据
	 * 
	 * @param row
	 */
	public void splitSaveFlexData(int row) {
		// Uses the same guard as tryCloseFlexible. While the distributed isFlexEdit flag is set
		// for this field nothing is saved. Otherwise the row is saved and, on non-mobile views,
		// the models are released, without closing any panel.
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache(null, new DistributeCacheHAPolicy(true, true));
		String accountId = CacheKeyUtil.getAcctId();
		String type = String.format("%s_%s_isFlexEdit", accountId, view.getPageId());
		String isFlexEdit = cache.get(type, getKey() + "_isFlexEdit");
		if (isFlexEdit == null) {
			saveFlexData(row);
			if (isServerSideOpen()) {
				release();
			}
		} else {
			FlexEntityMetaUtils.outLog(FLEX_EDIT, "splitSaveFlexData",
					"flex debug: FlexEdit splitSaveFlexData() is not saved. ");
		}
	}

	/**
	 * 判断是否启用拆分
	 * 
	 * @return
	 */
	public boolean splitEnable() {
		// 移动端
		if (getView() instanceof IMobileView) 
			return false;		

		// Besides a non-mobile view, splitting needs NeedSplit on, an entry field with a grid
		// control, no server-side filter mode and the grid view type.
		if (!isNeedSplit()) 
			return false;		

		// 非分录类型
		if (getProperty() != null && !isEntryProperty(getProperty())) 
			return false;

		EntryGrid entryGrid = (EntryGrid) getView().getControl(getEntryControlKey());
		if (entryGrid == null) { //无分录的弹性域
			return false;
		}

		if (entryGrid.isServerFilterModle()) 
			return false;
		
		//非表格视图不支持拆分列
		if (entryGrid.getEntryState().getEntryViewType() != EntryViewType.GridView)
			return false;
		
		return true;
	}

	/**
	 * Key of the flexTypes cache: a base-data entity name and primary key compared by value, so
	 * two loads of the same record share one cached flex type.
	 */
	static class ParentBDValue {

		private String bdType;
		private Object bdPKValue;

		public ParentBDValue(String bdType, Object bdPKValue) {
			this.bdType = bdType;
			this.bdPKValue = bdPKValue;
		}

		public String getBDType() {
			return this.bdType;
		}

		public Object getBDPKValue() {
			return this.bdPKValue;
		}

		@Override
		public String toString() {
			return String.format("{bdType=%s, bdPKValue=%s}", bdType, bdPKValue);
		}

		@Override
		public int hashCode() {
			// Hashes both fields with the 31 multiplier, counting null as 0, which keeps the hash
			// consistent with equals.
			int hashcode = 1;
			hashcode = 31 * hashcode + (bdType == null ? 0 : bdType.hashCode());
			hashcode = 31 * hashcode + (bdPKValue == null ? 0 : bdPKValue.hashCode());
			return hashcode;
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof ParentBDValue)) {
				return false;
			}

			ParentBDValue other = (ParentBDValue) obj;
			if (!equalsValue(bdType, other.getBDType())) {
				return false;
			}

			if (!equalsValue(bdPKValue, other.getBDPKValue())) {
				return false;
			}

			return true;
		}

		private boolean equalsValue(Object v1, Object v2) {
			if (v1 == null) {
				return v2 == null;
			}
			return v1.equals(v2);
		}
	}

}
