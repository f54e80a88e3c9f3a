/*
 * Implements the editor control for a single-type basedata reference field. It builds the F7 list
 * parameters (filters, use organizations, version date, permission rules), opens the picker on
 * desktop or mobile, and writes the returned selection into the data model on header or entry
 * rows. Typed input goes through setItemByNumber and setItemByIdFromClient. Both build the same
 * list parameters first, so the value is resolved under the filters the list would apply, while
 * getLookUpList feeds the dropdown and leaves its search filter in searchFilter for
 * createAndSetListShowParameter to append. Plugin listeners registered through the add methods are
 * fired at each stage, each inside a trace span. Custom QFilters and fuzzy-search settings are
 * kept in the page cache so they outlive this instance, while is_F7Click, useOrgIds and
 * searchFilter are instance fields that one call sets and a later call reads.
 */
package kd.bos.form.field;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.base.BaseDataControllerService;
import kd.bos.base.BaseShowParameter;
import kd.bos.base.BasedataHelper;
import kd.bos.base.IBasedataController;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.MobileFormPosition;
import kd.bos.bill.OperationStatus;
import kd.bos.capacity.limiter.CapacityLimiter;
import kd.bos.capacity.limiter.CapacityScene;
import kd.bos.config.RateLimiterConfiguration;
import kd.bos.context.RequestContext;
import kd.bos.data.ParameterHelper;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.ITreeEntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.PermissionControlType;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforeSetItemValueEventArgs;
import kd.bos.entity.datamodel.events.ModelEventProxy;
import kd.bos.entity.datamodel.events.PropChangedContainer;
import kd.bos.entity.filter.FilterUtil;
import kd.bos.entity.filter.TypeChange;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.nameversion.NameVersionService;
import kd.bos.entity.param.BillParam;
import kd.bos.entity.param.FuzzySearch;
import kd.bos.entity.param.MobileListF7Config;
import kd.bos.entity.param.ShowColumn;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.MasterBasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.rule.RuleContainer;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.filter.helper.BaseDataSearchHelper;
import kd.bos.filter.helper.QueryLookUpdataParameter;
import kd.bos.form.BindingContext;
import kd.bos.form.CloseCallBack;
import kd.bos.form.CoreShowFormHelper;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.IPageCache;
import kd.bos.form.OrgFullNameService;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.container.Tab;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.EntryViewType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.events.AddFuzzySearchEvent;
import kd.bos.form.field.events.AfterBindingDataEvent;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BaseDataCustomControllerEvent;
import kd.bos.form.field.events.BasedataControllerSourceEnum;
import kd.bos.form.field.events.BasedataEditListener;
import kd.bos.form.field.events.BasedataFuzzySearchEvent;
import kd.bos.form.field.events.BasedataFuzzySearchListener;
import kd.bos.form.field.events.BeforeBasedataSetValueEvent;
import kd.bos.form.field.events.BeforeBasedataSetValueListener;
import kd.bos.form.field.events.BeforeF7PrepareUserOrgsEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeF7ViewDetailEvent;
import kd.bos.form.field.events.BeforeQuickAddNewEvent;
import kd.bos.form.field.events.BeforeQuickAddNewListener;
import kd.bos.form.field.events.CellTipsClickEvent;
import kd.bos.form.field.events.CellTipsClickListener;
import kd.bos.form.field.events.FuzzySearchParameter;
import kd.bos.form.field.events.FuzzySearchsListener;
import kd.bos.form.flex.FlexSplitStatus;
import kd.bos.form.flex.IFlexEdit;
import kd.bos.form.rule.FormRuleExecuteContext;
import kd.bos.lang.Lang;
import kd.bos.list.IMobileListView;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.list.query.impl.BaseData;
import kd.bos.list.query.impl.BaseDataQuery;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.parameter.MobileListParam;
import kd.bos.permission.api.ICorePermissionService;
import kd.bos.permission.api.PermissionService;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.DispatchService;
import kd.bos.service.ITimeService;
import kd.bos.service.IUserService;
import kd.bos.service.ServiceFactory;
import kd.bos.service.lookup.ServiceLookup;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

import org.apache.commons.beanutils.ConvertUtils;

/**
 * 单类别基础资料字段编辑器。
 */
@SdkPublic
@KSObject
public class BasedataEdit extends FieldEdit implements ICloseCallBack {

	private static final Log log = LogFactory.getLog(BasedataEdit.class);
	// 一次性刷新行数阈值
	private static final int STOP_REFRESH_GRID_ROW_SIZE = 5;
	/**
	 * Resource project name passed to every ResManager.loadKDString call here, so all messages of
	 * this control resolve from the same bundle.
	 */
	private static final String BOS_FORM_METADATA = "bos-form-metadata";

	/**
	 * Span type and tag names shared by the plugin-call spans and by the traced exceptions thrown
	 * from checkNullException, createShowMobileListForm and modelSetEntryValue.
	 */
	private static final String SPAN_TYPE_PLUGIN = "plugin";
	private static final String SPAN_TYPE_BASEDATAEDIT = "BasedataEdit";
	private static final String SPAN_TAG_FIELDKEY = "fieldKey";
	private static final String SPAN_TAG_BASEENTITYID = "baseEntityId";
	/**
	 * Compared against each comma-separated entry of the base entity's inherit path in
	 * isBaseTreeTpl. A match switches getFeqData to its tree-aware query.
	 */
	private static final String BASE_TREE_TPL = "b0d31cea000001ac";

	/**
	 * F7选择前监听器
	 */
	protected List<BeforeF7SelectListener> beforeF7SelectListeners;
	/**
	 * 快速新增基础资料监听器
	 */
	protected List<BeforeQuickAddNewListener> beforeQuickAddNewListeners;
	/**
	 * 模糊搜索的监听器
	 */
	protected List<BasedataFuzzySearchListener> fuzzySearchListeners;
	/**
	 * 查看详情前监听器
	 */
	List<Consumer<BeforeF7ViewDetailEvent>> beforeF7ViewDetailListeners = new ArrayList<Consumer<BeforeF7ViewDetailEvent>>();

	/**
	 * 提示点击监听器
	 */
	protected List<CellTipsClickListener> cellTipsClickListeners;
	/**
	 * 基础资料控件监听器
	 */
	protected List<BasedataEditListener> basedataEditListeners;
	/**
	 * 选择资料后的监听器
	 */
	protected List<AfterF7SelectListener> afterF7SelectListeners;
	/**
	 * 基础资料设置值前的监听器
	 */
	private List<BeforeBasedataSetValueListener> beforeBasedataSetValueListeners = new ArrayList<BeforeBasedataSetValueListener>();
	/**
	 * 是否显示冻结，已冻结的基础资料是否可选
	 */
	protected boolean is_ShowUsed = true;
	/**
	 * F7多选
	 */
	private boolean f7MultipleSelect = true;
	/**
	 * F7补录
	 */
	private boolean f7BatchFill = true;

	/**
	 * 是否显示常用
	 */
	private boolean is_ShowFrequent;

    /**
     * 一次性触发属性值变化监听的标志（默认没开启）
     * F7选择的行数>=5时生效
     */
    private boolean batchFirePropChanged = false;
    /**
     * 展示样式
     */
    private int displayStyle;
    /**
     * 引用布局ID
     */
    private String layoutId;

    /**
     * 取是否显示常用信息
     * 
     * @return true-显示常用信息， false-不显示常用信息
     */
	@SimplePropertyAttribute(name = "ShowFrequent")
	public boolean isShowFrequent() {
		// Read by createAndSetListShowParameter, createMobileListParam and showFrequent. When
		// false, showFrequent returns at once and no frequent data is sent to the client.
		return is_ShowFrequent;
	}

	/**
	 * 设置是否显示常用信息
	 * 
	 * @param isShowFrequent true-显示常用信息， false-不显示常用信息
	 */
	public void setShowFrequent(boolean isShowFrequent) {
		this.is_ShowFrequent = isShowFrequent;
	}

    /**
     * 取展示样式
     * 
     * @return 展示样式
     */
    @SimplePropertyAttribute
    public int getDisplayStyle() {
        // getLookUpData reads this to size the dropdown page. A value of 0 uses the fuzzy-search
        // page size; any other value fixes the page at 50 rows.
        return displayStyle;
    }

    /**
     * 设置展示样式
     * @param displayStyle 展示样式
     */
    public void setDisplayStyle(int displayStyle) {
        this.displayStyle = displayStyle;
    }

    /**
     * 取引用布局ID
     * 
     * @return 引用布局ID
     */
    @SimplePropertyAttribute(name = "RefLayout")
    public String getLayoutId() {
        // When non-empty, hasLayout turns true and viewDetail opens this layout's form instead of
        // the base entity form.
        return layoutId;
    }

    /**
     * 设置引用布局ID
     * 
     * @param layoutId 引用布局ID
     */
    public void setLayoutId(String layoutId) {
        this.layoutId = layoutId;
    }

    private boolean hasLayout(){
        return StringUtils.isNotEmpty(layoutId);
    }

	/**
	 * 显示字段
	 */
	protected String displayProp;

	// 检索字段属性
	protected String editSearchProp;

	/**
	 * 设置过滤条件
	 */
	protected List<QFilter> qFilters;

	/**
	 * 辅助资料
	 */
	private String flexKey;


	/**
	 * Only the view-detail and before-set-value listener lists exist from construction. The other
	 * listener lists stay null until their first add call, which is why every fire method
	 * null-checks them.
	 */
	public BasedataEdit() {
	}

	/**
	 * 取是否显示已冻结的资料
	 * 
	 * @return -
	 */
	@SimplePropertyAttribute(name = "ShowUsed")
	@DefaultValueAttribute("true")
	public boolean isShowUsed() {
		// Copied into the list parameter as showUsed, which also feeds
		// FilterUtil.buildDataPermissionFilter. When false, createAndSetListShowParameter
		// additionally marks the list with F7ClickByFilter.
		return this.is_ShowUsed;
	}

	/**
	 * 设置是否显示已冻结的资料
	 * 
	 * @param isShowUsed -
	 */
	public void setShowUsed(boolean isShowUsed) {
		this.is_ShowUsed = isShowUsed;
	}


    /**
     * 取F7多选
     * 
     * @return true - F7多选; false - F7单选
     */
	@SimplePropertyAttribute(name = "F7MultipleSelect")
    @DefaultValueAttribute("true")
    public boolean isF7MultipleSelect() {
        // On entry fields, createShowListForm requests a multi-select list only when this is true.
        // modelSetEntryValue then writes one selected row per entry row; when false, only the
        // first selected row is used.
        return f7MultipleSelect;
    }

    /**
     * 设置F7多选
     * 
     * @param f7MultipleSelect true - F7多选; false - F7单选
     */
    public void setF7MultipleSelect(boolean f7MultipleSelect) {
        this.f7MultipleSelect = f7MultipleSelect;
    }

    /**
     * 取F7补录
     * 
     * @return 是否F7补录
     */
    @SimplePropertyAttribute(name = "F7BatchFill")
    @DefaultValueAttribute("true")
    public boolean isF7BatchFill() {
		// Only consulted when multi-select is off on an entry field. batchFill then copies the
		// chosen value into every other entry row whose value is still null.
		return f7BatchFill;
	}

	/**
	 * 设置f7补录
	 * 
	 * @param f7BatchFill -
	 */
	public void setF7BatchFill(boolean f7BatchFill) {
		this.f7BatchFill = f7BatchFill;
	}

    /**
     * 一次性触发属性值变化监听的标志
     * @return true - 一次性触发; false - 不一次性触发
     */
    public boolean isBatchFirePropChanged() {
        // modelSetValue suspends form rules and property-changed handling only when this is true
        // and at least STOP_REFRESH_GRID_ROW_SIZE (5) rows were selected. With 4 rows, each
        // setValue still fires its own events.
        return batchFirePropChanged;
    }

    /**
     * 设置一次性触发属性值变化监听
     * @param batchFirePropChanged true - 一次性触发; false - 不一次性触发
     */
    public void setBatchFirePropChanged(boolean batchFirePropChanged) {
        this.batchFirePropChanged = batchFirePropChanged;
    }

    /**
	 * 取第一个qFilter
	 * 
	 * @return qFilter
	 */
	@KSMethod
	public QFilter getQFilter() {
		// Goes through getQFilters, so a list restored from the page cache is seen too. Returns
		// null when no list exists or it is empty; otherwise it returns the first entry only.
		if (getQFilters() == null || getQFilters().isEmpty()) {
			return null;
		}
		return getQFilters().get(0);
	}

    /**
     * 设置QFilter
     * 
     * @param qFilter QFilter
     */
	@KSMethod
	public void setQFilter(QFilter qFilter) {
		// The list is passed through setQFilters so it is serialized into the page cache as well
		// as kept on the field.
		List<QFilter> filters = qFilters == null ? new ArrayList<>() : new ArrayList<>(qFilters);
		filters.add(qFilter);
		setQFilters(filters);
	}

    /**
     * 设置QFilter集合
     * 
     * @param qFilters QFilter集合
     */
	public void setQFilters(List<QFilter> qFilters) {
		// Each filter is stored as its serialized string so getQFilters can rebuild the list on a
		// later request, when the field of a new instance is null. The cache key is scoped by
		// control key: a key of "k1" gives "k1_prop_qfilter". The argument is iterated directly,
		// so it must not be null.
		List<String> filters = new ArrayList<>(10);
		for (QFilter qFilter : qFilters) {
			filters.add(qFilter.toSerializedString());
		}
		String cacheKey = String.format("%s_%s_%s", getKey(), "prop", "qfilter");
		IPageCache pageCache = getView().getService(IPageCache.class);
		pageCache.put(cacheKey, SerializationUtils.toJsonString(filters));
		this.qFilters = qFilters;
	}

	/**
	 * 取QFilter集合
	 * 
	 * @return QFilter集合
	 */
	public List<QFilter> getQFilters() {
		// The field wins when set. Only when it is null and the cache holds an entry is the list
		// deserialized and stored back on the field, so later calls skip the cache. Returns null
		// if neither source has anything.
		String cacheKey = String.format("%s_%s_%s", getKey(), "prop", "qfilter");
		IPageCache pageCache = getView().getService(IPageCache.class);
		// 优先从页面缓存恢复
		if (this.qFilters == null && pageCache.get(cacheKey) != null) {
			List<String> filters = SerializationUtils.fromJsonStringToList(pageCache.get(cacheKey), String.class);
			qFilters = new ArrayList<>(10);
			for (String filter : filters) {
				qFilters.add(QFilter.fromSerializedString(filter));
			}
		}
		return qFilters;
	}

    /**
     * 取displayProp属性的值
     * 
     * @return displayProp属性的值
     */
    @SimplePropertyAttribute
    public String getDisplayProp() {
        return displayProp;
    }

    /**
     * 设置displayProp属性的值
     * 
     * @param displayProp displayProp属性的值
     */
    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    /**
     * 取editSearchProp属性的值
     * 
     * @return editSearchProp属性的值
     */
    @SimplePropertyAttribute
    public String getEditSearchProp() {
		return editSearchProp;
	}

    /**
     * 设置editSearchProp属性的值
     * 
     * @param editSearchProp editSearchProp属性的值
     */
    public void setEditSearchProp(String editSearchProp) {
		this.editSearchProp = editSearchProp;
	}

    /**
     * 取flexKey属性的值
     * 
     * @return flexKey属性的值
     */
    @SimplePropertyAttribute
    public String getFlexKey() {
		return flexKey;
	}

    /**
     * 设置flexKey属性的值
     * 
     * @param flexKey flexKey属性的值
     */
    public void setFlexKey(String flexKey) {
		this.flexKey = flexKey;
	}

	/**
	 * 添加F7选择前监听器
	 * 
	 * @param listener
	 */
	@KSMethod
	public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
		// The list is created on first use. Both fireBeforeF7SelectEvent and getPluginUserOrg read
		// it, including the list of a tiled-view twin control found by findTiledViewControl.
		if (this.beforeF7SelectListeners == null) {
			this.beforeF7SelectListeners = new ArrayList<>();
		}
		this.beforeF7SelectListeners.add(listener);
	}

	/**
	 * 模糊搜索结果集监听器数组
	 */
	List<FuzzySearchsListener> fuzzzySearchListeners = new ArrayList<>();

    /**
     * 添加模糊搜索结果集监听器
     * 
     * @param fuzzySearchListener
     *            the fuzzy search listener
     */
    public void addFuzzzySearchListeners(final FuzzySearchsListener fuzzySearchListener)
    {
        if (this.fuzzySearchListeners == null) {
            this.fuzzySearchListeners = new ArrayList<>();
        }
        this.fuzzzySearchListeners.add(fuzzySearchListener);
    }


	/**
	 * 添加F7选择后的监听器
	 * 
	 * @param listener
	 */
	@KSMethod
	public void addAfterF7SelectListener(AfterF7SelectListener listener) {
		// Listeners run after closedCallBack, setItemByNumber or setItemByIdFromClient has written
		// the model value, so they see the new value.
		if (this.afterF7SelectListeners == null) {
			this.afterF7SelectListeners = new ArrayList<>();
		}
		this.afterF7SelectListeners.add(listener);
	}

    /**
     * 添加查看详情前监听器
     * 
     * @param listener
     *            the listener
     */
    public void addBeforeF7ViewDetailListener(final Consumer<BeforeF7ViewDetailEvent> listener)
    {
        // viewDetail runs these in registration order and checks the event's cancel flag only
        // after all have run. Any listener can therefore stop the detail form from opening.
        this.beforeF7ViewDetailListeners.add(listener);
    }

    /**
     * 添加模糊搜索监听器
     * 
     * @param listener
     *            the listener
     */
    public void addBasedataFuzzySearchListener(final BasedataFuzzySearchListener listener)
    {
        // Fired in getLookUpData with the trimmed page of rows and the shown field ids. The
        // event's query data after all listeners is what is sent to the client, so a listener may
        // filter or reorder rows.
        if (this.fuzzySearchListeners == null) {
            this.fuzzySearchListeners = new ArrayList<>();
        }
        this.fuzzySearchListeners.add(listener);
    }

    /**
     * 添加提示点击监听器
     * 
     * @param listener
     *            the listener
     */
    public void addTipsClickListener(final CellTipsClickListener listener)
    {
        // All registered listeners receive the same CellTipsClickEvent in cellTipsClick.
        if (this.cellTipsClickListeners == null) {
            this.cellTipsClickListeners = new ArrayList<>();
        }
        this.cellTipsClickListeners.add(listener);
    }

    /**
     * 添加基础资料控件监听器
     * 
     * @param listener
     *            the listener
     */
    public void addBasedataEditListener(final BasedataEditListener listener)
    {
        // Used in getBindingBasedataValue: after binding, a listener may set a display or
        // edit-search prop on the event, and that replaces the matching slot of the bound array.
        if (this.basedataEditListeners == null) {
            this.basedataEditListeners = new ArrayList<>();
        }
        this.basedataEditListeners.add(listener);
    }

    /**
     * 添加快速新增前监听器
     * 
     * @param listener
     *            the listener
     */
	@KSMethod
    public void addBeforeQuickAddNewListener(final BeforeQuickAddNewListener listener)
    {
        // fireBeforeQuickAddNew calls these in order until one cancels. quickAddNew also aborts
        // when a listener clears the show parameter.
        if (this.beforeQuickAddNewListeners == null) {
            this.beforeQuickAddNewListeners = new ArrayList<>();
        }
        this.beforeQuickAddNewListeners.add(listener);
    }

    /**
     * 添加基础资料设置值前监听器
     * 
     * @param listener
     *            the listener
     */
    @KSMethod
    public void addBeforeBasedataSetValueListener(final BeforeBasedataSetValueListener listener)
    {
        // Fired before the selection is written on both header and entry fields. A cancel leaves
        // the model untouched, and on entry fields the event can also ask for rows to be appended
        // instead of filled.
        this.beforeBasedataSetValueListeners.add(listener);
    }

    /**
     * 取得指定实体的主键属性
     * 
     * @param mainEntityType 实体
     * @return -
     */
    protected IDataEntityProperty getPrimaryKeyProp(final EntityType mainEntityType)
    {
        // Looks the key up by the dotted path of entity name and key name: an entity named "t1"
        // with key "id" is searched as "t1.id".
        return mainEntityType.findProperty(
                String.format("%s.%s", mainEntityType.getName(), mainEntityType.getPrimaryKey().getName()));
    }

    /**
     * 取得当前基础资料主键
     * @param rowIndex 实体行号
     * @return 主键
     */
    protected Object getPkId(final int rowIndex) {
        // Reads this field's value at rowIndex directly from the view's model. Returns null when
        // that row has no basedata, otherwise the referenced object's primary key; viewDetail uses
        // this to decide whether there is anything to show.
        IDataModel model = view.getService(IDataModel.class);
        IDataEntityProperty property = this.getProperty();
        DynamicObject baseObject = (DynamicObject) model.getValue(property.getName(), rowIndex);
        if (baseObject == null) {
            return null;
        }
        return baseObject.getPkValue();
    }

    /**
     * 数据模型
     * @return IDataModel
     */
    protected IDataModel getDataModel()
    {
        return this.getModel();
    }

    /**
     * 触发F7之前事件
     * 
     * @param para 查询参数信息
     * @param sourceMethod 调用源方法名
     * @return 是否继续的状态
     */
    protected boolean triggerBeforeF7(final ListShowParameter para, final String sourceMethod)
    {
        // Header fields report row 0. For an entry field, an entry with no rows returns false
        // before any listener runs, so no list is opened. Listener QFilters are appended even when
        // the event is cancelled, and the data-permission filter is added on both paths; only the
        // return value differs.
        int row = 0;
        // 单据体无行时不继续
        if (this.getProperty().getParent() instanceof EntryType) {
            row = this.getView().getModel().getEntryCurrentRowIndex(this.getProperty().getParent().getName());
            if (this.getView().getModel().getEntryRowCount(this.getProperty().getParent().getName()) == 0) {
                return false;
            }
        }
        // May return null when neither this control nor its tiled-view twin has before-F7
        // listeners; the null check below covers that case.
        BeforeF7SelectEvent evt = this.fireBeforeF7SelectEvent(para, sourceMethod, row);
        if (evt != null) {
            for (QFilter qFilter : evt.getCustomQFilters()) {
                if (qFilter != null) {
                    para.getListFilterParameter().getQFilters().add(qFilter);
                }
            }
            if (evt.isCancel()) {
                buildDataPermissionFilter(para);
                return false;
            }
        }
        buildDataPermissionFilter(para);

        return true;
    }

    private void buildDataPermissionFilter(final ListShowParameter para)
    {
        // Depends on showUsed and showApproved already being set on para.
        // createAndSetListShowParameter sets both before calling triggerBeforeF7, so the order of
        // those steps matters.
        List<QFilter> buildDataPermissionFilter = FilterUtil.buildDataPermissionFilter(this.getBaseEntityId(),
                para.isShowUsed(), para.isShowApproved());
        para.getListFilterParameter().getQFilters().addAll(buildDataPermissionFilter);
    }

    /**
     * 取得未选择类别时的提示
     * 
     * @return String
     */
    @SdkInternal
    protected String getItemTypeName() {
        // Prompt shown when no base entity id is set yet. Subclasses can return a different
        // message through this protected hook.
        return ResManager.loadKDString("请先选择多类别基础资料类型！", "BasedataEdit_0", BOS_FORM_METADATA,
            new Object[0]);
    }

    /**
     * 空指针异常检测
     * @return true-有异常， false-无异常
     */
    private boolean checkNullException()
    {
        // A missing base entity id is treated as user input still pending: a tip is shown and true
        // is returned so callers stop quietly. A missing F7 list form config is treated as a
        // design error and is traced and thrown. Returns false only when both checks pass.
        String entityId = this.getBaseEntityId();
        if (StringUtils.isBlank(entityId)) {
            this.getView().showTipNotification(getItemTypeName());
            return true;
        }

        if (FormMetadataCache.getListFormConfig(entityId) == null) {
            KDBizException e = new KDBizException(
                ResManager.loadKDString("当前基础资料未设计F7列表。", "BasedataEdit_1", BOS_FORM_METADATA, new Object[0]));
            Map<String, Object> tags = new HashMap<>(2);
            tags.put(SPAN_TAG_FIELDKEY, this.getFieldKey());
            tags.put(SPAN_TAG_BASEENTITYID, entityId);
            EntityTracer.throwException(SPAN_TYPE_BASEDATAEDIT, "checkNullException", null, e, tags);
            throw e;
        }
        return false;
    }

    /**
     * 构建列表显示参数
     * @param sourceMethod 调用源方法名
     * @return ListShowParameter
     */
    protected ListShowParameter createAndSetListShowParameter(final String sourceMethod)
    {
        // 创建表单参数
        ListShowParameter para = null;
        // Mobile views skip checkNullException; createShowMobileListForm throws on its own when no
        // mobile list form config exists for the base entity.
        BasedataProp prop = (BasedataProp) this.getProperty();
        if (prop != null) {
            if (this.getView() instanceof IMobileView) {
                para = this.createShowMobileListForm(prop);
            } else {
				if (checkNullException()){
					return null;
				}
				para = this.createShowListForm(prop);
            }
        }
        if (para == null) {
            return null;
        }
        // 开启输出日志时记录组织职能与自定义参数
		StringBuilder builder = new StringBuilder();
		// Log text is only assembled for organization fields with FlexEntityMetaUtils.isOutLog()
		// on. This first snapshot is logged together with the post-addFilter snapshot below.
		if (FlexEntityMetaUtils.isOutLog() && prop instanceof OrgProp) {
			String orgFunc = ((OrgProp)prop).getOrgFunc();
			String params = SerializationUtils.toJsonString(para.getCustomParams());
			builder.append("BasedataEdit - createAndSetListShowParameter createShowListForm: prop.OrgFunc: ").append(orgFunc)
				.append(", para.custemParam: ").append(params).append("\n");
		}
        // Mobile lists preselect the current value, which is at most one key from getPkIds.
        if (this.getView() instanceof IMobileView) {
            // 选中行设置
            para.setSelectedRows(getPkIds());
        }
        // 显示已审核
        para.setShowApproved(true);
        // 是否显示冻结
        para.setShowUsed(is_ShowUsed);
        // 组织单元设置   useOrgId
        setParamUseOrgId(para, prop);
        // 设置版本控制日期
        setVersionControlDate(para);
        // 添加回调
        CloseCallBack closeCallBack = new CloseCallBack();
        // The control key routes closedCallBack back to this control. No action id is set, which
        // lets closedCallBack tell a list selection from a quick-add return (_Quick_Add_New_).
        closeCallBack.setControlKey(this.getKey());
        para.setCloseCallBack(closeCallBack);
        // 添加过滤
        this.addFilter(para);
        // Turning off frozen data also flags the list as an F7 opened under a filter.
        if (!this.isShowUsed()) {
            para.setF7ClickByFilter(true);
        }
        // 设置是否显示常用资料
        para.setShowFrequent(this.isShowFrequent());

		// Second snapshot, after setParamUseOrgId, setVersionControlDate and addFilter have run,
		// so it shows the custom params they added.
		if (FlexEntityMetaUtils.isOutLog() && prop instanceof OrgProp) {
			String orgFunc = ((OrgProp)prop).getOrgFunc();
			String params = SerializationUtils.toJsonString(para.getCustomParams());
			builder.append("BasedataEdit - createAndSetListShowParameter addFilter: prop.OrgFunc: ").append(orgFunc)
				.append(", para.custemParam: ").append(params);
			log.info(builder.toString());
		}

        // 触发F7选择前事件
        if (!triggerBeforeF7(para, sourceMethod)) {
            // A before-F7 cancel, or an entry with no rows, aborts here. Callers such as click,
            // setItemByNumber and getLookUpData then treat the null as nothing to open or no list
            // filters.
            return null;
        }
		// A fresh builder, so the final log line only carries the state after the before-F7
		// listeners; the earlier text was already logged above.
		builder = new StringBuilder();
		if (FlexEntityMetaUtils.isOutLog() && prop instanceof OrgProp) {
			String orgFunc = ((OrgProp)prop).getOrgFunc();
			String params = SerializationUtils.toJsonString(para.getCustomParams());
			builder.append("BasedataEdit - createAndSetListShowParameter triggerBeforeF7: prop.OrgFunc: ").append(orgFunc)
				.append(", para.custemParam: ").append(params);
		}
        // Only getLookUpData assigns searchFilter, and it does so before building these
        // parameters, so the dropdown query is narrowed by the typed text.
        if(getSearchFilter() != null){
            para.getListFilterParameter().getQFilters().add(getSearchFilter());
        }
        // 非F7点击（如模糊搜索）时，调用基础资料控制插件追加过滤条件
        if (!is_F7Click) {
            // Outside the F7-button path (is_F7Click false), every basedata controller plugin of
            // the referenced entity may add core filters for a FUZZY source. The F7-button path
            // skips this step entirely.
            BaseDataCustomControllerEvent event =
                new BaseDataCustomControllerEvent(this, para, BasedataControllerSourceEnum.FUZZY, null, sourceMethod);
            BasedataEntityType dt = this.getMainEntityType();
            List<IBasedataController> controllers = BasedataHelper.createPlugin(dt.getBasedataControllersProp());
            for (IBasedataController controller : controllers) {
                controller.buildBaseDataCoreFilter(event);
            }
            if (!event.getQfilters().isEmpty()) {
                para.getListFilterParameter().getQFilters().addAll(event.getQfilters());
            }
        }
        // 有权限
        para.setHasRight(true);
		if (FlexEntityMetaUtils.isOutLog() && prop instanceof OrgProp) {
			String orgFunc = ((OrgProp)prop).getOrgFunc();
			String params = SerializationUtils.toJsonString(para.getCustomParams());
			builder.append("BasedataEdit - createAndSetListShowParameter return: prop.OrgFunc: ").append(orgFunc)
				.append(", para.custemParam: ").append(params);
		}
		// The builder is non-empty only when out-logging is on for an organization field, so
		// nothing is logged otherwise.
		if (builder.length() > 0){
			log.info(builder.toString());
		}
        return para;
    }

    /**
     * 启用名称版本化时，传入单据上的版本控制日期
     * @param para    查询参数信息
     */
    protected void setVersionControlDate(final ListShowParameter para)
    {
        // 是否打开名称版本化
        if (NameVersionService.getInstance().enableNameVersionControl(this.getBaseEntityId())) {
            // 如果单据上有设置日期字段，那么切换到对应的名称
            if (!StringUtils.isEmpty(this.getModel().getDataEntityType().getVersionControl())) {

                // Applies only when name versioning is enabled for the base entity and the bill
                // defines a version-control field. The date is formatted year-month-day with zero
                // padding, e.g. the fifth of March becomes "YYYY-03-05" for that year. Any
                // non-Date value, including null, adds no versioncontrol param.
                Object date = this.getModel().getValue(this.getModel().getDataEntityType().getVersionControl());

                if (date instanceof Date) {
                    // A new SimpleDateFormat per call, because that class keeps internal state and
                    // is not meant to be shared between threads.
                    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
                    para.setCustomParam("versioncontrol", sf.format(date));
                }
            }
        }
    }

    /**
     * 获取选中行主键
     * @return Object[]
     */
    protected Object[] getPkIds()
    {
        // Reads the value without a row index, so it yields at most one key: an empty array when
        // the field is empty, otherwise a one-element array.
        IDataModel model = this.getDataModel();
        IDataEntityProperty property = this.getProperty();
        List<Object> pkIds = new ArrayList<>();
        DynamicObject dynamicObject = (DynamicObject) model.getValue(property.getName());
        if (dynamicObject != null) {
            pkIds.add(dynamicObject.getPkValue());
        }
        return pkIds.toArray(new Object[0]);
    }

    /**
     * 取得列表显示参数
     * @param sourceMethod 调用源方法名
     * @return ListShowParameter
     */
    public ListShowParameter getListShowParameter(final String sourceMethod)
    {
        // Runs the full build, including the before-F7 listeners, and returns null under the same
        // conditions as createAndSetListShowParameter.
        return this.createAndSetListShowParameter(sourceMethod);
    }

    /**
     * 构建快速新增的表单参数
     * @return BaseShowParameter
     */
    protected BaseShowParameter createAndSetBaseShowParameter()
    {
        // Only a null base entity id is rejected here, unlike checkNullException, which also
        // rejects blank. The _Quick_Add_New_ action id makes closedCallBack append to multi-valued
        // fields instead of replacing their value.
        BaseShowParameter para = null;

        IBasedataField prop = (IBasedataField) this.getProperty();
        if (prop != null) {
            // 基础资料类型定义
            if (this.getBaseEntityId() == null) {
                this.getView()
                    .showTipNotification(ResManager.loadKDString("请先选择多类别基础资料类型！", "BasedataEdit_0",
                        BOS_FORM_METADATA, new Object[0]));
                return null;
            }
            para = this.createShowForm(prop);
        }
        if (para == null) {
            return null;
        }
        // 添加回调
        CloseCallBack closeCallBack = new CloseCallBack();
        closeCallBack.setActionId("_Quick_Add_New_");
        closeCallBack.setControlKey(this.getKey());
        para.setCloseCallBack(closeCallBack);
        return para;
    }

    /**
     * 是F7点击（区分放大镜和键盘输入搜索）
     */
    private boolean is_F7Click = false;

    /**
     * 判断是F7点击或模糊搜索
     * @return true:F7 false:模糊搜索
     */
    public boolean isF7Click()
    {
        return is_F7Click;
    }

    /**
     * 设置是F7点击或模糊搜索
     * @param isF7Click true:F7 false:模糊搜索
     */
    public void setF7Click(final boolean isF7Click)
    {
        is_F7Click = isF7Click;
    }

    /**
     * 执行F7点击操作，打开列表
     */
    public void click() {
        // Sets the F7-button flag before building parameters. That makes getOtherFilters skip the
        // lookup data-permission filters and createAndSetListShowParameter skip the controller
        // plugins. The flag stays true until setF7Click resets it.
        is_F7Click = true;
        ListShowParameter listShowParameter = this.createAndSetListShowParameter("click");
        if (listShowParameter == null) {
            return;
        }

        // originFormId holds the parent form's entity type id taken from its form config, not the
        // form id itself. With originFieldKey and originUseOrg it tells the opened list which
        // field and use organization it serves.
        String parentFormId = getView().getFormShowParameter().getFormId();
        parentFormId = FormMetadataCache.getFormConfig(parentFormId).getEntityTypeId();
        listShowParameter.setCustomParam("originFormId", parentFormId);
        listShowParameter.setCustomParam("originFieldKey", getFieldKey());
        listShowParameter.setCustomParam("originUseOrg", listShowParameter.getUseOrgId());
        // On mobile, the general F7 forms are used only when a main entity type exists and its
        // bill parameter enables the mobile list F7; otherwise the plain list parameter is shown.
        if (this.getView() instanceof IMobileView) {
            if (this.getMainEntityType() != null) {
                BillParam billParam = ParameterHelper.getBillParam(this.getMainEntityType().getName());
                if (billParam.getMobileListF7Config().isEnabled()) {
                    listShowParameter.setSelectedRows(getPkIds());
                    boolean isShowMobTreeForm = false;
                    String billFormId = listShowParameter.getBillFormId();
                    FormConfig cfg = FormMetadataCache.getMobListFormConfig(billFormId);
                    boolean hasPlugin = false;
                    if (cfg != null && !cfg.getPlugins().isEmpty()) {
                        hasPlugin = true;
                    }
                    // The tree variant is chosen only for the bos_moblisttabf7 form, with tree
                    // mode enabled and no plugins on the mobile list form config. Any plugin there
                    // keeps the flat list.
                    if ("bos_moblisttabf7".equals(listShowParameter.getFormId()) && !hasPlugin
                        && billParam.getMobileListF7Config().isEnabledTree()) {
                        isShowMobTreeForm = true;
                    }
                    FormShowParameter mobileF7ShowParameter = null;
                    MobileListParam mobileListParam =
                        this.createMobileListParam(listShowParameter, billParam.getMobileListF7Config());
                    if (isShowMobTreeForm) {
                        mobileF7ShowParameter = CoreShowFormHelper.createMobileTreeListF7ShowForm(this.getKey(),
                            mobileListParam);
                    } else {
                        mobileF7ShowParameter =
                            CoreShowFormHelper.createMobileListF7ShowForm(this.getKey(), mobileListParam);
                    }
                    // A blank caption on the list parameter falls back to the referenced entity's
                    // display name.
                    if (StringUtils.isBlank(listShowParameter.getCaption())) {
                        mobileF7ShowParameter.setCaption(this.getMainEntityType().getDisplayName().toString());
                    } else {
                        mobileF7ShowParameter.setCaption(listShowParameter.getCaption());
                    }
                    this.view.showForm(mobileF7ShowParameter);
                } else {
                    this.view.showForm(listShowParameter);
                }
            } else {
                this.view.showForm(listShowParameter);
            }
        } else {
            // F7弹框默认聚焦
            listShowParameter.setCustomParam("defaultFocus", true);
            // The desktop list opens focused, and the down key moves focus into the billlistap
            // control.
            listShowParameter.setCustomParam("downKeyFocus", "billlistap");
            this.view.showForm(listShowParameter);
        }
    }

    /**
     * 根据列表参数和F7配置对象创建移动列表参数
     * @param listShowParameter 列表参数
     * @param mobileListF7Config F7配置对象
     * @return MobileListParam
     */
    private MobileListParam createMobileListParam(final ListShowParameter listShowParameter,
            final MobileListF7Config mobileListF7Config)
    {
        // Copies the display settings from the mobile F7 config, but takes showFrequent from this
        // control's own setting.
        MobileListParam mobileListParam = new MobileListParam();
        mobileListParam.setListShowParameter(listShowParameter);
        mobileListParam.setShowModal(mobileListF7Config.isShowModal());
        mobileListParam.setIconField(mobileListF7Config.getIconField());
        mobileListParam.setPrimaryField(mobileListF7Config.getPrimaryField());
        mobileListParam.setSecondField(mobileListF7Config.getSecondField());
        mobileListParam.setPageRow(mobileListF7Config.getPageRow());
        mobileListParam.setShowSearch(mobileListF7Config.isShowSearch());
        mobileListParam.setShowFrequent(this.isShowFrequent());
        return mobileListParam;
    }

    /**
     * 快速新增基础资料
     * 
     * @param text -
     */
    public void quickAddNew(final String text) {
        // With an org field configured, an empty org stops with an error naming that field. Its
        // key is recorded in the page cache under createOrg, and it becomes orgId only when it is
        // a Long; otherwise orgId stays 0. Without an org field, the bill's main org is used.
        IBasedataField prop = (IBasedataField) this.getProperty();

        String orgPropKey = prop.getOrgProp();
        long orgId = 0;
        if (StringUtils.isNotBlank(orgPropKey)) {
            IDataModel model = getModel();
            DynamicObject org = (DynamicObject) model.getValue(orgPropKey);
            if (org == null) {
                getView().showErrorNotification(String.format(
                    ResManager.loadKDString("%s未设值。", "BasedataEdit_2", BOS_FORM_METADATA, new Object[0]),
                    model.getProperty(orgPropKey).getDisplayName()));
                return;
            }
            IPageCache pageCache = model.getService(IPageCache.class);
            if(org.getPkValue() instanceof Long) {
                orgId = (Long) org.getPkValue();
            }
            pageCache.put("createOrg", org.getPkValue().toString());
        } else {
            orgId = this.getMainOrg();
        }

        // The new-permission check uses the current user, an empty app id and the base entity id,
        // and runs before any form parameter is built. Without the permission, an error naming the
        // entity's form caption is shown.
        long userId = Long.parseLong(RequestContext.get().getUserId());
        boolean hasNewPermission = ServiceFactory.getService(PermissionService.class)
            .hasNewPermission(userId, "", this.getBaseEntityId());
        if (!hasNewPermission) {
            this.getView().showErrorNotification(
                String.format(ResManager.loadKDString("无“%s”的“新增”权限，请联系管理员。", "BasedataEdit_3", BOS_FORM_METADATA, new Object[0]),
                    FormMetadataCache.getFormConfig(this.getBaseEntityId()).getCaption().toString()));
            return;
        }

        BaseShowParameter baseShowParameter = this.createAndSetBaseShowParameter();

        // quickText carries the typed text into the new form, and the use org resolved above goes
        // with it.
        baseShowParameter.setCustomParam("quickText", text);
        // 设置useOrg
        baseShowParameter.setUseOrgId(orgId);
        // The form opens only if no listener cancelled and the show parameter on the event is
        // still set. PERM_IGNORE_CHECKAPP is added after the listeners have run.
        BeforeQuickAddNewEvent e = new BeforeQuickAddNewEvent(this, baseShowParameter);
        this.fireBeforeQuickAddNew(e);
        if (!e.isCancel() && e.getShowParameter() != null) {
            baseShowParameter.setCustomParam("PERM_IGNORE_CHECKAPP", true);
            this.view.showForm(baseShowParameter);
        }
    }

    /**
     * 快速新增前触发{@link BeforeQuickAddNewListener}
     * @param e
     */
    private void fireBeforeQuickAddNew(final BeforeQuickAddNewEvent e)
    {
        // Cancellation is checked before each listener, so once one cancels, the rest are never
        // called.
        if (this.beforeQuickAddNewListeners != null) {
            for (BeforeQuickAddNewListener l : this.beforeQuickAddNewListeners) {
                if (e.isCancel()) {
                    break;
                }

                try (EntityTraceSpan span =
                    EntityTracer.create(SPAN_TYPE_PLUGIN, l.getClass().getName() + ".beforeQuickAddNew")) {
                    l.beforeQuickAddNew(e);
                }
            }
        }
    }

    /**
     * 设置列表的过滤条件
     * @param listShowParameter 列表参数信息
     */
    protected void addFilter(final ListShowParameter listShowParameter)
    {
        // Replaces any existing filter parameter with one built from getOtherFilters.
        // triggerBeforeF7, the search filter and the controller plugins all append to its QFilter
        // list afterwards, so this must run before them.
        listShowParameter.setListFilterParameter(new ListFilterParameter(this.getOtherFilters(), null));

    }

    /**
     * 取得基础资料类型定义
     * 
     * @return BasedataEntityType
     */
    protected BasedataEntityType getMainEntityType() {
        // Returns null for a blank base entity id; otherwise the cached entity type is cast to
        // BasedataEntityType.
        if (StringUtils.isBlank(this.getBaseEntityId())) {
            return null;
        }
        return (BasedataEntityType) EntityMetadataCache.getDataEntityType(this.getBaseEntityId());
    }

    /**
     * 构建列表表单参数
     * 
     * @param prop
     *            基础资料属性定义
     * @return ListShowParameter
     */
    protected ListShowParameter createShowListForm(final BasedataProp prop) {
        // A layout configured on the property takes precedence over the base entity id.
        // Multi-select is requested only for entry fields with F7 multi-select on, so header
        // fields always get a single-select list.
        if (!StringUtils.isEmpty(prop.getLayoutId())) {
            // 基础资料列表配置了布局
            return CoreShowFormHelper.createShowListForm(prop.getLayoutId(),
                isEntryProperty(prop) && isF7MultipleSelect());
        }
        return CoreShowFormHelper.createShowListForm(this.getBaseEntityId(),
            isEntryProperty(prop) && isF7MultipleSelect());
    }

    /**
     * 构建移动端列表表单参数
     * @param prop 基础资料属性对象
     * @return ListShowParameter  列表参数
     */
    protected ListShowParameter createShowMobileListForm(final BasedataProp prop)
    {

        // Throws a traced exception when the base entity has no mobile list form config, so no
        // mobile F7 opens without one.
        MobileListShowParameter para = new MobileListShowParameter();

        FormConfig formConfig = FormMetadataCache.getMobListFormConfig(this.getBaseEntityId());
        if (formConfig == null) {
            KDBizException e = new KDBizException(
                ResManager.loadKDString("无对应移动端界面，请联系管理员。", "BasedataEdit_4", BOS_FORM_METADATA, new Object[0]));
            Map<String, Object> tags = new HashMap<>(2);
            tags.put(SPAN_TAG_FIELDKEY, this.getFieldKey());
            tags.put(SPAN_TAG_BASEENTITYID, this.getBaseEntityId());
            EntityTracer.throwException(SPAN_TYPE_BASEDATAEDIT, "createShowMobileListForm", null, e, tags);
            throw e;
        }
        para.setCaption(formConfig.getCaption().toString());
        para.setLookUp(true);
        para.setBillFormId(this.getBaseEntityId());
        ShowType showType;
        // A config opening as MainNewTabPage becomes Floating; every other show type becomes a
        // Modal positioned at the bottom.
        if (formConfig.getShowType() == ShowType.MainNewTabPage) {
            showType = ShowType.Floating;
        } else {
            showType = ShowType.Modal;
            // 底部弹出
            para.setPosition(MobileFormPosition.Bottom);
        }
        para.getOpenStyle().setShowType(showType);
        // 设置F7为单选
        para.setMultiSelect(false);
        // The configured F7 list form id replaces the default form only when it is non-blank.
        String formId = formConfig.getF7ListFormId();
        if (StringUtils.isNotBlank(formId)) {
            para.setFormId(formId);
        }
        // 传递必录属性
        para.setMustInput(prop.isMustInput());
        return para;
    }

    /**
     * 构建快速新增的基础资料表单
     * @param prop 基础资料属性对象
     * @return BaseShowParameter 表单参数
     */
    protected BaseShowParameter createShowForm(final IBasedataField prop) {
        // The show type mirrors the current view's, except that NewTabPage becomes MainNewTabPage
        // and InContainer becomes Modal. The form id comes from the base entity form config's
        // entity type id when that is non-blank.
        BaseShowParameter para = new BaseShowParameter();
        FormConfig formConfig = FormMetadataCache.getFormConfig(this.getBaseEntityId());

        para.setBillStatus(BillOperationStatus.ADDNEW);
        // 设置窗口显示类型
        ShowType showType = this.getView().getFormShowParameter().getOpenStyle().getShowType();
        para.getOpenStyle().setShowType(showType);
        if (showType == ShowType.NewTabPage) {
            para.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        } else if (showType == ShowType.InContainer) {
            para.getOpenStyle().setShowType(ShowType.Modal);
        }
        String formId = formConfig.getEntityTypeId();
        if (StringUtils.isNotBlank(formId)) {
            para.setFormId(formId);
        }

        return para;
    }

    /**
     * 取得基础资料ID
     * 
     * @return String
     */
    protected String getBaseEntityId() {
        // Assumes the bound property is a BasedataProp; the cast fails for any other property
        // type.
        return ((BasedataProp) this.getProperty()).getBaseEntityId();
    }

    /**
     * 按编码设置基础资料
     * 
     * @param number
     * @param rowKey
     */
    public void setItemByNumber(final String number, final int rowKey) {
        // Builds the list parameters first so the typed text is resolved under the same filters
        // the F7 list would use. If they cannot be built (cancel, empty entry, missing entity),
        // nothing is written and no after-select event fires.
        ListShowParameter listShowParameter = this.createAndSetListShowParameter("setItemByNumber");
        if (listShowParameter == null) {
            return;
        }
        // 分录标识为空时为单据头字段
        int modelRowKey = rowKey;
        // Header fields always use 0, and -1 on an entry field means the current row. Example:
        // entry field, rowKey -1, current row 3 gives a write at row 3, while addNewLineIfKeyField
        // and the after-select event still get -1.
        if (StringUtils.isBlank(this.getEntryKey())) {
            modelRowKey = 0;
        } else if (rowKey == -1) {
            IDataModel model = this.getDataModel();
            modelRowKey = model.getEntryCurrentRowIndex(this.getEntryKey());
        }
        this.setItemValueByNumber(number, modelRowKey, listShowParameter.getListFilterParameter().getQFilters());
        // With null rows, showFrequent reads back the value just written from the model.
        showFrequent(null);
        if (StringUtils.isNotBlank(number)) {
            // 录入编码后按需增加新行
            this.addNewLineIfKeyField(1, rowKey);
        }

        // 触发F7选择后接口
        AfterF7SelectEvent afterF7SelectEvent = new AfterF7SelectEvent(this, "", rowKey);
        List<String> inputTexts = new ArrayList<>();
        inputTexts.add(number);
        afterF7SelectEvent.setInputTexts(inputTexts);
        // The typed text is passed as the event's only input text; no selected-row collection is
        // set on this path.
        this.fireAfterF7SelectListeners(afterF7SelectEvent);
    }

    /**
     * 按编码设置基础资料
     * 
     * @param number
     */
    public void setItemByNumber(final String number) {
        // -1 means the current entry row, or row 0 for a header field.
        this.setItemByNumber(number, -1);
    }

    /**
     * 绑定数据后，调用{@link #createFlexEditMeta(int)} 创建辅助资料元数据
     * 
     * @see kd.bos.form.field.FieldEdit#bindData(kd.bos.form.BindingContext)
     */
    @Override
    public void bindData(final BindingContext bctx) {
        // Flex metadata is rebuilt after the base binding, so it sees the basedata value of the
        // bound row.
        super.bindData(bctx);
        createFlexEditMeta(bctx.getRowIndex());
    }

    /**
     * 取基础资料绑定值
     */
    @Override
    public Object getBindingValue(final BindingContext bctx) {
        // Null model values bind as null without calling the basedata conversion or its listeners.
        Object v = super.getBindingValue(bctx);
        if (v == null) {
            return null;
        }
        return this.getBindingBasedataValue(v);
    }

    /**
     * 取基础资料绑定值，并触发afterBindingData事件
     * @param v 模型值
     * @return 绑定值
     */
    protected Object getBindingBasedataValue(final Object v)
    {
        // Outside an entry grid, org data is preloaded for this value and reset right after the
        // conversion, so that cache lives only for this binding. Grid binding skips both steps, as
        // set through setFromEntryGrid.
        BasedataProp basedataProp = (BasedataProp) this.getProperty();
        OrgFullNameService orgFullNameService = new OrgFullNameService(basedataProp);

        // 非表格内绑定时预加载组织数据
        if (!fromEntryGrid) {
            orgFullNameService.preLoadOrgData(v, basedataProp.getDisplayProp());
        }

        Object bindValue = basedataProp.getBindingBasedataValue(v, this.getDisplayProp());

        if (!fromEntryGrid) {
            orgFullNameService.resetOrgDatas();
        }

        // Listeners run only when the binding value is an array. Non-blank display and edit-search
        // props from the event then overwrite slots 1 and 2 of that array in place.
        if (bindValue instanceof Object[] && this.basedataEditListeners != null) {
            AfterBindingDataEvent evt = new AfterBindingDataEvent(this, v);
            for (BasedataEditListener l : this.basedataEditListeners) {
                try (EntityTraceSpan span =
                    EntityTracer.create(SPAN_TYPE_PLUGIN, l.getClass().getName() + ".afterBindingData")) {
                    l.afterBindingData(evt);
                }
            }

            Object[] bindValueArr = (Object[]) bindValue;
            if (StringUtils.isNotBlank(evt.getDisplayProp())) {
                bindValueArr[1] = evt.getDisplayProp();
            }
            if (StringUtils.isNotBlank(evt.getEditSearchProp())) {
                bindValueArr[2] = evt.getEditSearchProp();
            }
        }

        return bindValue;
    }

    /**
     * 单元格提示点击
     * 
     * @param rowIndex -
     * @param tipsId -
     */
    public void cellTipsClick(final int rowIndex, final String tipsId) {
        // One CellTipsClickEvent is shared by all listeners, so a change made by one is visible to
        // the next.
        if (cellTipsClickListeners != null) {
            CellTipsClickEvent e = new CellTipsClickEvent(this, rowIndex, tipsId);
            for (CellTipsClickListener l : this.cellTipsClickListeners) {
                try (EntityTraceSpan span =
                    EntityTracer.create(SPAN_TYPE_PLUGIN, l.getClass().getName() + ".clickTips")) {
                    l.clickTips(e);
                }
            }
        }
    }

    /**
     * F7或快速新增界面关闭后的回调
     * 
     * @param e 关闭回调事件
     */
    @Override
    public void closedCallBack(final ClosedCallBackEvent e) {

        // Only list selections are handled; any other return type ends the callback with no
        // change.
        if (!(e.getReturnData() instanceof ListSelectedRowCollection)) {
            return;
        }

        ListSelectedRowCollection rows = (ListSelectedRowCollection) e.getReturnData();
        // An empty selection is processed only when its clear flag is set; closing the list with
        // nothing chosen otherwise changes nothing.
        if (rows == null || (rows.isEmpty() && !rows.isClearFlag())) {
            return;
        }

        if (this.getProperty() instanceof BasedataProp) {
            // The selection-size limit is enforced before anything is written, so an oversized
            // selection leaves the model unchanged.
            this.checkBaseDataF7SelRows(rows.size());
        }

        int rowIndex = getCurrentRowIndex();

        // When the first selected key differs from the current basedata key, the flex value is
        // reset to 0 before the new value is written, so flex data of the previous basedata is
        // dropped. Clearing also resets it, but only if there was a value.
        if (this.isFlex()) {
            List<Object> baseIds = getSelectBaseIds(rows);
            Object oldBaseId = null;
            DynamicObject oldBaseObject = (DynamicObject) this.getModel().getValue(this.getFieldKey(), rowIndex);
            if (oldBaseObject != null) {
                oldBaseId = oldBaseObject.getPkValue();
            }

            // 清空选择时，重置辅助资料字段值
            if (baseIds.isEmpty() && rows.isClearFlag()) {
                if (oldBaseId != null) {
                    this.getModel().setValue(flexKey, 0, rowIndex);
                }
            } else {
                Object baseId = baseIds.get(0);
                // 主键为空时不处理
                if (baseId == null) {
                    // A null first key returns before any model write, listener or grid change.
                    return;
                }
                if (!baseId.equals(oldBaseId)) {
                    this.getModel().setValue(flexKey, 0, rowIndex);
                }
            }
        }

        EntryGrid entryGrid = null;
        // 单据体选择行数较多时，暂停单元格刷新，设值后一次性刷新表格
        if (this.isStopRefreshGridCell(rows)) {
            // For single-valued entry fields with 5 or more selected rows, cell updates are paused
            // here and the grid is rebound once at the end. The cast assumes the entry parent's
            // control is an EntryGrid.
            entryGrid = (EntryGrid) this.getView().getControl(this.getProperty().getParent().getName());
            entryGrid.setStopUpdateCell(true);
        }
        // 设置ModelValue
        this.modelSetValue(rows, rows.isClearFlag(), "_Quick_Add_New_".equals(e.getActionId()));

        // The row index was read before the write, so flex metadata is rebuilt for the row that
        // received the first value.
        this.createFlexEditMeta(rowIndex);

        // 触发F7选择后接口
        AfterF7SelectEvent afterF7SelectEvent = new AfterF7SelectEvent(this, e.getActionId(), rowIndex);
        // The event carries the callback's action id, so listeners can tell a quick-add return
        // from a list selection.
        afterF7SelectEvent.setListSelectedRowCollection(rows);
        this.fireAfterF7SelectListeners(afterF7SelectEvent);

        // Frequent data is pushed only on desktop and only for non-empty selections, using the
        // selected rows' number and name.
        if (!(this.getView() instanceof IMobileView) && !rows.isEmpty()) {
            showFrequent(rows);
        }

        // Runs last, so the single rebind includes everything the after-select listeners wrote.
        if (entryGrid != null) {
            // 恢复单元格刷新，并一次性刷新表格
            entryGrid.setStopUpdateCell(false);
            entryGrid.bindData(new BindingContext(this.getModel().getDataEntity()));
        }
    }

    private void fireBeforeBasedataSetValueListeners(final BeforeBasedataSetValueEvent beforeBasedataSetValueEvent)
    {
        // Every listener runs even if an earlier one cancelled; callers check the cancel flag only
        // after all have run.
        for (BeforeBasedataSetValueListener l : this.beforeBasedataSetValueListeners) {
            try (EntityTraceSpan span =
                EntityTracer.create(SPAN_TYPE_PLUGIN, l.getClass().getName() + ".beforeBasedataSetValue")) {
                l.beforeBasedataSetValue(beforeBasedataSetValueEvent);
            }
        }
    }

    private void fireAfterF7SelectListeners(final AfterF7SelectEvent afterF7SelectEvent)
    {
        // The list may be null when nothing was registered, and then no event fires.
        if (this.afterF7SelectListeners != null) {
            for (AfterF7SelectListener l : this.afterF7SelectListeners) {
                try (EntityTraceSpan span =
                    EntityTracer.create(SPAN_TYPE_PLUGIN, l.getClass().getName() + ".afterF7Select")) {
                    l.afterF7Select(afterF7SelectEvent);
                }
            }
        }
    }

    /**
     * 显示基础资料的常用信息
     * @param rows 行选择对象
     */
    protected void showFrequent(final ListSelectedRowCollection rows)
    {
        // Each item sent is [key, number, name], taken from the selected rows or, when rows is
        // null, from the model's current value. Any exception is logged and swallowed, so a failed
        // frequent update never breaks the selection that triggered it.
        try {
            if (!isShowFrequent()) {
                return;
            }
			List<Object> list = null;
			if (rows != null) {
				list = new ArrayList<Object>(rows.size());
				for (ListSelectedRow row : rows) {
					List<Object> vals = new ArrayList<>();
					vals.add(row.getPrimaryKeyValue().toString());
					vals.add(row.getNumber());
					vals.add(row.getName());
					list.add(vals.toArray());
				}
			} else {
				int currentRowIndex = getCurrentRowIndex();
				Object baseData = this.getDataModel().getValue(getFieldKey(), currentRowIndex);
				if (baseData instanceof DynamicObject && ((DynamicObject) baseData).getPkValue() != null) {
					// For basedata whose masterid type is 2, the number comes from the referenced
					// master object, while the name key is still taken from the value's own entity
					// type.
					DynamicObject bizBaseData = getBizBaseData((DynamicObject) baseData);
					String numberKey = ((BasedataEntityType) bizBaseData.getDataEntityType()).getNumberProperty();
					String nameKey = ((BasedataEntityType) ((DynamicObject) baseData).getDataEntityType()).getNameProperty();
					list = new ArrayList<>(1);
					List<Object> vals = new ArrayList<>();
					vals.add(((DynamicObject) baseData).getPkValue().toString());
					vals.add(bizBaseData.get(numberKey));
					vals.add(bizBaseData.getString(nameKey));
					list.add(vals.toArray());
				}
			}

			// Nothing is sent when there is no selected value or the selection produced no items.
			if (!CollectionUtils.isEmpty(list)) {
				Map<String, Object> map = new HashMap<>(3);
				map.put("type", this.getMainEntityType().getName());
				map.put("fieldType", "basedata");
				map.put("data", list);
				this.clientViewProxy.setFieldProperty(this.getKey(), "frequent", map);
			}
		} catch (Exception e) {
			log.warn("showFrequent error", e);
		}
	}

	/**
	 * 模型设值
	 * 
	 * @param rows rows
	 */
	protected void modelSetValue(final ListSelectedRowCollection rows) {
		// Same as modelSetValue(rows, false): an empty selection does not clear the field.
		this.modelSetValue(rows, false);
	}

	/**
	 * 模型设值
	 * 
	 * @param rows rows
	 * @param isAllowEmptyRow 是否允许空行
	 */
	protected void modelSetValue(final ListSelectedRowCollection rows, final boolean isAllowEmptyRow) {
		// Not a quick add, so multi-valued fields are replaced rather than appended to.
		this.modelSetValue(rows, isAllowEmptyRow, false);
	}

    /**
     * 模型设值
     * 
     * @param rows            rows
     * @param isAllowEmptyRow 是否允许空行
     * @param isQuickAndNew boolean 是否是快速新增
     */
    private void modelSetValue(final ListSelectedRowCollection rows, final boolean isAllowEmptyRow,
            final boolean isQuickAndNew) {
        // Suspension needs the batch flag and at least 5 rows. Rules are suspended with the row
        // count and resumed with a new rule context, so they run once after all rows are written.
        // Example: flag on and 6 rows gives one rule pass; 4 rows gives per-row events.
        IDataEntityProperty property = this.getProperty();

        // 模型值变化监听开启批量处理
        boolean isSuspendPropChanged = false;

        RuleContainer<FormRuleExecuteContext> ruleContainer = null;

        PropChangedContainer propChangedContainer = null;
        // 选择的资料数量>=5 开启批量处理
        if (this.isBatchFirePropChanged() && rows.size() >= STOP_REFRESH_GRID_ROW_SIZE) {
            isSuspendPropChanged = true;
            // 挂起表单规则执行
            ruleContainer = this.getView().getService(RuleContainer.class);
            ruleContainer.suspend(rows.size());

            // 挂起属性值变化监听
            propChangedContainer = this.getModel().getService(PropChangedContainer.class);
            propChangedContainer.suspend();
        }

		// Entry fields go through modelSetEntryValue, which can append or create rows; header
		// fields only set a single value.
		if (this.isEntryProperty(property)) {
			this.modelSetEntryValue(rows, isAllowEmptyRow, isQuickAndNew);
		} else {
			this.modelSetHeadValue(rows, isAllowEmptyRow, isQuickAndNew);
		}

        if (isSuspendPropChanged) {
            // 恢复属性值变化监听
            propChangedContainer.resume();

            // 恢复并执行表单规则
            ruleContainer.resume(new FormRuleExecuteContext(this.getView()));
        }
    }

    private void modelSetHeadValue(final ListSelectedRowCollection rows, final boolean isAllowEmptyRow,
        final boolean isQuickAndNew)
    {
        // The header event reports row -1. A listener cancel returns before any write, including
        // the clear of an empty selection.
        IDataModel model = this.view.getService(IDataModel.class);
        IDataEntityProperty property = this.getProperty();

        BeforeBasedataSetValueEvent event = new BeforeBasedataSetValueEvent(this, rows, -1);
        this.fireBeforeBasedataSetValueListeners(event);
        if (event.isCancel()) {
            return;
        }
        // An empty selection clears the field only when allowed, which closedCallBack passes from
        // the clear flag.
        if (rows.isEmpty()) {
            if (isAllowEmptyRow) {
                model.setValue(this.getFieldKey(), null);
            }
            return;
        }

        // On quick add, the existing reference ids are kept and the new keys follow them. Example:
        // current [10, 11] plus new [12] gives [10, 11, 12]. Without quick add, the selection
        // replaces the value.
        if (property instanceof MulBasedataProp) {
            if (isQuickAndNew) {
                // 保留原有值，追加新主键
                DynamicObjectCollection dynamicObjColl =
                    (DynamicObjectCollection) this.getProperty().getValue(model.getDataEntity());
                int initSize = dynamicObjColl.size() + rows.size();
                List pkValues = new ArrayList<>(initSize);
                if (dynamicObjColl.size() > 0) {
                    for (DynamicObject dynamicObject : dynamicObjColl) {
                        pkValues.add(dynamicObject.get(((MulBasedataProp) property).getRefIdProp()));
                    }
                }
                for (int i = 0; i < rows.size(); i++) {
                    pkValues.add(rows.get(i).getPrimaryKeyValue());
                }
                model.setValue(this.getFieldKey(), pkValues.toArray());
            } else {
                Object[] pkValues = new Object[rows.size()];
                for (int i = 0; i < rows.size(); i++) {
                    pkValues[i] = rows.get(i).getPrimaryKeyValue();
                }
                model.setValue(this.getFieldKey(), pkValues);
            }
        } else {
            // Single-valued header fields take the first selected key only.
            Object value = null;
            if (!rows.isEmpty()) {
                value = rows.get(0).getPrimaryKeyValue();
            }
            model.setValue(this.getFieldKey(), value);
        }
    }

    private void modelSetEntryValue(final ListSelectedRowCollection rows, final boolean isAllowEmptyRow,
        final boolean isQuickAndNew)
    {
        IDataModel model = this.view.getService(IDataModel.class);
        IDataEntityProperty property = this.getProperty();

        // The target row is the entry's current row at the time of the call, not the row stored in
        // the callback.
        int rowIndex =
            model.getEntryCurrentRowIndex(property.getParent().getName());

        BeforeBasedataSetValueEvent event = new BeforeBasedataSetValueEvent(this, rows, rowIndex);
        this.fireBeforeBasedataSetValueListeners(event);
        if (event.isCancel()) {
            return;
        }

        if (rows.isEmpty()) {
            if (isAllowEmptyRow) {
                model.setValue(property.getName(), null, rowIndex);
            }
            return;
        }

		// A missing row entity (index past the end) is logged and nothing is written.
		Object oldValue = model.getEntryRowEntity(property.getParent().getName(), rowIndex);
		if (oldValue == null) {
			log.info(String.format("model.dataEntity is null; Index out of bounds: parent entry: %s, prop: %s, rowIndex: %s", property.getParent().getName(), property.getName(), rowIndex));
			return;
		}

        if (property instanceof MulBasedataProp) {
            if (isQuickAndNew) {
                // 保留原有值，追加新主键
                DynamicObject rowEntity = model
                    .getEntryRowEntity(this.getProperty().getParent().getName(), rowIndex);
                DynamicObjectCollection dynamicObjColl = (DynamicObjectCollection) this.getProperty().getValue(rowEntity);
                int initSize = dynamicObjColl.size() + rows.size();
                List pkValues = new ArrayList<>(initSize);
                if (dynamicObjColl.size() > 0) {
                    for (DynamicObject dynamicObject : dynamicObjColl) {
                        pkValues.add(dynamicObject.get(((MulBasedataProp) property).getRefIdProp()));
                    }
                }
                for (int i = 0; i < rows.size(); i++) {
                    pkValues.add(rows.get(i).getPrimaryKeyValue());
                }
                // On quick add, the existing ids of the current row are kept and the new keys
                // appended, as on header fields.
                model.setValue(this.getFieldKey(), pkValues.toArray());
            } else {
                Object[] ids = new Object[rows.size()];
                for (int i = 0; i < rows.size(); i++) {
                    ids[i] = rows.get(i).getPrimaryKeyValue();
                }
                model.setValue(property.getName(), ids, rowIndex);
            }
        } else {
            // Single-valued entry fields must be BasedataProp; any other property type raises a
            // traced KDException.
            if (property instanceof BasedataProp == false) {
                KDException e = new KDException(BosErrorCode.bOS, new Object[] {
                    String.format(
                        ResManager.loadKDString("属性类型%s必须是基础资料类型", "BasedataEdit_5", BOS_FORM_METADATA,
                            new Object[0]),
                        property.getPropertyType().getName()) });
                Map<String, Object> tags = new HashMap<>(2);
                tags.put(SPAN_TAG_FIELDKEY, this.getFieldKey());
                tags.put("property", property);
                EntityTracer.throwException(SPAN_TYPE_BASEDATAEDIT, "modelSetEntryValue", null, e, tags);
                throw e;
            }

            OrgFullNameService orgFullNameService = null;
            if (rows.size() > 1) {
                getModel().getDataEntity(true);
            }
            // The referenced objects are loaded in one batch keyed by primary key. Keys that don't
            // load fall back to the raw key when written, so a missing record still sets the id.
            Map<Object, DynamicObject> bdObjs = this.loadReferenceDataBatch((BasedataProp) property, rows, rowIndex);
            // On a tree entry, rows are inserted right after the current row, and getEntryNextRows
            // yields the row indexes to write in selection order.
            if (property.getParent() instanceof ITreeEntryType) {
                String entryKey = property.getParent().getName();
                if (rows.size() > 1) {
                    // 预加载组织单元名称
                    orgFullNameService = reLoadOrgData(bdObjs);
                    model.appendEntryRow(entryKey, rowIndex, rows.size() - 1);
                }
                int[] rowIndexs = model.getEntryNextRows(entryKey, rowIndex, true);
                int i = 0;
                for (ListSelectedRow row : rows) {
                    Object id = row.getPrimaryKeyValue();
                    DynamicObject bdObj = bdObjs.get(id);
                    Object value = (bdObj != null ? bdObj : id);
                    model.setValue(property.getName(), value, rowIndexs[i++]);
                }
            } else {
                // rowCount is read before any rows are created; batchFill later uses this original
                // count.
                int rowCount = model.getEntryRowCount(property.getParent().getName());
                // 如果选择多行，需要增加行
                if (rows.size() > 1) {
                    // A listener may ask for insertion after the current row. Otherwise rows are
                    // filled from the current row onward and only the shortfall is created at the
                    // end. Example: 5 rows, current row 3, 4 selected gives iAddRow 2, so 2 rows
                    // are created and rows 3 to 6 are written.
                    if (event.isAppendEntryRow()) {
                        // 预加载组织单元名称
                        orgFullNameService = reLoadOrgData(bdObjs);
                        model.appendEntryRow(property.getParent().getName(),
                            rowIndex, rows.size() - 1);
                    } else {
                        // 从当前行到最后一行不够时，在末尾补足行
                        int iAddRow = rowCount - rowIndex;
                        if (rows.size() > iAddRow) {
                            // 预加载组织单元名称
                            orgFullNameService = reLoadOrgData(bdObjs);
                            model.batchCreateNewEntryRow(property.getParent().getName(), rows.size() - iAddRow);
                        }
                    }
                }
                // 非F7多选时只取第一个值
                if (!this.isF7MultipleSelect()) {
                    // With multi-select off, only the first selected record is used, even if more
                    // were returned.
                    DynamicObject bdObj = bdObjs.get(rows.get(0).getPrimaryKeyValue());
                    Object value =
                        (bdObj != null ? bdObj : rows.get(0).getPrimaryKeyValue());
                    // 设值
                    model.setValue(property.getName(), value, rowIndex);
                    // 补录：把值填入其他空行
                    if (this.isF7BatchFill()) {
                        this.batchFill(rowIndex, rowCount, property.getName(), value);
                    }
                } else {
					// Writes consecutive rows starting at the current row, in selection order.
					for (ListSelectedRow row : rows) {
						DynamicObject bdObj = bdObjs.get(row.getPrimaryKeyValue());
						Object value = (bdObj != null ? bdObj : row.getPrimaryKeyValue());
						model.setValue(property.getName(), value, rowIndex++);
					}
                }
            }
            // Org name data reloaded for a multi-row write is released once all rows are set.
            if (orgFullNameService != null) {
                // 清空OrgDatas缓存
                orgFullNameService.resetOrgDatas();
            }
        }
        if (!rows.isEmpty() || (rows.isEmpty() && isAllowEmptyRow)) {
            // 按需增加新行
            this.addNewLineIfKeyField(rows.size(), this.getCurrentRowIndex());
        }
    }

    private Map<Object, DynamicObject> loadReferenceDataBatch(final BasedataProp property,
            final ListSelectedRowCollection listSelectedRows, final int rowIndex) {
        // The entity type is taken from the current row because the property's complex type is
        // resolved per data entity. Selected keys are de-duplicated through the set before
        // loading.
        IDataModel model = this.view.getModel();
        DynamicObject row = model.getEntryRowEntity(property.getParent().getName(), rowIndex);
        DynamicObjectType bdType = property.getComplexType(row);
		Set<Object> bdIds = new HashSet<>();
		for (ListSelectedRow listSelectedRow : listSelectedRows) {
			bdIds.add(listSelectedRow.getPrimaryKeyValue());
		}
		return model.loadReferenceDataBatch(bdType, bdIds.toArray());
    }

    private void batchFill(final int rowIndex, final int rows, final String fieldKey, final Object value)
    {
        // Fills rows 0 to rows-1 whose value is null, skipping rowIndex. Example: rows 4, rowIndex
        // 1, rows 0 and 3 empty gives both the value, and row 2 keeps its own.
        IDataModel model = this.getModel();
        for (int i = 0; i < rows; i++) {
            if ((model.getValue(fieldKey, i) == null) && (i != rowIndex)) {
                model.setValue(fieldKey, value, i);
            }
        }
    }

    private boolean isStopRefreshGridCell(final ListSelectedRowCollection rows) {
        // True only for single-valued entry fields with at least STOP_REFRESH_GRID_ROW_SIZE
        // selected rows; null or empty selections never pause the grid.
        if (rows == null || rows.isEmpty()) {
            return false;
        }

        // 单据头字段不阻断刷新
        if (!isEntryProperty(this.getProperty())) {
            return false;
        }

        if (this.getProperty() instanceof MulBasedataProp) {
            return false;
        }

        return rows.size() >= STOP_REFRESH_GRID_ROW_SIZE;
    }

    /**
     * 判断当前正在操作的属性 是否为单据体字段
     * @param property 模型属性对象
     * @return true:单据体字段  false:单据头字段
     */
    protected boolean isEntryProperty(final IDataEntityProperty property) {
        // A property counts as an entry field only when its direct parent is an EntryType.
        IDataEntityType propParentType = property.getParent();
        return propParentType instanceof EntryType;
    }

    /**
     * 取当前行的行号
     * @return  行号
     */
    private int getCurrentRowIndex() {
        // -1 for header fields, otherwise the entry's current row.
        int rowIndex = -1;
        if (this.isEntryProperty(this.getProperty())) {
            rowIndex =
                this.getModel().getEntryCurrentRowIndex(this.getProperty().getParent().getName());
        }
        return rowIndex;
    }

    /**
     * 带着搜索内容打开F7列表
     * 
     * @param searchValue
     *            搜索内容
     */
    public void showMore(final String searchValue) {
        // Returns silently when there is no base entity type. The search text and fuzzy search
        // fields reach the list through a before-F7 listener added here, after which click opens
        // it. The listener stays in this control's list, so later F7 opens on this instance fire
        // it too.
        BasedataEntityType dt = this.getMainEntityType();
        if (dt == null) {
            return;
        }

        FuzzySearch setting = this.loadLookUpSettingWithPlugin(dt);

        final Map<String, List<Object>> searchValueMap = new HashMap<>();
        List<Object> valueList = new ArrayList<>();
        // Blank search text leaves the map empty, so the list opens without a preset search value.
        if (!StringUtils.isBlank(searchValue)) {
            valueList.add(searchValue);
            searchValueMap.put("quanbu_id_6ab82085_7ef3_4a6d_9ad9_b02e54bfb06f", valueList);
        }
        this.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            beforeF7SelectEvent.getFormShowParameter().setCustomParam("searchValueMap", searchValueMap);
            beforeF7SelectEvent.getFormShowParameter().setCustomParam("searchFields", setting.getSearchFields());
        });
        this.click();
    }



    /**
     * 基础资料下拉框数据发送至前台
     */
    public void getLookUpList(final List<Object> args)
    {
        // The quick-add button is hidden before the data checks run. Null args send nothing, and a
        // missing entity type sends an empty map, so the client always gets a reply once args are
        // present.
        this.showQuickAndNewWithPermission();
        if (checkNullException()) {
            return;
        }

        if (args != null) {
            BasedataEntityType dt = this.getMainEntityType();
            if (dt == null) {
                this.lookUpListInvoke(new HashMap<>());
                return;
            }
            Map<String, Object> data = this.getLookUpData(args, dt);
            this.lookUpListInvoke(data);
        }
    }

    /**
     * 获取查询数据
     * @param args 参数
     * @param dt 基础资料类型
     * @return Map<String,Object> 查询结果
     */
    private Map<String, Object> getLookUpData(final List<Object> args, final BasedataEntityType dt) {
        // args[1] is the typed text and must be a non-null String, since it is trimmed below.
        String searchKey = ((String) args.get(1));

        int start = 1;
        // 获取模糊搜索配置
        FuzzySearch setting = this.loadLookUpSettingWithPlugin(dt);
        int top = 0;
        // Example: displayStyle 0 with a page size of 10 gives top 10; any other style gives 50.
        if (displayStyle == 0) {
            top = setting.getPageSize();
        } else {
            top = 50;
        }

        // 取得显示字段（去重）
        List<String> showFields =
            setting.getComboListFields().stream().map(ShowColumn::getId).distinct().collect(Collectors.toList());

        // Maps each shown field id to its column index in the rows returned by
        // BaseDataSearchHelper.
        Map<String, Integer> fieldsIndexMap = new HashMap<>();
        this.getFieldIndexMap(dt, showFields, fieldsIndexMap);

        // 去首尾空格
        String fullSearchKey = searchKey.trim();

        List<String> searchFields = setting.getSearchFields();

        // Assigned before the list parameters are built, so createAndSetListShowParameter appends
        // this search filter to the list filters.
        this.searchFilter = BaseDataSearchHelper.getSearchFilter(fullSearchKey, searchFields, dt.getName());

        ListShowParameter para = this.createAndSetListShowParameter("getLookUpList");
        if (null != para) {
			// The list's order-by is merged with the fuzzy setting's sort order, with duplicates
			// removed.
			para.getListFilterParameter().setOrderBy(BaseDataEditUtil
				.mergeAndDeduplicateOrderBy(para.getListFilterParameter().getOrderBy(), setting.getSortOrder()));
		}
        // The query asks for rows starting at offset 0, up to top rows.
        QueryLookUpdataParameter queryLookUpdataParameter = new QueryLookUpdataParameter(dt, searchFields, showFields,
            fullSearchKey, 0, top, fieldsIndexMap);
        queryLookUpdataParameter.setPara(para);
        queryLookUpdataParameter.setSortOrder("no");
        queryLookUpdataParameter.setDefaultSort(setting.isDefaultSort());

        BaseDataSearchHelper baseDataSearchHelper = new BaseDataSearchHelper(queryLookUpdataParameter);
        // Only multi-valued editors add a filter excluding records with an empty number.
        if (this instanceof MulBasedataEdit && para != null && para.getListFilterParameter() != null) {
            this.addNumberNotNullFilter(dt, para);
        }
        List<Object> allData = baseDataSearchHelper.queryLookUpdata();

        List<Object> queryData = new ArrayList<>();
        boolean hasNext = false;
        // A full page sets hasNext. Example: top 10 and 10 rows gives hasNext true; 7 rows shrinks
        // top to 7 with hasNext false. start is 1, so copying begins at index 0.
        if (!allData.isEmpty()) {
            // 数据达到页大小时标记还有下一页
            if (allData.size() < top) {
                top = allData.size();
            } else {
                hasNext = true;
            }
            for (int i = start - 1; i < top; i++) {
                queryData.add(allData.get(i));
            }
        }
        if (fuzzySearchListeners != null) {
            BasedataFuzzySearchEvent evt = new BasedataFuzzySearchEvent(this, queryData);
            evt.setShowFields(showFields);
            for (BasedataFuzzySearchListener l : this.fuzzySearchListeners) {
                try (EntityTraceSpan span =
                    EntityTracer.create(SPAN_TYPE_PLUGIN, l.getClass().getName() + ".handleData")) {
                    l.handleData(evt);
                }
            }
            queryData = evt.getQueryData();
        }
        // For each shown column i, combo codes are turned into names and desensitized fields are
        // masked in place in every row.
        if (this.getModel() != null && !queryData.isEmpty()) {
			for (int i = 0; i < setting.getComboListFields().size(); i++) {
				ShowColumn showColumn = setting.getComboListFields().get(i);
				String field = showColumn.getId();
				if (StringUtils.isEmpty(field)) {
					continue;
				}
                // 下拉字段的枚举值转换为名称
                IDataEntityProperty property = dt.findProperty(field);
				if (property instanceof ComboProp) {
					updateComboData((ComboProp) property, i, queryData);
				}

				IDataEntityProperty denProperty;
				// For a dotted field such as "a.b", the first segment's property is checked first;
				// if it isn't desensitized, the property named by the second segment is used
				// instead.
				String[] fields = field.split("\\.");
				if (fields.length > 1) {
					denProperty = dt.getProperty(fields[0]);
                if (!PrivacyCenterUtils.isDesensitizeField(denProperty, Lang.get().toString(), "FORM",
                        getModel().getDataEntity())) {
                    denProperty = dt.getProperty(fields[1]);
                }
				} else {
					denProperty = dt.getProperty(field);
                }

                // 基础资料数据脱敏
                if (PrivacyCenterUtils.isDesensitizeField(denProperty, Lang.get().toString(), "FORM",
                        this.getModel().getDataEntity())) {
                    // Only rows that are Lists are masked; column i of each is replaced by its
                    // desensitized value.
                    for (Object obj : queryData) {
                        if (obj instanceof List) {
                            List list = (List) obj;
                            list.set(i, PrivacyCenterUtils.getDesensitizeValue(denProperty,
                                    Lang.get().toString(), "FORM",
                                    this.getModel().getDataEntity(), list.get(i)));
                        }
                    }
                }
            }
        }
        // The payload carries the columns, rows, next-page flag, control key, page size and the
        // original args, so the client can match the reply to its request.
        Map<String, Object> data = new HashMap<>();
        data.put("columns", this.createShowColumns(setting, fieldsIndexMap));
        data.put("data", queryData);
        data.put("next", hasNext);
        data.put("k", this.key);
        data.put("size", setting.getPageSize());
		data.put("args", args);
		return data;
	}
	/**
	 * 添加编码不为空的过滤条件
	 */
	private void addNumberNotNullFilter(final BasedataEntityType dt, final ListShowParameter para)
    {
        // For masterid type 2, the number lives on the master record and is addressed by the
        // dotted path "masterProp.numberProp"; otherwise the entity's own number property is used.
        // No filter is added when no number property is found.
        String number = null;
        if (StringUtils.isNotBlank(dt.getMasteridPropName()) && dt.getMasteridType() == 2) {
            IDataEntityProperty masteridProp = dt.findProperty(dt.getMasteridPropName());
            if (masteridProp instanceof MasterBasedataProp) {
                RefEntityType refType = (RefEntityType) ((MasterBasedataProp) masteridProp).getComplexType();
                if (StringUtils.isNotBlank(refType.getNumberProperty())) {
                    number = String.format("%s.%s", dt.getMasteridPropName(), refType.getNumberProperty());
                }
            }
        } else {
            number = dt.getNumberProperty();
        }
        if (StringUtils.isBlank(number)) {
            return;
        }
        QFilter filter = new QFilter(number, "!=", "");
        para.getListFilterParameter().getQFilters().add(filter);

    }

    /**
     * 构造显示列
     */
    private List<ShowColumn> createShowColumns(final FuzzySearch setting, final Map<String, Integer> fieldsIndexMap)
    {
        // Columns in the index map are placed at their mapped positions, and a blank ShowColumn
        // fills a single gap. Example: map {a:0, b:2}, columns [a, b]: a goes at 0, then b (2 ≠ 1)
        // adds a blank and goes at 2, giving [a, blank, b]. Unmapped columns are appended.
        int index = 0;
        List<ShowColumn> showColumns = new ArrayList<>();
        for (ShowColumn showColumn : setting.getComboListFields()) {

            if (fieldsIndexMap.containsKey(showColumn.getId())) {

                Integer i = fieldsIndexMap.get(showColumn.getId());

                // 当前的顺序与数组的顺序相同
                if (i == index) {
                    showColumns.add(fieldsIndexMap.get(showColumn.getId()), showColumn);
                } else {
                    showColumns.add(new ShowColumn());
                    index++;
                    // 往前走一个
                    if (i == index) {
                        showColumns.add(fieldsIndexMap.get(showColumn.getId()), showColumn);
                    }
                }
            } else {
                showColumns.add(showColumn);
            }
            index++;
        }
        return showColumns;
    }

    /**
     * 动态查询过滤条件
     */
    private QFilter searchFilter = null;

    /**
     * 获取动态查询过滤条件
     * @return 过滤条件
     */
    public QFilter getSearchFilter() {
        // Set by getLookUpData and appended to the list filters by createAndSetListShowParameter.
        return searchFilter;
    }

    /**
     * 获取显示列的坐标值
     * @param basedataEntityType 基础资料类型对象
     * @param showFields 所有显示的列
     * @param fieldsIndexMap 列的位置索引
     */
    protected void getFieldIndexMap(final BasedataEntityType basedataEntityType, final List<String> showFields,
        final Map<String, Integer> fieldsIndexMap)
    {
        this.getMainEntityType();
        // Adds the helper's field-to-column positions into the caller's map.
        fieldsIndexMap.putAll(BaseDataSearchHelper.getFieldsIndexMap(basedataEntityType, showFields));
    }

    /**
     * 把下拉数据发送至前台
     * @param data 数据
     */
    protected void lookUpListInvoke(final Map<String, Object> data)
    {
        // Entry fields send the current row to the entry control (the entry control key, or the
        // entry key when blank); header fields send row 0 to this control.
        if (this.getProperty().getParent() instanceof EntryType) {
            int rowIndex = this.getCurrentRowIndex();
            data.put("r", rowIndex);
            String ctlKey =
                StringUtils.isBlank(this.getEntryControlKey()) ? this.getEntryKey() : this.getEntryControlKey();
            this.clientViewProxy.invokeControlMethod(ctlKey,
                "setLookUpListValue",
                data);
        } else {
            data.put("r", 0);
            this.clientViewProxy.invokeControlMethod(this.key, "setLookUpListValue", data);
        }
    }

    /**
     * 取得模糊搜索配置，并合并基础资料控制服务追加的字段和排序
     * @param refBDType 基础资料类型对象
     * @return FuzzySearch
     */
    private FuzzySearch loadLookUpSettingWithPlugin(final BasedataEntityType refBDType) {
        // The cached setting is deserialized from a JSON string, so the columns and sort order
        // added here are never written back and are re-added on every call. The service result
        // replaces the sort order computed just before.
        FuzzySearch fuzzySearch = this.loadLookUpSetting(refBDType);
        FuzzySearchParameter fuzzySearchParameter = new FuzzySearchParameter();
        // 设置排序
        fuzzySearchParameter.setSortOrder(BaseDataEditUtil.getSortOrder(fuzzySearch, refBDType));
        AddFuzzySearchEvent addFuzzySearchEvent = (AddFuzzySearchEvent) this.invokeBOSService(
                refBDType.getAppId(), BaseDataControllerService.class.getSimpleName(), "addFuzzySearchField",
                refBDType.getName(), fuzzySearchParameter);
        // 追加服务返回的显示列和排序
        List<ShowColumn> showColumns  = addFuzzySearchEvent.getShowColumns();
        fuzzySearch.setSortOrder(addFuzzySearchEvent.getSortOrder());
        for(ShowColumn showColumn: showColumns){
            // Each service column is appended at the end, using the current column count as its
            // index.
            int comboListIndex = fuzzySearch.getComboListFields().size();
            ParameterHelper.addItem(fuzzySearch, showColumn.getId(), showColumn.getCaption(), showColumn.getWidth(), -1, comboListIndex, true);
        }
        this.setComboFieldCaption(refBDType, fuzzySearch);
        // When exactly two columns are shown and the entity's name is blank or equals its number,
        // the number column is added once more.
        if (refBDType != null && fuzzySearch.getComboListFields().size() == 2
                && (StringUtils.equals(refBDType.getNumberProperty(), refBDType.getNameProperty()) || StringUtils.isBlank(refBDType.getNameProperty()))) {
            fuzzySearch.getComboListFields().add(new ShowColumn(refBDType.getNumberProperty(),
                    refBDType.findProperty(refBDType.getNumberProperty()).getDisplayName().toString(), 156.0F, false));
        }
        return fuzzySearch;
    }

    /**
     * 取得模糊搜索配置（页面缓存）
     * 
     * @param refBDType 基础资料类型对象
     * @return FuzzySearch
     */
    protected FuzzySearch loadLookUpSetting(final BasedataEntityType refBDType)
    {
        // Cached per referenced entity under "searchSetting" plus the entity name. The first call
        // loads the setting and stores its JSON; later calls rebuild a fresh object from that
        // string.
        FuzzySearch setting = null;
        IPageCache pageCache = this.getView().getService(IPageCache.class);
        final String cachedKey = "searchSetting" + refBDType.getName();
        String search = pageCache.get(cachedKey);
        if (search == null) {
            setting = BaseDataSearchHelper.loadLookUpSetting(refBDType);
            pageCache.put(cachedKey, SerializationUtils.toJsonString(setting));
        } else {
            setting = SerializationUtils.fromJsonString(search, FuzzySearch.class);
        }
        return setting;
    }

    /**
     * 设置下拉列的标题
     * 
     * @param refBDType 基础资料类型
     * @param setting 查询配置
     */
    protected void setComboFieldCaption(final BasedataEntityType refBDType, final FuzzySearch setting)
    {
        // Captions are filled by BaseDataSearchHelper; subclasses can override this hook.
        BaseDataSearchHelper.setComboFieldCaption(refBDType, setting);
    }

    /**
     * 构建默认的下拉列（编码、名称）
     * @param refBDType 基础资料类型
     * @return FuzzySearch
     */
    protected FuzzySearch buildDefLookUpSetting(final BasedataEntityType refBDType)
    {
        // Number first, then name when it differs, both 156 wide; an entity without a number or
        // name property gives an empty setting.
        FuzzySearch setting = new FuzzySearch();

        String number = refBDType.getNumberProperty();
        String name = refBDType.getNameProperty();
        if (StringUtils.isNotBlank(number)) {
            ParameterHelper.addItem(setting,
                number,
                refBDType.findProperty(number).getDisplayName().toString(),
                156.0F,
                true);
        }
        if (StringUtils.isNotBlank(name) && !name.equals(number)) {
            ParameterHelper.addItem(setting, name, refBDType.findProperty(name).getDisplayName().toString(), 156.0F, true);
        }
        return setting;
    }


    /**
     * 按前台传入的主键设置基础资料
     * 
     * @param args
     */
    public void setItemByIdFromClient(final List<Object> args) {
        // args[0] is stored as a context variable named fieldKey$setItemById before the list
        // parameters are built. getCurrentIdFilter, reached through getOtherFilters, reads and
        // removes it and adds an id "in" filter, so the list filters include that key.
        if (args == null) {
            return;
        }

        if (StringUtils.isNotBlank(args.get(0))) {
            Object pk = args.get(0);
            this.getDataModel().putContextVariable(String.format("%s$%s", this.getFieldKey(), "setItemById"), pk);
            ListShowParameter listShowParameter = this.createAndSetListShowParameter("setItemByIdFromClient");
            if (listShowParameter == null) {
                return;
            }
            IDataModel model = this.getDataModel();
            int index = getCurrentRowIndex();
            // Keys are compared as strings, so a Long 5 and a String "5" count as equal. A null on
            // either side also clears the flex value.
            if (this.isFlex()) {

                Object oldBaseId = null;
                DynamicObject oldBaseObject = (DynamicObject) this.getModel().getValue(this.getFieldKey(), index);
                if (oldBaseObject != null) {
                    oldBaseId = oldBaseObject.getPkValue();
                }

                // 如果主数据id不一致，辅助资料应该清空；
                if (pk == null || oldBaseId == null || !pk.toString().equals(oldBaseId.toString())) {
                    this.getModel().setValue(flexKey, 0, index);
                }

            }
            // Batch fill runs only for entry fields with multi-select off, and it writes the raw
            // key into the other empty rows before the current row is set.
            if (this.isF7BatchFill() && isEntryProperty(this.prop) && !this.isF7MultipleSelect()) {
                int rows = model.getEntryRowCount(this.getEntryKey());
                batchFill(index, rows, this.getFieldKey(), pk);
            }
            // 按当前的过滤条件进行精确赋值
            this.setItemValueByID(pk, index, listShowParameter.getListFilterParameter().getQFilters());

            // Flex metadata is rebuilt for the row just written, and the args are echoed to the
            // client as return data.
            this.createFlexEditMeta(index);
            this.getView().setReturnData(args);
            this.showFrequent(null);
            if (StringUtils.isNotBlank(args.get(0))) {
                this.addNewLineIfKeyField(1, this.getCurrentRowIndex());
            }
            // 触发F7选择后接口
            AfterF7SelectEvent afterF7SelectEvent = new AfterF7SelectEvent(this, "", 0);
            // The event always reports row 0, with the client key as its only input value.
            List<Object> inputValues = new ArrayList<>();
            inputValues.add(args.get(0));
            afterF7SelectEvent.setInputValues(inputValues);
            this.fireAfterF7SelectListeners(afterF7SelectEvent);

        }
    }

    /**
     * 赋值，校验字段状态后进行赋值
     * @param pk 实体PK值
     * @param index 行号
     * @param baseQFilters 过滤条件
     */
    protected void setItemValueByID(final Object pk, final int index, final List<QFilter> baseQFilters)
    {
        // A locked field throws a variableNotValid KDBizException naming the field, instead of
        // silently skipping the write.
        if (!this.checkEditFieldStatus()) {
            throw new KDBizException(BosErrorCode.variableNotValid,
                new Object[] { String.format(
                        ResManager.loadKDString("无法修改锁定字段%s的值。", "BasedataEdit_6", BOS_FORM_METADATA, new Object[0]),
                        this.getDisplayName()) });
        }
        this.getDataModel().setItemValueByID(this.getFieldKey(), pk, index, baseQFilters);
    }

    /**
     * 赋值，校验字段状态后进行赋值
     * @param value 编码或名称
     * @param rowKey 行号
     * @param baseQFilters 过滤条件
     */
    protected void setItemValueByNumber(final String value, final int rowKey, final List<QFilter> baseQFilters)
    {
        // Same lock check as setItemValueByID, then resolution by number or name through
        // setItemValue.
        if (!this.checkEditFieldStatus()) {
            throw new KDBizException(BosErrorCode.variableNotValid,
                new Object[] { String.format(
                        ResManager.loadKDString("无法修改锁定字段%s的值。", "BasedataEdit_6", BOS_FORM_METADATA, new Object[0]),
                        this.getDisplayName()) });
        }
        this.setItemValue(value, rowKey, baseQFilters);
    }

    /**
     * 判断是否关联辅助资料
     * 
     * @return -
     */
    private boolean isFlex() {
        // Flex handling is on whenever a flex key is configured.
        return StringUtils.isNotEmpty(flexKey);
    }

    /**
     * 动态更新辅助资料元数据
     * 
     * @param index 实体行号
     */
    private void createFlexEditMeta(final int index) {
        // A span is created only in realtime tracing and is closed in finally. An empty basedata
        // first clears the flex id to 0 and the flex value to null, then the flex editor is
        // rebuilt for that row.
        if (this.isFlex()) {
            EntityTraceSpan span = null;
            try {
                if (EntityTracer.isRealtime()) {
                    span = EntityTracer.create(this.getClass().getSimpleName(), "createFlexEditMeta",
                            EntityTraceHint.getHintDisLinkAPM());
                }
                FlexEdit flexEdit = (FlexEdit) this.view.getControl(this.flexKey);
                DynamicObject baseData = (DynamicObject) this.getModel().getValue(this.getFieldKey(), index);
                if (baseData == null) {
                    // 清空辅助资料值
                    this.getModel().setValue(flexEdit.getKey() + "_id", 0, index);
                    this.getModel().setValue(flexEdit.getKey(), null, index);
                }
                flexEdit.createFlexEdit(baseData, index);
            } finally {
                if (span != null) {
                    span.close();
                }
            }
        }
    }

    /**
     * 获取基础资料控制组织ID
     * @param basedataField 基础资料属性对象
     * @return long
     */
    private long getBaseDataControlOrgId(final IBasedataField basedataField)
    {
        // The field's own org prop wins, with the bill's main org as fallback. Returns -1 when
        // neither is set or the org value is empty; the key is cast to Long.
        MainEntityType billEntityType = this.getModel().getDataEntityType();

        String controlOrgProp = basedataField.getOrgProp();

        String mainOrgProp = billEntityType.getMainOrg();
        if (StringUtils.isBlank(controlOrgProp)) {
            controlOrgProp = mainOrgProp;
        }
        if (StringUtils.isNotBlank(controlOrgProp)) {
            DynamicObject mainOrgObj = (DynamicObject) this.getModel().getValue(controlOrgProp);
            if (mainOrgObj != null && mainOrgObj.getPkValue() != null) {
                return (Long) mainOrgObj.getPkValue();
            }
        }
        return -1;
    }

    /**
     * 取得其他附加过滤条件
     * @return List<QFilter>
     */
    protected List<QFilter> getOtherFilters() {
        // Filters are collected in this order: the custom QFilters, the property filters
        // (including the setItemById id filter), the lookup data permissions (outside the
        // F7-button path), then the property-level data rule.
        List<QFilter> filters = new ArrayList<>();
        if (this.getQFilters() != null) {
            filters.addAll(this.getQFilters());
        }

        String appId = this.getView().getFormShowParameter().getAppId();

        filters.addAll(FilterUtil.buildBaseDataPropertyQFilters(getModel(),
            getBaseEntityId(),
            (IBasedataField) getProperty(),
            appId,
            getView().getFormShowParameter().getPermissionItemId(),
            getCurrentIdFilter()));

        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();

        // 数据权限
        long userId = Long.parseLong(RequestContext.get().getUserId());
        // Data permission with org and the special data-permission filters apply only to typed
        // lookups; click sets is_F7Click, which skips them.
        if (!is_F7Click) {
            ITimeService timeService = this.getView().getService(ITimeService.class);
            IUserService userService = this.getView().getService(IUserService.class);
            String entityNumber = this.getMainEntityType().getName();
            ICorePermissionService permissionService =
                ServiceFactory.getService(ICorePermissionService.class);
            Map<String, Object> ruleParams = new HashMap<>();
            ruleParams.put("isLookUp", true);
			// 单组织时才传入使用组织
			if ( this.useOrgIds != null && this.useOrgIds.size() == 1) {
				// useOrgIds are those left by the latest setParamUseOrgId, which
				// createAndSetListShowParameter runs before addFilter. A single org is passed as
				// UseOrgId.
				ruleParams.put("UseOrgId", this.useOrgIds.get(0));
			}
			// Form custom params are added last, so they can override isLookUp and UseOrgId.
			ruleParams.putAll(customParams);
            filters.add(permissionService.getDataPermWithOrg(userId, appId, entityNumber, ruleParams));
            filters.addAll(FilterUtil.buildSpecialDataPermFilter(timeService, userService, appId, entityNumber));
        }

        FormShowParameter showParameter = this.getView().getFormShowParameter();
        String entityNum = showParameter.getFormConfig().getEntityTypeId();
        // With no entity type id on the current form config, the property-level rule is skipped.
        if (entityNum == null) {
            return filters;
        }
        // 属性级数据规则
        Map<String, Object> ruleForBdParam = new HashMap<>(16);
        // 只用于多类别基础资料
        if (this instanceof ItemClassEdit) {
            ruleForBdParam.put("itemClassType", this.getBaseEntityId());
        }
        ruleForBdParam.putAll(customParams);

        IDataEntityType dataEntityType = this.getModel().getDataEntityType();
        PermissionService permissionService =
            ServiceFactory.getService(PermissionService.class);

        // The rule is evaluated for this field and the form's permission item under the current
        // use orgs; a null result adds nothing.
        QFilter qfilter = permissionService.getDataRuleForBdProp(userId, appId, dataEntityType,
            this.getFieldKey(), this.getView().getFormShowParameter().getPermissionItemId(),
            useOrgIds, ruleForBdParam);

        if (qfilter != null) {
            filters.add(qfilter);
        }

        return filters;
    }

    /**
     * 获取下拉数据
     */
    @Deprecated
    public void getF7ComboList() {
        // Queries at most 20 records ordered by primary key under the list filters and sends rows
        // of [number, name, key]. Entry fields send the current row to the entry control.
        BasedataEntityType dt = this.getMainEntityType();

        String entityName = dt.getName();
        String pk = dt.getPrimaryKey().getName();
        String numberProp = dt.getNumberProperty();
        String nameProp = dt.getNameProperty();
        String fields = numberProp + "," + nameProp + "," + pk;

        int start = 1;
        int top = 20;

        ListShowParameter listShowParameter = this.createAndSetListShowParameter("f7combolist");
        if (listShowParameter == null) {
            return;
        }

        List<QFilter> filters = listShowParameter.getListFilterParameter().getQFilters();
        ORM orm = ORM.create();
        DataSet ds = orm.queryDataSet(getClass().getName(), entityName, fields, filters.toArray(new QFilter[0]), pk,
            top);
        DynamicObjectCollection queryCollection = orm.toPlainDynamicObjectCollection(ds, start - 1,
            top);

        Map<String, Object> data = new HashMap<>();
        List<Object> arrs = new ArrayList<>();
        Iterator<DynamicObject> iterator = queryCollection.iterator();

        while (iterator.hasNext()) {
            List<Object> arr = new ArrayList<>();
            DynamicObject dynamicObject = iterator.next();
            arr.add(dynamicObject.getString(numberProp));
            arr.add(dynamicObject.getString(nameProp));
            arr.add(dynamicObject.getString(pk));
            arrs.add(arr);
        }

        data.put("data", arrs);
        int rowIndex = 0;
        if (this.getProperty().getParent() instanceof EntryType) {
            String entryKey = this.getEntryKey();
            rowIndex = this.getModel().getEntryCurrentRowIndex(entryKey);
            data.put("r", rowIndex);
            clientViewProxy.invokeControlMethod(entryKey, "setF7ComboListValue", data);
        } else {
            data.put("r", rowIndex);
            this.clientViewProxy.invokeControlMethod(this.key, "setF7ComboListValue", data);
        }
    }

    private List<Object> getSelectBaseIds(final ListSelectedRowCollection rows)
    {
        // Keeps the selection order and any null keys; closedCallBack checks the first one.
        List<Object> baseIds = new ArrayList<>();
        for (ListSelectedRow row : rows) {
            Object val = row.getPrimaryKeyValue();
            baseIds.add(val);
        }
        return baseIds;
    }

    /**
     * 查看已选择的基础资料详情信息
     * 
     * @param param -
     */
    public void viewDetail(final Map<String, Object> param) {
        // rowKey is cast to int and must be present in param. An empty value shows a tip and stops
        // before any listener runs.
        int rowKey = (int) param.get("rowKey");
        Object pkObject = getPkId(rowKey);
        if (pkObject == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请先输入基础资料。", "BasedataEdit_7", BOS_FORM_METADATA,
                new Object[0]));
            return;
        }
        BeforeF7ViewDetailEvent beforeF7ViewDetailEvent = new BeforeF7ViewDetailEvent(this, rowKey, pkObject);
        for (Consumer<BeforeF7ViewDetailEvent> consumer : beforeF7ViewDetailListeners) {
            try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, consumer.getClass().getName() + ".accept")
            ) {
                consumer.accept(beforeF7ViewDetailEvent);
            }
        }
        if (beforeF7ViewDetailEvent.isCancel()) {
            return;
        }
        FormShowParameter parameter;
        // Mobile list views open a MobileBillShowParameter; all others open a BaseShowParameter.
        if (this.getView() instanceof IMobileListView) {
            parameter = new MobileBillShowParameter();
        } else {
            parameter = new BaseShowParameter();
        }
        this.setParamUseOrgId(parameter, (BasedataProp) this.getProperty());
        String baseEntityId = this.getBaseEntityId();
        Object source = beforeF7ViewDetailEvent.getSource();
        // Item-class editors resolve the entity per row. Org editors whose org function is "01"
        // open the admin org entity, as the existing comment states.
        if (source instanceof ItemClassEdit && rowKey != -1) {
            baseEntityId = ((ItemClassEdit) source).getBaseEntityId(rowKey);
        }
        if (source instanceof OrgEdit) {
            OrgProp prop = (OrgProp) ((OrgEdit) source).getProperty();
            if (("01").equals(prop.getOrgFunc())) {
                // 组织职能为01时查看行政组织
                baseEntityId = "bos_adminorg";
            }
        }
        // The detail page id is the current page id plus the record key. If that page is already
        // open, its tab in the main page's _submaintab_ is activated instead of opening a second
        // copy.
        String objId = String.valueOf(pkObject);
        String pageId = this.getView().getPageId();
        IFormView view = this.getView().getViewNoPlugin(pageId + objId);
        if (Objects.nonNull(view)) {
            // The main page comes from the mainPageId custom param, or from the parent page when
            // that param is blank.
            String mainPageId = (String) this.getView().getFormShowParameter().getCustomParam("mainPageId");
            if (StringUtils.isBlank(mainPageId)) {
                mainPageId = this.getView().getFormShowParameter().getParentPageId();
            }
            IFormView viewNoPlugin = this.getView().getViewNoPlugin(mainPageId);
            Tab tab = (Tab) viewNoPlugin.getControl("_submaintab_");
            if (tab != null) {
                tab.activeTab(pageId + objId);
                this.getView().sendFormAction(viewNoPlugin);
                return;
            }
        }

        FormConfig formConfig = FormMetadataCache.getFormConfig(baseEntityId);
        LocaleString caption = formConfig.getCaption();
        parameter.setParentFormId(this.view.getFormShowParameter().getParentFormId());
        ((BillShowParameter) parameter).setStatus(OperationStatus.VIEW);
        // 设置显示类型
        parameter.getOpenStyle().setShowType(formConfig.getViewShowType());
        // Non-modal detail forms open into the tabap target.
        if (formConfig.getViewShowType() != ShowType.Modal) {
            parameter.getOpenStyle().setTargetKey("tabap");
        }
        // 设置表单Id
        parameter.setFormId(this.hasLayout() ? this.getLayoutId() : baseEntityId);
        ((BillShowParameter) parameter).setPkId(objId);
        ((BillShowParameter) parameter).setBillStatus(BillOperationStatus.VIEW);
        // 按数据主键设置pageId，便于再次查看时激活已打开的页签
        parameter.setPageId(pageId + objId);
        // 设置标题
        IDataEntityProperty property = this.getProperty();
        IDataModel model = this.getModel();
        //辅助类控件的取值不能通过getModel，需要通过FlexModel
        if ((this instanceof OrgFlexEdit || this instanceof BasedataFlexEdit || this instanceof AssistantFlexEdit )
                && property.getName() != null && property.getName().contains("$$")) {
            // Flex field names look like "$$k1__k2": the two leading characters are dropped and
            // the part before "__" names the flex control, whose model holds the value.
            String[] keys = property.getName().substring(2).split("__");
            IFlexEdit be = (IFlexEdit) this.view.getControl(keys[0]);
            model = be.getFlexModel();
        }

        DynamicObject baseObject = (DynamicObject) model.getValue(property.getName(), rowKey);

        // A value exists at this row, because getPkId returned a key for it above.
        BasedataEntityType type = (BasedataEntityType) baseObject.getDataEntityType();

        parameter.setCaption(caption.toString());

        // 非模态弹出时，标题拼接名称
        if (formConfig.getViewShowType() != ShowType.Modal && !StringUtils.isBlank(type.getNameProperty())
                && !isBlank(baseObject.get(type.getNameProperty()))
                ) {
            // Non-modal forms append the record name to the caption, e.g. "Caption-Name", when the
            // entity has a name property and the value isn't blank.
            parameter.setCaption(caption.toString() + "-" + baseObject.get(type.getNameProperty()));
        }
        parameter.setCustomParam("PERM_IGNORE_CHECKAPP", true);
        this.getView().showForm(parameter);
    }

    private boolean isBlank(final Object value){
        // An OrmLocaleValue with no entries also counts as blank.
        if(StringUtils.isBlank(value)){
            return true;
        }
        if(value instanceof OrmLocaleValue){
            OrmLocaleValue local = (OrmLocaleValue)value;
            return local.isEmpty();
        }
        return false;
    }

    /**
     * Shared between setParamUseOrgId, which refills it, and getOtherFilters, which reads it, so
     * it must be refreshed before the filters are built.
     */
    private List<Long> useOrgIds = new ArrayList<>(10);

    /**
     * 设置使用组织参数
     * 
     * @param parameter 表单参数
     * @param basedataField 基础资料属性对象
     */
    protected void setParamUseOrgId(final FormShowParameter parameter, final IBasedataField basedataField)
    {
        // The plugins may change the org list. Sets are compared, so order and duplicates don't
        // count. Example: origin [100] with plugins returning [100, 200] gives changed true,
        // useOrgIds [100, 200], orgId 0 and both ids passed on.
        long orgId = 0;
        boolean userOrgIdChanged = false;

        try (EntityTraceSpan span = EntityTracer.create("BasedataEdit", "setParamUseOrgId")) {
            List<Long> originOrgIds = this.getParamUseOrgId(basedataField);
            List<Long> orgIds = this.getPluginUserOrg(originOrgIds);

            Set<Long> originSet = new HashSet<>(originOrgIds);
            // A null list from the plugins is treated as empty.
            Set<Long> orgSet = orgIds != null ? new HashSet<>(orgIds) : Collections.emptySet();
            if (!Objects.equals(originSet, orgSet)) {
                userOrgIdChanged = true;
                // 记录插件调整后的使用组织
                this.getModel().putContextVariable("bos_plugin_userOrgIds", orgIds);
            }

            this.useOrgIds.clear();
            if (!CollectionUtils.isEmpty(orgIds)) {
                this.useOrgIds.addAll(orgIds);
            }

            span.addLocaleTag("useOrgIds", orgIds);
            span.addLocaleTag("originOrgIds", originOrgIds);
        }

        // A single use org is passed as useOrgId; with none or several, 0 is passed.
        if (this.useOrgIds.size() == 1) {
            orgId = this.useOrgIds.get(0);
        }
        // 设置useOrg
        if (parameter instanceof ListShowParameter) {
            ((ListShowParameter) parameter).setUseOrgId(orgId);
            //传递多选组织
            if(userOrgIdChanged) {
                ((ListShowParameter) parameter).setUseOrgIds(this.useOrgIds);
            }
        } else {
            ((BaseShowParameter) parameter).setUseOrgId(orgId);
            //传递多选组织
            if(userOrgIdChanged) {
                ((BaseShowParameter) parameter).setUseOrgIds(this.useOrgIds);
            }
        }
    }

    private List<Long> getParamUseOrgId(final IBasedataField basedataField)
    {
        // Any exception is logged and whatever was gathered before it is still returned.
        long orgId = 0;
        List<Long> useOrgIds = new ArrayList<>(10);
        try (EntityTraceSpan span = EntityTracer.create("BasedataEdit", "getParamUseOrgId")) {
            boolean isReportView = false;
            // Report views are detected by their class name, which lets them use org-dimension
            // fields.
            if (StringUtils.equals("kd.bos.mvc.report.ReportView", this.getView().getClass().getName())) {
                isReportView = true;
            }

            span.addLocaleTag("orgProp", basedataField.getOrgProp());
            span.addLocaleTag("isReportView", isReportView);

            if (StringUtils.isNotEmpty(basedataField.getOrgProp())) {
                IDataEntityProperty useOrgProp = this.getDataModel().getProperty(basedataField.getOrgProp());
                if (useOrgProp instanceof BasedataProp) {
                    // A single-org field is read through its "_id" value to get the key without
                    // loading the org object.
                    Object value = this.getDataModel().getValue(basedataField.getOrgProp() + "_id");
                    if (value != null) {
                        orgId = (long) value;
                    }
                } else if (useOrgProp instanceof MulBasedataProp) {
                    DynamicObjectCollection collection = (DynamicObjectCollection) this.getDataModel().getValue(basedataField.getOrgProp());
                    for (DynamicObject obj : collection) {
                        // Multi-org values with blank keys are skipped; the others are parsed as
                        // longs.
                        if (StringUtils.isBlank(obj.getPkValue())) {
                            continue;
                        }
                        useOrgIds.add(Long.parseLong(obj.getPkValue().toString()));
                    }
                }
            } else {
                // 无组织单元字段，取实体的主业务组织
                String mainOrg = this.getModel().getDataEntityType().getMainOrg();
                // Without an org prop, the bill's main org is used. A data-dimension field from
                // the permission control type may refine it unless the dimension is DIM_NULL, or
                // is DIM_ORG outside a report view.
                orgId = StringUtils.isNotBlank(mainOrg) ? getMainOrgId(mainOrg) : 0;
                MainEntityType dataEntityType = this.getModel().getDataEntityType();
                PermissionControlType pct = dataEntityType.getPermissionControlType();
                if (pct != null && !("DIM_NULL".equals(pct.getDimension())) && StringUtils.isNotBlank(pct.getDataDimensionField()) && (isReportView || !("DIM_ORG".equals(pct.getDimension())))) {
                    String dataDimensionField = pct.getDataDimensionField();
                    Object value = this.getDataModel().getValue(dataDimensionField);
                    if (value instanceof DynamicObjectCollection) {
                        //多选
                        DynamicObjectCollection collection = (DynamicObjectCollection)value;
                        for(DynamicObject dynamicObject: collection) {
                            // Multi-select dimension values store the org key as fbasedataid_id.
                            useOrgIds.add((Long)dynamicObject.getLong("fbasedataid_id"));
                        }
                    } else if (value instanceof DynamicObject) {
                        //单选
                        Object pkValue = ((DynamicObject)value).getPkValue();
                        if (pkValue instanceof Long) {
                            orgId = (Long)pkValue;
                        }
                    } else if (value instanceof Long) {
                        orgId = (Long)value;
                    }
                }
            }

            span.addLocaleTag("orgId", orgId);
            span.addLocaleTag("useOrgIds", useOrgIds);
        } catch (Exception e) {
            log.error("setParamUseOrgId error", e);
        }

        // A single orgId is added only when no list was gathered, so a multi-select result always
        // wins.
        if (CollectionUtils.isEmpty(useOrgIds) && orgId != 0) {
            useOrgIds.add(orgId);
        }
        return useOrgIds;
    }

    /**
     * 根据实体主业务组织字段名获取主业务组织ID
     * @param mainOrg 实体的主业务组织字段名
     * @return 组织单元ID
     */
    protected long getMainOrgId(final String mainOrg)
    {
        // Accepts either an org object, whose key is parsed as a long, or a raw Long; returns 0
        // when empty.
        DynamicObject obj = this.getModel().getDataEntity();
        long orgId = 0;
        Object orgObj = obj.get(mainOrg);
        if (orgObj == null) {
            return orgId;
        }
        if (orgObj instanceof DynamicObject) {
            orgId = Long.parseLong(String.valueOf(((DynamicObject) orgObj).getPkValue()));
        } else if (orgObj instanceof Long) {
            orgId = (long) orgObj;
        }
        return orgId;
    }

    /**
     * 获取最新的常用信息返回前台
     * 
     * @param myFrequent 内部
     */
	@SdkInternal
	public void getFeqData(final List<List<?>> myFrequent) {
		// Each input entry is [key, ..., ..., count], where the count is optional. Records are
		// reloaded under the current list filters, sorted back into input order, de-duplicated by
		// key, and sent as [key, number, name, count]. On any error an empty data list is still
		// sent.
		if (myFrequent.isEmpty()) {
			return;
		}
		List<Object> list;
		try {
			List<Object> pkIds = new ArrayList<>(myFrequent.size());
			Map<String, Integer> pkSeq = new HashMap<>(myFrequent.size());
			Map<String, Integer> pkFeqCount = new HashMap<>(myFrequent.size());
			for (int i = 0; i < myFrequent.size(); i++) {
				List<?> frequent = myFrequent.get(i);
				Object pkId = frequent.get(0);
				pkIds.add(pkId);
				pkSeq.put(pkId.toString(), i);
				if (frequent.size() > 3 && frequent.get(3) != null) {
					pkFeqCount.put(pkId.toString(), Integer.parseInt(frequent.get(3).toString()));
				}
			}
			if (CollectionUtils.isEmpty(pkSeq)) {
				this.clientViewProxy.invokeControlMethod(this.getKey(), "setFrequentData", new ArrayList<>(0));
				return;
			}
			List<QFilter> qFilters = new ArrayList<>();
			// The same list filters apply, so records no longer selectable drop out of the
			// frequent list.
			ListShowParameter para = this.createAndSetListShowParameter("getLookUpList");
			if (null != para) {
				// 加上列表的过滤条件
				qFilters.addAll(para.getListFilterParameter().getQFilters());
			}

			// 转换主键类型
			BasedataEntityType basedataEntityType = this.getMainEntityType();
			// Client keys arrive as text and are converted to the entity's primary key type before
			// the id filter is built.
			List<Object> realPkList = TypeChange.getRealPkList(basedataEntityType, pkIds);
			qFilters.add(new QFilter("id", "in", realPkList));
			// 是否为树形结构实体模板
			List<BaseData> baseDatas = BaseDataQuery.queryBaseDataOrBizBaseData(basedataEntityType,
					qFilters.toArray(new QFilter[0]), isBaseTreeTpl(basedataEntityType.getInheritPath()));

			// 排序，按原有顺序输出List
			Collections.sort(baseDatas, (first, second) -> Integer.compare(pkSeq.get(first.getId().toString()),
					pkSeq.get(second.getId().toString())));

			list = new ArrayList<>(baseDatas.size());
			List<String> addIds = new ArrayList<>(10);
			for (BaseData baseData : baseDatas) {
				String id = baseData.getId().toString();
				if (!addIds.contains(id)) {
					List<Object> vals = new ArrayList<>();
					vals.add(baseData.getId().toString());
					vals.add(baseData.getNumber());
					vals.add(baseData.getName());
					vals.add(pkFeqCount.get(baseData.getId().toString()));
					list.add(vals);
					addIds.add(id);
				}
			}
		} catch (Exception e) {
			list = Collections.emptyList();
			log.warn("getFeqData error", e);
		}

		Map<String, Object> map = new HashMap<>(3);
		map.put("type", this.getMainEntityType().getName());
		map.put("fieldType", "basedata");
		map.put("data", list);
		clientViewProxy.invokeControlMethod(this.getKey(), "setFrequentData", map);
	}

    /**
     * @param inheritPath 基础资料类型InheritPath属性值
     * @return 是否为树结构基础资料或其子类
     */
    private boolean isBaseTreeTpl(String inheritPath)
    {
        // Assistant editors always count as tree data; otherwise any entry of the inherit path
        // equal to BASE_TREE_TPL does.
        if (this instanceof AssistantEdit) {
            return true;
        }
        if (StringUtils.isNotBlank(inheritPath)) {
            String[] split = inheritPath.split(",");
            for (String path : split) {
                if (StringUtils.equals(BASE_TREE_TPL, path)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 触发F7选择前事件
     */
    private BeforeF7SelectEvent fireBeforeF7SelectEvent(final ListShowParameter parameter, final String sourceMethod,
        final int row)
    {
        // Each control with listeners gets its own event on the same parameter. The first event
        // becomes the result, a later cancel sets the result's cancel flag, and later custom
        // filters are added to it.
        BeforeF7SelectEvent resultEvt = null;
        BasedataEdit[] controls = findTiledViewControl();
        for (BasedataEdit control : controls) {
            if (!CollectionUtils.isEmpty(control.beforeF7SelectListeners)) {
                BeforeF7SelectEvent evt = new BeforeF7SelectEvent(control, row, this.getDataModel().getValue(this.getFieldKey()), sourceMethod);
                evt.setFormShowParameter(parameter);

                for (BeforeF7SelectListener l : control.beforeF7SelectListeners) {
                    try (EntityTraceSpan span =
                        EntityTracer.create(SPAN_TYPE_PLUGIN, l.getClass().getName() + ".beforeF7Select")) {
                        l.beforeF7Select(evt);
                    }
                }
                if (resultEvt == null) {
                    resultEvt = evt;
                } else {
                    if (evt.isCancel()) {
                        resultEvt.setCancel(evt.isCancel());
                    }
                    resultEvt.getCustomQFilters().addAll(evt.getCustomQFilters());
                }
            }
        }
        return resultEvt;
    }

    /**
     * 把F7使用组织集合交给插件处理，返回处理后的组织集合。
     * 
     * @param originOrgIds 原先组织集合
     * @return 处理后的组织集合
     */
    protected List<Long> getPluginUserOrg(final List<Long> originOrgIds) {
        // For an empty entry, the original list is returned without calling plugins. Otherwise
        // each control's listeners get the list the previous control produced, so changes chain.
        int row = 0;
        // 单据体无行时直接返回
        if (this.getProperty().getParent() instanceof EntryType) {
            row = this.getView().getModel().getEntryCurrentRowIndex(this.getProperty().getParent().getName());
            if (this.getView().getModel().getEntryRowCount(this.getProperty().getParent().getName()) == 0) {
                return originOrgIds;
            }
        }

        BasedataEdit[] controls = findTiledViewControl();

        List<Long> orgIds = new ArrayList<>(originOrgIds);
        try (EntityTraceSpan span = EntityTracer.create("plugin", ".setRelatedOrg")) {
            for (BasedataEdit control : controls) {
                if (!CollectionUtils.isEmpty(control.beforeF7SelectListeners)) {
                    BeforeF7PrepareUserOrgsEvent evt =
                        new BeforeF7PrepareUserOrgsEvent(control, row, this.getDataModel().getValue(this.getFieldKey()));
                    evt.setUserOrgIds(orgIds);
                    for (BeforeF7SelectListener l : control.beforeF7SelectListeners) {
                        l.beforeF7PrepareUserOrgs(evt);
                    }
                    orgIds = evt.getUserOrgIds();
                }
            }
            span.addLocaleTag("key", this.getKey());
            span.addLocaleTag("relatedOrgIds", orgIds);
        }

        return orgIds;
    }

    /**
     * 查找平铺视图下的基础资料控件
     * @return BasedataEdit[]
     */
    private BasedataEdit[] findTiledViewControl() {
        // Only a tiled-view entry control yields a second editor bound to the same field; all
        // other cases return this control alone.
        BasedataEdit[] basedataEdits = { this };
        if (StringUtils.isBlank(this.getEntryControlKey())) {
            return basedataEdits;
        }
        EntryGrid entryGrid = (EntryGrid) this.getView().getControl(this.getEntryControlKey());
        if (entryGrid == null) {
            return basedataEdits;
        }

        AbstractGrid.GridState entryState = entryGrid.getEntryState();
        EntryViewType viewType = entryState.getEntryViewType();
        if (viewType == null || !EntryViewType.TiledView.getValue().equals(viewType.getValue())) {
            return basedataEdits;
        }

        Control control = this.findControl(this.getKey(), this.getFieldKey());
        if (control instanceof BasedataEdit) {
            return new BasedataEdit[] { this, (BasedataEdit) control };
        }

        return basedataEdits;
    }

    /**
     * 查找控件
     * @param key 控件ID
     * @param fieldKey 字段ID
     * @return Control
     */
    private Control findControl(final String key, final String fieldKey) {
        // Returns null when the root control is not a FormRoot.
        Control root = this.getView().getRootControl();
        if (root instanceof FormRoot) {
            return this.findControl(key, fieldKey, ((FormRoot) root).getItems());
        }
        return null;
    }

    /**
     * 查找控件
     * @param key 控件ID
     * @param fieldKey 字段ID
     * @param items 控件列表
     * @return Control
     */
    private Control findControl(final String key, final String fieldKey, final List<Control> items) {
        // Matches another FieldEdit with the same field and entry key but a different control key,
        // searching containers depth-first.
        for (Control ctl : items) {
            if (ctl instanceof FieldEdit && StringUtils.equals(fieldKey, ((FieldEdit) ctl).getFieldKey()) &&
                StringUtils.equals(this.getEntryKey(), ((FieldEdit) ctl).getEntryKey()) &&
                !StringUtils.equals(key, ctl.getKey())) {
                return ctl;
            }
            if (ctl instanceof Container) {
                Control subCtl = this.findControl(key, fieldKey, ((Container) ctl).getItems());
                if (subCtl != null) {
                    return subCtl;
                }
            }
        }
        return null;
    }

    /**
     * 调用远程方法
     * @param appId 应用ID
     * @param serviceName 服务名
     * @param methodName 方法名
     * @param paras 传入参数
     * @return 方法的返回
     */
    private Object invokeBOSService(final String appId, final String serviceName, final String methodName,
        final Object... paras)
    {
        // The target app is resolved from appId, and the call is dispatched through that app's
        // DispatchService to the named service and method.
        try(EntityTraceSpan span = EntityTracer.create(appId + "." + serviceName, methodName)) {

            String serviceAppId = ServiceLookup.getServiceAppId(appId);
            DispatchService service = ServiceLookup.lookup(DispatchService.class, serviceAppId);
            return service.invoke("kd.bos.service.ServiceFactory", serviceName, methodName, paras);
        }
    }

	/**
	 * A blank value clears the field. Otherwise listeners on the before-set event may add filters
	 * or a search key, and the value is matched on number and name. A single-valued field is set
	 * only when exactly one record matches, and cleared otherwise.
	 */
	private void setItemValue(final String value, final int rowKey, final List<QFilter> qFilters) {
		try (EntityTraceSpan span = EntityTracer.create("BasedataEdit", "setItemValue")) {
            span.addTag("value", value);

			IDataEntityProperty property = this.getProperty();
			IDataModel model = this.getDataModel();
			// 根据rowKey来获取DynamicObject
			DynamicObject dataEntity;
			if (this.isEntryProperty(property)) {
				dataEntity = model.getEntryRowEntity(property.getParent().getName(), rowKey);
			} else {
				dataEntity = model.getDataEntity();
			}

			if (StringUtils.isBlank(value)) {
                model.setValue(property, dataEntity, null);
                return;
            }

			BeforeSetItemValueEventArgs e = new BeforeSetItemValueEventArgs(property, dataEntity, value);

			ModelEventProxy modelEventProxy = model.getService(ModelEventProxy.class);
			modelEventProxy.fireBeforeSetItemValueByNumber(e);
			// qFilters is the caller's list from the list parameters and is extended in place.
			qFilters.addAll(e.getQFilters());
            if (property instanceof BasedataProp) {
                BasedataProp basedataProp = (BasedataProp) property;

                BasedataEntityType basedataEntityType =
                    (BasedataEntityType) basedataProp.getComplexType(dataEntity);
                if (basedataEntityType != null) {
                    this.addSearchQFilter(qFilters, basedataEntityType, e, value, 2);
                }

				// With no filters at all, the field keeps its current value.
				if (qFilters.isEmpty()) {
					return;
				}
                span.addLocaleTag("qFilters", qFilters);
                Map<Object, DynamicObject> basedata =
                    model.loadReferenceDataBatch(
                        basedataProp instanceof ItemClassProp
                            ? basedataProp.getComplexType(dataEntity)
                            : basedataProp.getDynamicComplexPropertyType(),
                        qFilters);

                Map<Object, DynamicObject> sortBaseData = null;
                if (basedata.size() > 0 && basedataEntityType != null) {
					sortBaseData = sortBaseDataBySelectionOrder(basedata, basedataEntityType, new String[] { value },
							StringUtils.isNotBlank(e.getSearchKey()) ? e.getSearchKey()
									: basedataEntityType.getSearchNumberKey(),
							false);
                }

                // Zero or several matches clear the field rather than guess; see
                // sortBaseDataBySelectionOrder for how duplicates are dropped.
                if (sortBaseData != null && sortBaseData.size() == 1) {
                    model.setValue(basedataProp, dataEntity, sortBaseData.values().iterator().next());
                } else {
                    model.setValue(basedataProp, dataEntity, null);
                }
            } else {
                if (!(property instanceof MulBasedataProp)) {
                    return;
                }
                BasedataProp basedataProp = ((MulBasedataProp) property).getRefBaseProp();
                BasedataEntityType basedataEntityType =
                    (BasedataEntityType) basedataProp.getDynamicComplexPropertyType();
                span.addLocaleTag("basedataEntityType", basedataEntityType);
                if (basedataEntityType == null) {
                    return;
                }

				// Multi-value input splits on comma, semicolon or full-width semicolon: "A1,A2;A3"
				// gives three numbers.
				String[] numberArr = value.split(",|;|；");
				this.addSearchQFilter(qFilters, basedataEntityType, e, numberArr, 2);
                if (!qFilters.isEmpty()) {
                    span.addLocaleTag("qFilters", qFilters);
                    Map<Object, DynamicObject> basedata = model.loadReferenceDataBatch(basedataEntityType, qFilters);
					String searchKey = StringUtils.isNotBlank(e.getSearchKey()) ? e.getSearchKey()
							: basedataEntityType.getSearchNumberKey();
                    // Search args from listeners replace the typed list as the order to keep.
                    numberArr = e.getSearchArgs() != null ? e.getSearchArgs() : numberArr;
					Map<Object, DynamicObject> sortBaseData = sortBaseDataBySelectionOrder(basedata,
							basedataEntityType, numberArr, searchKey, true);
                    model.setValue(property, dataEntity, sortBaseData);
                }
            }
        }
    }

    /**
     * 取名称的检索字段
     * @param basedataEntityType
     * @return 名称字段
     */
    private String getSearchNameKey(final BasedataEntityType basedataEntityType) {
        // Masterid type 2 entities search the name on the master via "masterProp.nameProp"; all
        // others use their own name property.
        if (basedataEntityType.getMasteridType() != 2) {
            return basedataEntityType.getNameProperty();
        }
        MasterBasedataProp masterIdProp = (MasterBasedataProp)basedataEntityType.findProperty(basedataEntityType.getMasteridPropName());
        if (masterIdProp == null || masterIdProp.getComplexType() == null){
            return basedataEntityType.getNameProperty();
        }
        BasedataEntityType refMasterType = (BasedataEntityType)masterIdProp.getComplexType();
        if (refMasterType == null){
            return basedataEntityType.getNameProperty();
        }
        return masterIdProp.getName() + "." + refMasterType.getNameProperty();
    }

    /**
     * Search-key, number and (for type 2) name conditions are ORed into one filter. Example: value
     * "A1" gives number = "A1" or name = "A1"; a String array uses "in".
     */
    private void addSearchQFilter(final List<QFilter> qFilters, final BasedataEntityType basedataEntityType,
            final BeforeSetItemValueEventArgs event, final Object value, final int type) {
        if (basedataEntityType == null) {
            return;
        }
        QFilter searchKeyFilter = null;
        if (StringUtils.isNotBlank(event.getSearchKey()) && event.getSearchArgs() != null) {
            searchKeyFilter = new QFilter(event.getSearchKey(), "in", event.getSearchArgs());
        }

        String searchNumberKey = basedataEntityType.getSearchNumberKey();
        if (StringUtils.isNotBlank(searchNumberKey)) {
            QFilter numberQFilter = null;
            if (value instanceof String) {
                numberQFilter = new QFilter(searchNumberKey, "=", value);
            } else if (value instanceof String[]) {
                numberQFilter = new QFilter(searchNumberKey, "in", value);
            }
            if (searchKeyFilter == null) {
                searchKeyFilter = numberQFilter;
            } else {
                searchKeyFilter.or(numberQFilter);
            }
        }

		String searchNameKey = getSearchNameKey(basedataEntityType);
		if (type == 2 && StringUtils.isNotBlank(searchNameKey)) {
			QFilter nameQFilter = null;
			if (value instanceof String) {
				nameQFilter = new QFilter(searchNameKey, "=", value);
			} else if (value instanceof String[]) {
				nameQFilter = new QFilter(searchNameKey, "in", value);
			}

            if (searchKeyFilter == null) {
                searchKeyFilter = nameQFilter;
            } else {
                searchKeyFilter.or(nameQFilter);
            }
        }

        if (searchKeyFilter != null) {
            qFilters.add(searchKeyFilter);
        }
    }

	/**
	 * Each record is keyed by the input it matched: the search key first, then the number, then
	 * the name. A name match under a key already taken by a number match is dropped, and two name
	 * matches on one key remove that key. Output follows numberArr order, keyed by primary key.
	 */
	private Map<Object, DynamicObject> sortBaseDataBySelectionOrder(final Map<Object, DynamicObject> baseData,
			final BasedataEntityType baseDataEntityType, final String[] numberArr, final String searchKey,
			final boolean isCover) {
		try (EntityTraceSpan span = EntityTracer.create("BasedataEdit", "sortBaseDataBySelectionOrder")) {
            if (baseData.size() < 1) {
                return null;
            }

			String numberKey = baseDataEntityType.getSearchNumberKey();
			// A single record is returned as is, without checking which input it matched.
			if (baseData.size() == 1 || (StringUtils.isBlank(numberKey) && StringUtils.isBlank(searchKey))) {
				return baseData;
			}

			String searchNameKey = this.getSearchNameKey(baseDataEntityType);

            span.addLocaleTag("baseData", baseData);
            span.addLocaleTag("searchKey", searchKey);
            span.addLocaleTag("numberKey", numberKey);
            span.addLocaleTag("searchNameKey", searchNameKey);

			Map<String, DynamicObject> transferData = new HashMap<>(16);
            List<String> list = Arrays.asList(numberArr);
			List<String> needRemoveId = new ArrayList<>(10);
			for (DynamicObject dynamicObject : baseData.values()) {
				boolean isSearchName = false;
				String searchKeyId = dynamicObject.getString(searchKey);
				if (!list.contains(searchKeyId)) {
					searchKeyId = dynamicObject.getString(numberKey);
				}
				if (!list.contains(searchKeyId)) {
					searchKeyId = dynamicObject.getString(searchNameKey);
					DynamicObject data = transferData.get(searchKeyId);
					if (data != null) {
						if (StringUtils.equals(data.getString(numberKey), searchKeyId)) {
							continue;
						}
						if (StringUtils.equals(data.getString(searchNameKey), searchKeyId)) {
							isSearchName = true;
						}
					}
				}
                // 按名称命中多条时不赋值
				if (isSearchName) {
					needRemoveId.add(searchKeyId);
					continue;
				}
				// For single values the first record per key is kept; with isCover the last one
				// wins.
				if (isCover || !transferData.containsKey(searchKeyId)) {
					transferData.put(searchKeyId, dynamicObject);
				}
			}

            if (!needRemoveId.isEmpty()) {
                span.addLocaleTag("needRemoveId", needRemoveId);
            }

			for (String value : needRemoveId) {
				transferData.remove(value);
			}

            Map<Object, DynamicObject> sortedBaseData = new LinkedHashMap<>(16);

			for (String id : numberArr) {
				DynamicObject dynamicObject = transferData.get(id);
				if (dynamicObject != null) {
					sortedBaseData.put(dynamicObject.getPkValue(), dynamicObject);
				}
			}
			span.addLocaleTag("sortedBaseData", sortedBaseData);
			return sortedBaseData;
		}
	}

    /**
     * 按setItemById传入的主键构造过滤条件
     * 
     * @return 过滤条件
     */
    private QFilter getCurrentIdFilter()
    {
        // Returns null when skipped by the isSkipGetCurrentIdFilter context flag, when no id was
        // stored or the type has no key, or on error. The stored id is removed once read, so it
        // applies only to the next filter build.
        QFilter filter = null;
        try (EntityTraceSpan span = EntityTracer.create("BasedataEdit", "getCurrentIdFilter")) {
            IDataModel dataModel = this.getDataModel();
            // 外部可设置跳过
            Object isSkipGetCurrentIdFilter =
                dataModel.getContextVariable("isSkipGetCurrentIdFilter");
            span.addLocaleTag("isSkipGetCurrentIdFilter", isSkipGetCurrentIdFilter);
            if (isSkipGetCurrentIdFilter instanceof Boolean && (Boolean) isSkipGetCurrentIdFilter) {
                return filter;
            }
            String key = String.format("%s$%s", this.getFieldKey(), "setItemById");
            Object id = dataModel.getContextVariable(key);

            if (span.isRealtime()) {
                span.addLocaleTag("id", id);
            }

            // 取出后清除
            dataModel.removeContextVariable(key);
            Object[] ids = null;
            if (id instanceof Object[]) {
                ids = (Object[]) id;
            } else if (id instanceof String) {
                // Ids can be an array, comma-separated text or a Long. Example: "1,2" splits to
                // two values, each converted to the primary key type before the "in" filter.
                ids = id.toString().split(",");
            } else if (id instanceof Long) {
                ids = new Object[] { id };
            }
            if (ids == null || ids.length <= 0) {
                return filter;
            }

            DynamicObjectType baseEntityType = this.getBaseEntityType(dataModel);
            if (span.isRealtime()) {
                span.addLocaleTag("type", baseEntityType);
            }
            // 基础资料类型为空或无主键时不过滤
            if (baseEntityType == null || baseEntityType.getPrimaryKey() == null) {
                return filter;
            }

            Object[] newIds = new Object[ids.length];
            // 转为基础资料主键的类型
            for (int i = 0; i < ids.length; i++) {
                if (ids[i].getClass() != baseEntityType.getPrimaryKey().getPropertyType()) {
                    newIds[i] = ConvertUtils.convert(ids[i], baseEntityType.getPrimaryKey().getPropertyType());
                } else {
                    newIds[i] = ids[i];
                }
            }

            filter = new QFilter(baseEntityType.getPrimaryKey().getName(), "in", newIds);
        } catch (Exception e) {
            log.warn("BasedataEdit.getCurrentIdFilter error", e);
        }
        return filter;
    }

    /**
     * 获取业务基础资料
     * @param data 基础资料数据
     * @return 主数据类型为2时返回主数据引用的基础资料，否则返回data本身
     */
	private DynamicObject getBizBaseData(final DynamicObject data) {
		// Only masterid type 2 with a MasterBasedataProp returns the referenced master object; all
		// other data is returned unchanged.
		if (data.getDataEntityType() instanceof BasedataEntityType) {
			BasedataEntityType bdType = (BasedataEntityType) data.getDataEntityType();
			if (bdType.getMasteridType() == 2
					&& StringUtils.isNotBlank(bdType.getMasteridPropName())) {
				IDataEntityProperty masteridProp = bdType.findProperty(bdType.getMasteridPropName());
				if (masteridProp instanceof MasterBasedataProp) {
					Object bizData = data.get(bdType.getMasteridPropName());
					if (bizData instanceof DynamicObject) {
						return (DynamicObject) bizData;
					}
				}
			}
		}
		return data;
	}

    /**
     * Set by the grid before binding; when true, getBindingBasedataValue skips org preloading for
     * each value.
     */
    protected boolean fromEntryGrid = false;

    /**
     * 设置是否来自于EntryGrid的内部
     * 
     * @param fromEntryGrid
     */
    public void setFromEntryGrid(final boolean fromEntryGrid)
    {
        this.fromEntryGrid = fromEntryGrid;
    }

    /**
     * 无新增权限时隐藏下拉框的快速新增
     */
    private void showQuickAndNewWithPermission()
    {
        // Without new permission, the quick-add button (qan) is hidden: through control metadata
        // for header fields and card entries, through the column editor prop for grid entries. It
        // is never re-enabled here, and errors are logged at info.
        try (EntityTraceSpan span = EntityTracer.create("BasedataEdit", "showQuickAndNewWithPermission")) {
            PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
            if (permissionService == null) {
                return;
            }
            String baseEntityId = this.getBaseEntityId();
            boolean hasNewPermission =
                permissionService.hasNewPermission(RequestContext.get().getCurrUserId(), "", baseEntityId);
            if (!hasNewPermission) {
                String entryKey = this.getEntryKey();
                if (StringUtils.isBlank(entryKey) || this.getEntryGrid() instanceof CardEntry) {
                    Map<String, Object> item = new HashMap<>(2);
                    Map<String, Object> meteData = new HashMap<>(2);
                    item.put("qan", false);
                    meteData.put("item", item);
                    this.getView().updateControlMetadata(this.getKey(), meteData);
                } else {
                    IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
                    clientViewProxy.invokeControlMethod(entryKey, "setColEditorProp", this.getKey(),
                        "qan", false);
                }
            }
            span.addTag("baseEntityId", baseEntityId);
            span.addLocaleTag("hasNewPermission", hasNewPermission);
        } catch (Exception e) {
            log.info("获取基础资料是否有新增权限异常", e);
        }
    }

    /**
     * 根据属性类型和模型对象取基础资料类型对象
     * @param model 数据模型
     * @return DynamicObjectType 实体类型对象
     */
    private DynamicObjectType getBaseEntityType(final IDataModel model)
    {
        // Multi-valued fields use the referenced basedata type; single-valued fields resolve it
        // from the current row or the header entity; other property types give null.
        IDataEntityProperty property = this.getProperty();
        if (property instanceof MulBasedataProp) {
            BasedataProp basedataProp = ((MulBasedataProp) property).getRefBaseProp();
            return basedataProp.getDynamicComplexPropertyType();
        } else if (property instanceof BasedataProp) {
            DynamicObject dataEntity;
            if (this.isEntryProperty(property)) {
                int rowIndex =
                    model.getEntryCurrentRowIndex(property.getParent().getName());
                dataEntity = this.getDataModel().getEntryRowEntity(property.getParent().getName(), rowIndex);
            } else {
                dataEntity = this.getDataModel().getDataEntity();
            }
            return ((BasedataProp) property).getComplexType(dataEntity);
        }
        return null;
    }

    /**
     * 基础资料选择后，按需重新加载组织名称数据
     * 
     * @param bdObjs 基础资料数据集
     * @return OrgFullNameService
     */
    private OrgFullNameService reLoadOrgData(final Map<Object, DynamicObject> bdObjs) {
		// Works only for org fields. The first Long-keyed record decides whether a reload is
		// needed, and that answer is also stored on the property. The service is returned so the
		// caller can reset its cache; errors give null.
		try (EntityTraceSpan span = EntityTracer.create("BasedataEdit", "reLoadOrgData")) {
            span.addLocaleTag("key", this.getKey());

			if (CollectionUtils.isEmpty(bdObjs)) {
				return null;
			}
			IDataEntityProperty property = this.getProperty();
			if (!(property instanceof BasedataProp)) {
				return null;
			}

            BasedataProp basedataProp = (BasedataProp) property;

            if (!this.isOrgEdit(basedataProp)) {
                return null;
            }

			List<Long> ids = new ArrayList<>(bdObjs.size());
			DynamicObject data = null;
			for (Map.Entry<Object, DynamicObject> entry : bdObjs.entrySet()) {
				Object id = entry.getKey();
				if (id instanceof Long) {
					ids.add((Long)id);
					if (data == null) {
						data = entry.getValue();
					}
				}
			}
            span.addLocaleTag("ids", ids);

            if (data == null || CollectionUtils.isEmpty(ids)) {
                return null;
            }

            OrgFullNameService orgFullNameService = new OrgFullNameService(basedataProp);
            boolean isNeedReLoad =
                orgFullNameService.isNeedReLoadOrgData(data, basedataProp.getDisplayProp());
            span.addLocaleTag("isNeedReLoad", isNeedReLoad);
            basedataProp.setNeedReLoad(isNeedReLoad);
            if (isNeedReLoad) {
                orgFullNameService.reLoadOrgData(ids);
            }
            return orgFullNameService;
        } catch (Exception e) {
            log.warn("reLoadOrgData error", e);
            return null;
        }
    }

    /**
     * 判断当前基础资料属性是否为组织单元
     * 
     * @param basedataProp 基础资料属性对象
     * @return true-组织单元 false-非组织单元
     */
    private boolean isOrgEdit(final BasedataProp basedataProp)
    {
        // True for org editors or for fields referencing bos_org or bos_adminorg.
        if (this instanceof OrgEdit) {
            return true;
        }
        if ("bos_org".equals(basedataProp.getBaseEntityId()) ||
            "bos_adminorg".equals(basedataProp.getBaseEntityId())) {
            return true;
        }
        return false;
    }

    /**
     * 下拉数据中的枚举值转换为名称
     * @param comboProp 枚举属性
     * @param index 索引
     * @param queryData 查询结果数据集
     */
    private void updateComboData(final ComboProp comboProp, final int index,
        final List<Object> queryData)
    {
        // Replaces code values in column index with their combo names. The first non-list row or
        // null cell ends the conversion for this column, and errors are logged.
        try (EntityTraceSpan span = EntityTracer.create("BasedataEdit", "updateComboPropData")) {
            span.addLocaleTag("key", this.getKey());
            span.addLocaleTag("comboProp", comboProp);
            for (Object obj : queryData) {
                if (!(obj instanceof List)) {
                    return;
                }
                Object comboData = ((List) obj).get(index);
                if (comboData == null) {
                    return;
                }
                String itemByName = comboProp.getItemByName(comboData.toString());
                if (StringUtils.isNotBlank(itemByName)) {
                    ((List) obj).set(index, itemByName);
                }
            }
        } catch (Exception e) {
            log.warn("updateComboPropData error", e);
        }
    }

    /**
     * 检测基础资料F7选中的行数，超过配置限额时抛出异常
     *
     * @param selrows 已选行
     */
    private void checkBaseDataF7SelRows(final int selrows)
    {
        // A limit of 0 or less disables the check. Example: limit 1000 with 1001 selected rows
        // tags the trace with both numbers, passes the exception to EntityTracer.throwException
        // and then calls CapacityLimiter with the bos.bdf7.selrow.limit scene.
        int limitrows = RateLimiterConfiguration.get().getBaseDataF7SelRowLimit();
        // 小于等于0不校验
        if (limitrows <= 0) {
            return;
        }
        if (selrows > limitrows) {
            String str = String.format(ResManager.loadKDString("已选行数超过最大限制（%1$s行），请减少已选行或联系系统管理员。",
                    "BasedataEdit_8", BOS_FORM_METADATA, new Object[0]), limitrows);
            KDException e = new KDException(new ErrorCode("bos.checkBaseDataF7SelRows", str), new Object[0]);

            EntityTracer.addLocaleTag("selrows", selrows);
            EntityTracer.addLocaleTag("limitrows", limitrows);
            EntityTracer.throwException(e);
            CapacityScene scene = new CapacityScene("bos.bdf7.selrow.limit",
                    ResManager.loadKDString("基础资料选择行限制", "BasedataEdit_9", BOS_FORM_METADATA, new Object[0]), limitrows, true, true,
                    true);
            CapacityLimiter.limit(scene, selrows, "");
        }
    }

	/**
	 * 取单据的主业务组织id
	 * @return organization id
	 */
	private long getMainOrg() {
		// Returns 0 when the bill has no main org, the org is empty, or the lookup fails.
		try (EntityTraceSpan span = EntityTracer.create("BasedataEdit", "getMainOrg")) {
			// 取实体的主业务组织
			String mainOrg = this.getModel().getDataEntityType().getMainOrg();
			long orgId = StringUtils.isNotBlank(mainOrg) ? getMainOrgId(mainOrg) : 0;
			span.addLocaleTag("mainOrg", orgId);
			return orgId;
		} catch (Exception e) {
			log.warn("getMainOrg error", e);
			return 0;
		}
	}

    /**
     * For the control of one dimension of a flex field ("$$&lt;flexKey&gt;__&lt;flexField&gt;") whose flex
     * field shows its dimensions split into grid columns (split enabled and not merged), hands
     * the flex field and its entry's current row to the handle and returns true. Returns false,
     * without calling the handle, when the dimension is edited in the flex panel instead.
     */
    protected static boolean splitDelegate(IFormView view, String key, BiConsumer<FlexEdit, Integer> handle) {
        if (view == null || key == null || !key.startsWith("$$")) {
            return false;
        }
        String flexKey = key.substring(2).split("__")[0];
        Control control = view.getControl(flexKey);
        if (!(control instanceof FlexEdit)) {
            return false;
        }
        FlexEdit flexEdit = (FlexEdit) control;
        if (!flexEdit.splitEnable()) {
            return false;
        }
        IPageCache pageCache = view.getPageCache();
        if (StringUtils.isBlank(pageCache.get(flexKey + ".splitCols"))
                || String.valueOf(FlexSplitStatus.Merge.getStatus()).equals(pageCache.get(flexKey + ".splitStatus"))) {
            return false;
        }
        IDataEntityProperty flexProp = flexEdit.getProperty();
        int row = flexProp == null || flexProp.getParent() == null ? -1
                : view.getModel().getEntryCurrentRowIndex(flexProp.getParent().getName());
        handle.accept(flexEdit, row);
        return true;
    }

    /**
     * After the control of a dimension shown as a split grid column wrote into the flex model,
     * saves that row's flex data into the flex field; nothing happens for a dimension edited in
     * the flex panel (the panel saves when it closes).
     */
    protected static void splitSaveDelegate(IFormView view, String key) {
        splitDelegate(view, key, (flexEdit, row) -> flexEdit.saveSplitFlexData(row));
    }
}
