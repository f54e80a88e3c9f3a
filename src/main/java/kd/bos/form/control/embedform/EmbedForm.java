/*
 * Embeds another form inside this container of the host page and decides at run time whether to
 * show it as a bill, base data, list, dynamic or blank form, or to hide the container. bindData
 * hides the container, records its key in a state map shared by all embedded controls on the same
 * model, staggers their client callbacks and makes sure the runtime plugin is attached. showForm
 * then asks a ShowParameterCreator, picked from the model type, show type, related record and
 * no-data policy, for a show parameter. Host plugins that listen for the event may replace or
 * cancel that parameter. The related record's key is found from the host data through the join
 * fields and cached per control, and the child page id is stored in the control's client meta
 * state so the child view can be found later.
 */
package kd.bos.form.control.embedform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.base.BaseShowParameter;
import kd.bos.base.MobileBaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.devportal.api.BizAppService;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.PermissionControlType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.formula.BOSExpressionContext;
import kd.bos.entity.formula.CalcExprParser;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.function.FunctionManage;
import kd.bos.entity.gray.MetaGrayInfo;
import kd.bos.entity.plugin.Plugin;
import kd.bos.form.BindingContext;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.framework.gray.GrayStrategy;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.metagray.MetaGrayService;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;
import kd.bos.utils.DbTypeConverter;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

import org.apache.commons.beanutils.ConvertUtils;

/**
 * 嵌入表单控件
 */
@SdkPublic
public class EmbedForm extends Container {

	/**
	 * Custom parameter key that carries the referenced form number into the blank placeholder
	 * form.
	 */
	public static final String CUSTPARAM_REFFORMID = "embedform_refformid";

	/**
	 * Custom parameter key for the join-right field key; setJoinFieldValue puts it whenever that
	 * field is not blank.
	 */
	public static final String CUSTPARAM_JOIN_FIELD_KEY = "embedform_joinfieldkey";

	/**
	 * Custom parameter key for the evaluated join-left value; it is put only when that value is
	 * not null.
	 */
	public static final String CUSTPARAM_JOIN_FIELD_VAL = "embedform_joinfieldvalue";

	/**
	 * Custom parameter key that forwards hideCtrls unchanged to the child; showForm puts it only
	 * when hideCtrls is not blank.
	 */
	public static final String CUSTPARAM_HIDE_CTRLS = "embedform_hidectrls";

	/**
	 * Custom parameter key that showForm always fills with this control's key.
	 */
	public static final String CUSTPARAM_PANEL_KEY = "embedform_panel";

	// 显示类型:单据详情表单、列表
	public static final String SHOWTYPE_FORM = "form";

	/**
	 * A "list" show type routes to the list creator, unless the model type counts as a dynamic
	 * form, which forces form display.
	 */
	public static final String SHOWTYPE_LIST = "list";

	// 无数据时显示策略：默认（同空白表单），空白表单，列表，隐藏，新增，空表单
	public static final String NODATA_DEFAULT = "default";

	/**
	 * With this policy a non-blank blankFormNumber replaces the built-in blank form; "default"
	 * also gets a blank form but always the built-in one.
	 */
	public static final String NODATA_BLANK = "blank";

	/**
	 * The creator returns null, so showForm hides the container.
	 */
	public static final String NODATA_HIDE = "hide";

	/**
	 * Bill and base creators open the referenced form in add-new status, but only if a join value
	 * exists and the add-new permission check passes.
	 */
	public static final String NODATA_NEW = "new";

	/**
	 * Shows a list only when the control would show a list anyway; otherwise the container is
	 * hidden.
	 */
	public static final String NODATA_LIST = "list";

	/**
	 * Bill and base creators open the form in view status with no primary key, plus a view-status
	 * plugin.
	 */
	public static final String NODATA_EMPTY = "empty";

	/**
	 * Together with MODEL_MOBILEFORM or a blank model type, this routes to the plain form creator,
	 * which never looks up related data.
	 */
	private static final String MODEL_DYNAMICFORM = "DynamicFormModel";

	private static final String MODEL_BILL = "BillFormModel";

	private static final String MODEL_BASE = "BaseFormModel";

	/**
	 * This model type forces list display whatever showType says.
	 */
	private static final String MODEL_QUERY = "QueryListModel";

	private static final String MODEL_MOBILEFORM = "MobileFormModel";

	private static final String MODEL_MOBILEBILL = "MobileBillFormModel";

	/**
	 * Span type used for every trace span created by this control.
	 */
	private static final String SPAN_TYPE_EMBEDFORM = "EmbedForm";

	/**
	 * Key under which showForm stores the child page id in the control meta state; getChildPageId
	 * reads it back.
	 */
	private static final String STATE_PAGEID = "childPageId";

	/**
	 * 页面标识放入到上下文变量中，因有多个EmbedFrom，同时需要求PageId并缓存，故使用Map和list来存储状态
	 */
	private static final String KEY_EMBEDFORM_STATE = "embedform.state";

	/**
	 * 缓存所有嵌入表单控件的标识的状态map的key
	 */
	private static final String STATE_ALL_EMBEDFORM_CONTROLS = "keys";

	private LocaleString name;

	/**
	 * A blank value makes the control count as a dynamic form, and the creator then returns null,
	 * which hides the container.
	 */
	private String refFormNumber;
	/**
	 * 单据
	 */
	private String refEntityNumber;
	/**
	 * 表单类型 单据、基础资料、动态、移动、列表、移动列表
	 */
	private String refModelType;
	/**
	 * 显示类型：表单、列表
	 */
	private String showType = SHOWTYPE_FORM;

	/**
	 * 嵌入表单显示数据时，别的表单数据中的关联字段
	 */
	private String joinLeftField;
	/**
	 * 嵌入表单的{@link #refFormNumber}基体实体上的字段key
	 */
	private String joinRightField;

	/**
	 * Converted once by getQFilters into extra filters that go along with the join filter in both
	 * the key lookup and the list display.
	 */
	private FilterCondition filterCondition;
	/**
	 * maybe null。过滤条件解析后的缓存，首次使用时构建
	 */
	private List<QFilter> qFilters;

	/**
	 * 数据无法找到时的处理策略，默认为空白表单
	 */
	private String noDataPolicy = NODATA_BLANK;

	/**
	 * Used only when noDataPolicy is exactly "blank".
	 */
	private String blankFormNumber;

	/**
	 * 单据界面打开时，传递参数到嵌入表单插件，maybe null
	 */
	private List<EmbedFormShowParamItem> paramItems = new ArrayList<>(0);

	/**
	 * Forwarded as-is to the child through CUSTPARAM_HIDE_CTRLS.
	 */
	private String hideCtrls;

	/**
	 * 关联数据的主键（缓存）
	 */
	private RefObject<Object> refPkValue;

	@SimplePropertyAttribute
	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}

	@SimplePropertyAttribute
	public String getRefFormNumber() {
		return refFormNumber;
	}

	public void setRefFormNumber(String refFormNumber) {
		this.refFormNumber = refFormNumber;
	}

	@SimplePropertyAttribute
	public String getRefEntityNumber() {
		return refEntityNumber;
	}

	public void setRefEntityNumber(String refEntityNumber) {
		this.refEntityNumber = refEntityNumber;
	}

	@SimplePropertyAttribute
	public String getRefModelType() {
		return refModelType;
	}

	public void setRefModelType(String refModelType) {
		this.refModelType = refModelType;
	}

	@SimplePropertyAttribute
	public String getShowType() {
		return showType;
	}

	public void setShowType(String showType) {
		this.showType = showType;
	}

	@SimplePropertyAttribute
	public String getJoinLeftField() {
		return joinLeftField;
	}

	public void setJoinLeftField(String joinLeftField) {
		this.joinLeftField = joinLeftField;
	}

	@SimplePropertyAttribute
	public String getJoinRightField() {
		return joinRightField;
	}

	public void setJoinRightField(String joinRightField) {
		this.joinRightField = joinRightField;
	}

	@ComplexPropertyAttribute
	public FilterCondition getFilterCondition() {
		return filterCondition;
	}

	public void setFilterCondition(FilterCondition filterCondition) {
		this.filterCondition = filterCondition;
	}

	/**
	 * Builds the filters on first use and caches them. An absent condition gives an empty list;
	 * otherwise one QFilter is built against the refEntityNumber metadata.
	 */
	public List<QFilter> getQFilters() {
		if (qFilters == null) {
			if (getFilterCondition() == null) {
				qFilters = new ArrayList<>(0);
			} else {
				MainEntityType refType = EntityMetadataCache.getDataEntityType(getRefEntityNumber());
				FilterBuilder filterBuilder = new FilterBuilder(refType, getFilterCondition());
				filterBuilder.buildFilter();
				qFilters = new ArrayList<>(1);
				qFilters.add(filterBuilder.getQFilter());
			}
		}
		// Returns a copy, so callers that add the join filter cannot change the cached list.
		return new ArrayList<>(qFilters);
	}

	@SimplePropertyAttribute
	@DefaultValueAttribute(NODATA_BLANK)
	public String getNoDataPolicy() {
		return noDataPolicy;
	}

	public void setNoDataPolicy(String noDataPolicy) {
		this.noDataPolicy = noDataPolicy;
	}

	@SimplePropertyAttribute
	public String getBlankFormNumber() {
		return blankFormNumber;
	}

	public void setBlankFormNumber(String blankFormNumber) {
		this.blankFormNumber = blankFormNumber;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = EmbedFormShowParamItem.class)
	public List<EmbedFormShowParamItem> getParamItems() {
		return paramItems;
	}

	public void setParamItems(List<EmbedFormShowParamItem> paramItems) {
		this.paramItems = paramItems;
	}

	@SimplePropertyAttribute
	public String getHideCtrls() {
		return hideCtrls;
	}

	public void setHideCtrls(String hideCtrls) {
		this.hideCtrls = hideCtrls;
	}

	@Override
	public void bindData(BindingContext bctx) {
		// The container stays hidden until showForm decides; a cancelled or null show parameter
		// leaves it hidden.
		getView().setVisible(false, getKey());

		// The map is a context variable of the model, so every embedded control bound on the same
		// model shares it.
		Map<String, Object> embedFormStateMap = (Map<String, Object>) getModel()
				.getContextVariable(KEY_EMBEDFORM_STATE);
		if (embedFormStateMap == null) {
			embedFormStateMap = new HashMap<>(1);
			getModel().putContextVariable(KEY_EMBEDFORM_STATE, embedFormStateMap);
		}
		List<String> keys = (List<String>) embedFormStateMap.get(STATE_ALL_EMBEDFORM_CONTROLS);
		if (keys == null) {
			keys = new ArrayList<>(8);
			embedFormStateMap.put(STATE_ALL_EMBEDFORM_CONTROLS, keys);
		}
		// The set check keeps a rebound control from being appended twice, so its position, and
		// therefore its delay, stays stable.
		Set<String> set = new HashSet<>(keys);
		if (set.add(getKey())) {
			keys.add(getKey());
		}

		// 多个嵌入表单按顺序错开客户端回调时间
		getView().addClientCallBack(getKey(), keys.indexOf(getKey()) * 200);

		FormShowParameter showParameter = getView().getFormShowParameter();
		String pluginClass = EmbedFormRuntimePlugin.class.getName();
		// A null form config is treated as "plugin absent", so the runtime plugin is added once
		// and never duplicated.
		boolean notExists = showParameter.getFormConfig() == null;
		if (!notExists) {
			notExists = true;
			for (Plugin plugin : showParameter.getFormConfig().getPlugins()) {
				if (StringUtils.equals(plugin.getClassName(), pluginClass)) {
					notExists = false;
					break;
				}
			}
		}
		if (notExists) {
			showParameter.addCustPlugin(pluginClass);
			// Re-caches the show parameter so that the newly added plugin is kept with the view.
			getView().cacheFormShowParameter();
		}
	}

	/**
	 * 内部使用，外部勿调
	 */
	@SdkInternal
	public void showForm() {	
		// Runs the whole build-and-show sequence inside one trace span; the span is closed on
		// every return path.
		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_EMBEDFORM, "bindData",
				EntityTraceHint.getHintDisLinkAPM())) {
			FormShowParameter initialShowParameter = createShowParameter();

			BeforeShowEmbedFormEvent beforeShowFormEvent = new BeforeShowEmbedFormEvent(EmbedForm.this,
					initialShowParameter);
			// Listeners run before any container or parameter changes, so a cancel leaves the
			// container hidden and opens nothing.
			boolean cancel = !fireBeforeShowEmbedForm(beforeShowFormEvent);
			if (cancel) {
				return;
			}

			// A listener may have swapped the parameter through the event, so the event's value is
			// used instead of the one first created.
			FormShowParameter showParameter = beforeShowFormEvent.getShowParameter();
			span.addLocaleTag("showParameter", showParameter);
			// Null comes from the hide creator, a failed right check, a blank referenced form or
			// an add-new case that is not allowed.
			if (showParameter == null) {
				getView().setVisible(false, getKey());
				return;
			}

			// Always forces in-container display targeting this control, overriding whatever the
			// creator or a listener set.
			showParameter.getOpenStyle().setShowType(ShowType.InContainer);
			showParameter.getOpenStyle().setTargetKey(getKey());
			// Rights were already decided inside the creator's create step, so the child parameter
			// is marked as having right.
			showParameter.setHasRight(true);

			showParameter.addCustPlugin(HideControlsPlugin.class.getName());
			if (StringUtils.isNotBlank(getHideCtrls())) {
				showParameter.getCustomParams().put(CUSTPARAM_HIDE_CTRLS, getHideCtrls());
			}
			showParameter.getCustomParams().put(CUSTPARAM_PANEL_KEY, getKey());

			getView().setVisible(true, getKey());
			// The container is made visible first, then the child form is shown inside it.
			getView().showForm(showParameter);

			IClientViewProxy clientViewProxy = getView().getService(IClientViewProxy.class);
			// The page id is saved only after the child has been shown; getChildPageId and
			// getChildFormView depend on it.
			clientViewProxy.setControlMetaState(getKey(), STATE_PAGEID, showParameter.getPageId());
		}
	}

	/**
	 * Calls each host plugin that implements EmbedFormListener, in proxy order. The first cancel
	 * stops the loop, hides the container and returns false; with no proxy the result is true.
	 */
	private boolean fireBeforeShowEmbedForm(BeforeShowEmbedFormEvent beforeShowFormEvent) {
		FormViewPluginProxy pluginProxy = getView().getService(FormViewPluginProxy.class);
		if (pluginProxy != null) {
			for (IFormPlugin plugin : pluginProxy.getPlugIns()) {
				if (plugin instanceof EmbedFormListener) {
					((EmbedFormListener) plugin).beforeShowEmbedForm(beforeShowFormEvent);
					if (beforeShowFormEvent.isCancel()) {
						getView().setVisible(false, getKey());
						EntityTracer.addLocaleTag("cancel", plugin.getClass().getName());
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * 获取嵌入的子页面ID
	 */
	public String getChildPageId() {
		// Returns null when no meta state exists or the state holds no page id, for example before
		// showForm has run.
		IClientViewProxy clientViewProxy = getView().getService(IClientViewProxy.class);
		Map<String, Object> state = clientViewProxy.getControlMetaState(getKey());
		if (state == null) {
			return null;
		}
		return (String) state.get(STATE_PAGEID);
	}

	/**
	 * Null when no child page id is recorded; withPlugin chooses between the view with plugins and
	 * the view without them.
	 */
	public IFormView getChildFormView(boolean withPlugin) {
		String childPageId = getChildPageId();
		if (StringUtils.isBlank(childPageId)) {
			return null;
		}
		if (withPlugin) {
			return getView().getView(childPageId);
		}
		return getView().getViewNoPlugin(childPageId);
	}

	/**
	 * The result is cached in refPkValue. A null holder is stored before the lookup, so blank join
	 * fields, missing metadata, a null left value or no match all cache null, and later calls
	 * never query again.
	 */
	protected Object getRefPKId() {
		if (refPkValue != null) {
			return refPkValue.getValue();
		}
		
		Object pkId = null;
		refPkValue = new RefObject<>(pkId);
		
		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_EMBEDFORM, "getRefPKId",
				EntityTraceHint.getHintDisLinkAPM())) {
			
			span.addTag("leftJoin", getJoinLeftField());
			span.addTag("rightJoin", getJoinRightField());
			
			if (StringUtils.isBlank(getJoinLeftField()) || StringUtils.isBlank(getJoinRightField())) {
				return pkId;
			}
			
			MainEntityType refType = EntityMetadataCache.getDataEntityType(getRefEntityNumber());
			if (refType == null) {
				span.addLocaleTag("refType", refType);
				return pkId;
			}

			Object leftFldValue = getLeftFieldValue();
			span.addLocaleTag("leftVal", leftFldValue);
			if (leftFldValue == null) {
				return null;
			}

			// The evaluated value is converted to the join-right property's type when that
			// property exists, otherwise it is used raw. Example: "1001" becomes 1001 for a long
			// property.
			Object rightFldValue = leftFldValue;
			IDataEntityProperty rightProp = refType.getProperty(getJoinRightField());
			if (rightProp != null) {
				rightFldValue = ConvertUtils.convert(leftFldValue, rightProp.getPropertyType());
			}

			List<QFilter> filters = new ArrayList<>(4);
			// The join filter comes first, then the configured filters.
			filters.add(new QFilter(getJoinRightField(), "=", rightFldValue));
			filters.addAll(getQFilters());

			ORM orm = ORM.create();
			// Orders by id descending with a limit of 1, so among several matches the one with the
			// largest id wins.
			try (DataSet dataSet = orm.queryDataSet(getClass().getName(), getRefEntityNumber(), "id",
					filters.toArray(new QFilter[0]), "id desc", 1)) {
				if (dataSet.hasNext()) {
					Row row = dataSet.next();
					pkId = row.get(0);
				}
			}

			span.addLocaleTag("rightPK", pkId);
			
			refPkValue = new RefObject<>(pkId);
			return refPkValue.getValue();
		}
	}

	/**
	 * Null when no join-left expression is configured; otherwise the expression is evaluated
	 * against the host data.
	 */
	protected Object getLeftFieldValue() {
		if (StringUtils.isBlank(getJoinLeftField())) {
			return null;
		}
		return getExprValue(getJoinLeftField());
	}

	/**
	 * Evaluates the expression with the host's main data entity as row context. A DynamicObject
	 * result is reduced to its primary key so it can be compared with key fields.
	 */
	protected Object getExprValue(String expr) {
		MainEntityType mainType = getModel().getDataEntityType();
		RowDataModel rowDataModel = new RowDataModel(mainType.getName(), mainType);
		rowDataModel.setRowContext(getModel().getDataEntity());

		BOSExpressionContext expContext = new BOSExpressionContext(rowDataModel);
		Object value = CalcExprParser.getExpressionValue(expr, expContext, FunctionManage.get());
		if (value instanceof DynamicObject) {
			return ((DynamicObject) value).getPkValue();
		}
		return value;
	}

	/**
	 * Reads a custom parameter that was passed to the host form, not to the child.
	 */
	protected Object getParamValue(String paramKey) {
		return getView().getFormShowParameter().getCustomParams().get(paramKey);
	}

	/**
	 * A creator is picked on every call; picking it may trigger the cached key lookup.
	 */
	protected FormShowParameter createShowParameter() {
		ShowParameterCreator showParameterCreator = ShowParameterCreator.get(this);
		return showParameterCreator.create(this);
	}

	/**
	 * Used as the value of the "embedForm" trace tag.
	 */
	@Override
	public String toString() {
		return String.format(
				"{refFormNumber=%s,refEntityNumber=%s,showType=%s,noDataPolicy=%s,leftJoinField=%s,rightJoinField=%s}",
				refFormNumber, refEntityNumber, showType, noDataPolicy, joinLeftField, joinRightField);
	}

	static interface ShowParameterCreator {

		/**
		 * Decides in this order: dynamic form, then a found related record (list, base, bill,
		 * otherwise hide), then the no-data policy. Example: BillFormModel with show type "form",
		 * no match and policy "new" gives the bill creator, which opens add-new.
		 */
		static ShowParameterCreator get(EmbedForm embedForm) {

			/**
			 * 动态表单、手机端不与基础资料的模块对应
			 */
			boolean isDynamicForm = StringUtils.isBlank(embedForm.getRefFormNumber())
					|| StringUtils.isBlank(embedForm.getRefModelType())
					|| StringUtils.equals(embedForm.getRefModelType(), MODEL_DYNAMICFORM)
					|| StringUtils.equals(embedForm.getRefModelType(), MODEL_MOBILEFORM);

			boolean isBase = StringUtils.equals(embedForm.getRefModelType(), MODEL_BASE);
			boolean isBill = StringUtils.equals(embedForm.getRefModelType(), MODEL_BILL)
					|| StringUtils.equals(embedForm.getRefModelType(), MODEL_MOBILEBILL);

			boolean isList = StringUtils.equals(embedForm.getShowType(), SHOWTYPE_LIST);
			// The query model forces a list, while a dynamic form cancels a "list" show type.
			if (StringUtils.equals(embedForm.getRefModelType(), MODEL_QUERY)) {
				isList = true;
			} else if (isDynamicForm) {
				isList = false;
			}

			// Tested before getRefPKId, so dynamic forms never query related data.
			if (isDynamicForm) {
				return new FormShowParameterCreator();
			}

			Object pkValue = embedForm.getRefPKId();
			if (pkValue != null) {
				if (isList) {
					return new ListShowParameterCreator();
				}
				if (isBase) {
					return new BaseShowParameterCreator();
				}
				if (isBill) {
					return new BillShowParameterCreator();
				}
				// A found record whose model type is neither list, base nor bill is hidden.
				return new HideFormShowParameterCreator();
			}

			// 当前嵌入表单人为规则未能匹配到数据
			switch (embedForm.getNoDataPolicy()) {
			case NODATA_NEW:
			case NODATA_EMPTY:
				if (isBase) {
					return new BaseShowParameterCreator();
				}
				if (isBill) {
					return new BillShowParameterCreator();
				}
				return new HideFormShowParameterCreator();
			case NODATA_DEFAULT:
			case NODATA_BLANK:
				// Both policies get a blank form; only "blank" may use blankFormNumber.
				return new BlankFormShowParameterCreator();
			case NODATA_LIST:
				// Example: policy "list" with show type "form" on a bill model is hidden.
				if (isList) {
					return new ListShowParameterCreator();
				}
				return new HideFormShowParameterCreator();
			case NODATA_HIDE:
			default:
				return new HideFormShowParameterCreator();
			}
		}

		FormShowParameter create(EmbedForm embedForm);
	}

	/**
	 * Its null result makes showForm hide the container.
	 */
	static class HideFormShowParameterCreator implements ShowParameterCreator {

		@Override
		public FormShowParameter create(EmbedForm embedForm) {
			return null;
		}
	}

	/**
	 * Template creator: create is final and runs tracing, the blank-form check, the optional right
	 * check, the createShowParameter hook and then setCustParamValue; subclasses override only the
	 * hooks.
	 */
	static class FormShowParameterCreator implements ShowParameterCreator {

		/**
		 * Filled by checkRight and read by checkFuncRight and the bill creator's data-rule check,
		 * so checkRight must run before them.
		 */
		protected String checkRightEntityNumber;
		protected String checkRightAppId;

		/**
		 * True for the mobile form and mobile bill model types; it selects the mobile parameter
		 * classes.
		 */
		protected boolean isMobileForm(EmbedForm embedForm) {
			return StringUtils.equals(embedForm.getRefModelType(), MODEL_MOBILEFORM)
					|| StringUtils.equals(embedForm.getRefModelType(), MODEL_MOBILEBILL);
		}

		@Override
		public final FormShowParameter create(EmbedForm embedForm) {
			try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_EMBEDFORM, "createShowParameter",
					EntityTraceHint.getHintDisLinkAPM())) {
				span.addLocaleTag("ShowParameterCreator", getClass().getSimpleName());
				span.addLocaleTag("embedForm", embedForm);
				if (StringUtils.isBlank(embedForm.getRefFormNumber())) {
					return null;
				}

				boolean hasRight = embedForm.getView().getFormShowParameter().isHasRight();
				String syncParentAuthStr = (String) embedForm.getView().getFormShowParameter()
						.getCustomParam("bos_embedform_syncParentAuth");
				// A blank sync parameter counts as true. So the check is skipped only when the
				// host has right and the parameter is blank or "true"; "false" always checks.
				boolean syncParentAuth = StringUtils.isBlank(syncParentAuthStr)
						|| Boolean.parseBoolean(syncParentAuthStr);
				boolean needCheckRight = !syncParentAuth || !hasRight;
				
				if (needCheckRight && !checkRight(embedForm)) {
					span.addLocaleTag("checkRight.result", false);
					return null;
				}

				FormShowParameter showParameter = createShowParameter(embedForm);
				if (showParameter == null) {
					span.addLocaleTag("showParameter", null);
					return null;
				}

				setCustParamValue(embedForm, showParameter);
				return showParameter;
			}
		}

		/**
		 * 校验功能权限
		 */
		protected boolean checkRight(EmbedForm embedForm) {
			initCheckRightTarget(embedForm);
			return checkFuncRight("47150e89000000ac");
		}

		/**
		 * Fills the entity number and app id that the permission checks use.
		 */
		protected void initCheckRightTarget(EmbedForm embedForm) {
			// The entity number falls back to the form number when no entity is referenced.
			checkRightEntityNumber = embedForm.getRefEntityNumber();
			if (StringUtils.isBlank(checkRightEntityNumber)) {
				checkRightEntityNumber = embedForm.getRefFormNumber();
			}

			// The app id comes from the host's check-right app when set. Otherwise it is resolved
			// from the form config's biz app number, or from the form number when that is blank.
			String appId = embedForm.getView().getFormShowParameter().getCheckRightAppId();
			if (StringUtils.isBlank(appId)) {
				FormConfig formConfig = FormMetadataCache.getFormConfig(checkRightEntityNumber);
				BizAppService bizAppService = ServiceFactory.getService(BizAppService.class);
				if (StringUtils.isBlank(formConfig.getBizAppNumber())) {
					checkRightAppId = bizAppService.getAppIdByFormNum(checkRightEntityNumber);
				} else {
					checkRightAppId = bizAppService.getAppIdByAppNumber(formConfig.getBizAppNumber());
				}
			} else {
				checkRightAppId = AppMetadataCache.getAppInfo(appId).getId();
			}
		}

		/**
		 * 校验功能权限，兼容匿名用户、灰度表单
		 */
		protected boolean checkFuncRight(String permItemId) {
			// An anonymous user (-1) passes when the entity's permission control allows anonymous
			// users.
			long userId = RequestContext.get().getCurrUserId();
			PermissionControlType permControlType = EntityMetadataCache
					.getPermissionControlType(checkRightEntityNumber);
			if (userId == -1 && permControlType != null && permControlType.isAnonymousUserControl()) {
				return true;
			}

			// If the user's app group for this app lists gray metadata with the same number as the
			// checked entity, the check passes without asking the permission service.
			Map<String, String> map = GrayStrategy.getUserAppGroup(RequestContext.get().getUserId(),
					RequestContext.get().getAccountId());
			String appgroup = map.get(checkRightAppId);

			if (appgroup != null) {
				MetaGrayService metaGrayService = new MetaGrayService();
				List<MetaGrayInfo> list = metaGrayService.getGrayInfoByGroup(appgroup);
				if (!CollectionUtils.isEmpty(list)) {
					for (MetaGrayInfo metaGrayInfo : list) {
						if (checkRightEntityNumber.equals(metaGrayInfo.getNumber())) {
							return true;
						}
					}
				}
			}

			// Otherwise the permission service decides for the given user, app, entity and
			// permission item.
			PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
			return permissionService.hasSpecificPerm(userId, checkRightAppId, checkRightEntityNumber, permItemId);
		}

		/**
		 * Mobile model types get a mobile form parameter; everything else gets a plain one. Both
		 * use the referenced form number.
		 */
		protected FormShowParameter createShowParameter(EmbedForm refFormId) {
			if (isMobileForm(refFormId)) {
				MobileFormShowParameter showParameter = new MobileFormShowParameter();
				showParameter.setFormId(refFormId.getRefFormNumber());
				return showParameter;
			}

			FormShowParameter showParameter = new FormShowParameter();
			showParameter.setFormId(refFormId.getRefFormNumber());
			return showParameter;
		}

		/**
		 * 填充自定义参数，包括：传递值
		 */
		protected void setCustParamValue(EmbedForm embedForm, FormShowParameter showParameter) {
			// Items are applied in order; a later item with the same key overwrites an earlier
			// one.
			if (embedForm.getParamItems() == null || embedForm.getParamItems().isEmpty()) {
				return;
			}

			for (EmbedFormShowParamItem paramItem : embedForm.getParamItems()) {
				switch (paramItem.getSource()) {
				// "expr" evaluates against the host data, "param" reads a host custom parameter
				// named by expr, and any other source puts the expr text as a literal. Null
				// results of the first two are skipped.
				case "expr":
					Object fieldValue = embedForm.getExprValue(paramItem.getExpr());
					if (fieldValue != null) {
						showParameter.getCustomParams().put(paramItem.getKey(), fieldValue);
					}
					break;
				case "param":
					Object paramValue = embedForm.getParamValue(paramItem.getExpr());
					if (paramValue != null) {
						showParameter.getCustomParams().put(paramItem.getKey(), paramValue);
					}
					break;
				default:
					showParameter.getCustomParams().put(paramItem.getKey(), paramItem.getExpr());
					break;
				}
			}
		}

		/**
		 * 设置关联字段标识值到自定义参数中，嵌入表单可以据此设置值
		 */
		protected void setJoinFieldValue(EmbedForm embedForm, FormShowParameter showParameter) {
			// The key is put even when the left value is null; the value is put only when it is
			// not null.
			if (StringUtils.isNotBlank(embedForm.getJoinRightField())) {
				showParameter.getCustomParams().put(CUSTPARAM_JOIN_FIELD_KEY, embedForm.getJoinRightField());
				Object fieldValue = embedForm.getLeftFieldValue();
				if (fieldValue != null) {
					showParameter.getCustomParams().put(CUSTPARAM_JOIN_FIELD_VAL, fieldValue);
				}
			}
		}
	}

	static class BlankFormShowParameterCreator extends FormShowParameterCreator {

		/**
		 * Built-in placeholder form used for the "default" policy, and for "blank" when no
		 * blankFormNumber is set.
		 */
		public static final String DEFAULT_FORMID = "bos_embedblankform";

		@Override
		protected FormShowParameter createShowParameter(EmbedForm embedForm) {
			String formId = DEFAULT_FORMID;
			if (StringUtils.equals(embedForm.getNoDataPolicy(), NODATA_BLANK)
					&& StringUtils.isNotBlank(embedForm.getBlankFormNumber())) {
				formId = embedForm.getBlankFormNumber();
			}

			FormShowParameter showParameter = new FormShowParameter();
			showParameter.setFormId(formId);

			// The placeholder receives the referenced form number and the join key and value in
			// place of the usual param items, because setCustParamValue is not overridden here.
			showParameter.getCustomParams().put(CUSTPARAM_REFFORMID, embedForm.getRefFormNumber());
			setJoinFieldValue(embedForm, showParameter);

			return showParameter;
		}
	}

	static class ListShowParameterCreator extends FormShowParameterCreator {

		@Override
		protected FormShowParameter createShowParameter(EmbedForm embedForm) {
			ListShowParameter listShowParameter = null;

			if (isMobileForm(embedForm)) {
				listShowParameter = createMobileListShowParameter(embedForm);
			} else {
				listShowParameter = createListShowParameter(embedForm);
			}

			// Without a left value or join-right field an empty "id in" filter is used, so the
			// list shows no rows instead of every row.
			List<QFilter> filters = new ArrayList<>(2);
			Object leftFieldValue = embedForm.getLeftFieldValue();
			if (leftFieldValue != null && StringUtils.isNotBlank(embedForm.getJoinRightField())) {
				filters.add(new QFilter(embedForm.getJoinRightField(), "=", leftFieldValue));
			} else {
				filters.add(new QFilter("id", "in", new ArrayList<>(0)));
			}
			filters.addAll(embedForm.getQFilters());
			listShowParameter.getListFilterParameter().getQFilters().addAll(filters);
			return listShowParameter;
		}

		private ListShowParameter createListShowParameter(EmbedForm embedForm) {
			String formNumber = embedForm.getRefFormNumber();

			ListShowParameter showParameter = new ListShowParameter();
			// The referenced form is the bill form; a list form id from the list config replaces
			// the default list form when present.
			showParameter.setBillFormId(formNumber);

			FormConfig formConfig = FormMetadataCache.getListFormConfig(formNumber);
			if (formConfig != null && StringUtils.isNotBlank(formConfig.getListFormId())) {
				showParameter.setFormId(formConfig.getListFormId());
			}

			// Desktop lists are multi-select and untitled and are marked as having right; the
			// mobile list leaves these settings unchanged.
			showParameter.setMultiSelect(true);
			showParameter.setShowTitle(false);
			showParameter.setHasRight(true);

			return showParameter;
		}

		private MobileListShowParameter createMobileListShowParameter(EmbedForm embedForm) {
			String formNumber = embedForm.getRefFormNumber();

			MobileListShowParameter showParameter = new MobileListShowParameter();
			showParameter.setBillFormId(formNumber);

			FormConfig formConfig = FormMetadataCache.getMobListFormConfig(formNumber);
			if (formConfig != null && StringUtils.isNotBlank(formConfig.getListFormId())) {
				showParameter.setFormId(formConfig.getListFormId());
			}

			return showParameter;
		}

		@Override
		protected void setCustParamValue(EmbedForm embedForm, FormShowParameter showParameter) {
			// Lists also receive the join key and value after the param items.
			super.setCustParamValue(embedForm, showParameter);
			setJoinFieldValue(embedForm, showParameter);
		}

	}

	static class BillShowParameterCreator extends FormShowParameterCreator {

		@Override
		protected boolean checkRight(EmbedForm embedForm) {
			boolean hasRight = super.checkRight(embedForm);
			EntityTracer.addLocaleTag("checkRight.func", hasRight);
			if (!hasRight) {
				return false;
			}

			Object refPKId = embedForm.getRefPKId();
			MainEntityType entityType = EntityMetadataCache.getDataEntityType(this.checkRightEntityNumber);
			Object pkId = DbTypeConverter.safeConvert(entityType.getPrimaryKey().getDbType(), refPKId);
			if (pkId == null) {
				return true;
			}
			
			// The data rule is matched against exactly the related record's id.
			QFilter[] qfilters = { new QFilter("id", "=", pkId) };
			PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
			hasRight = permissionService.matchDataRule(RequestContext.get().getCurrUserId(), this.checkRightAppId,
					this.checkRightEntityNumber, "47150e89000000ac", qfilters);
			EntityTracer.addLocaleTag("checkRight.dataRule", hasRight);
			if (!hasRight) {
				return false;
			}
			
			return hasRight;
		}

		@Override
		protected FormShowParameter createShowParameter(EmbedForm embedForm) {
			Object pkId = embedForm.getRefPKId();
			EntityTracer.addLocaleTag("pkId", pkId);
			FormShowParameter showParameter = null;
			if (pkId != null) {
				BillShowParameter billShowParameter = createBillShowParameter(embedForm);
				billShowParameter.setFormId(embedForm.getRefFormNumber());
				billShowParameter.setPkId(pkId);
				billShowParameter.setStatus(OperationStatus.VIEW);
				billShowParameter.setBillStatus(BillOperationStatus.VIEW);
				showParameter = billShowParameter;
			} else if (StringUtils.equals(embedForm.getNoDataPolicy(), NODATA_EMPTY)) {
				BillShowParameter billShowParameter = createBillShowParameter(embedForm);
				billShowParameter.setFormId(embedForm.getRefFormNumber());
				billShowParameter.setStatus(OperationStatus.VIEW);
				billShowParameter.setBillStatus(BillOperationStatus.VIEW);
				billShowParameter.addCustPlugin("kd.bos.form.control.embedform.ViewStatusPlugin");
				showParameter = billShowParameter;
			} else {
				Object leftValue = embedForm.getLeftFieldValue();
				if (this.checkRightEntityNumber == null) {
					initCheckRightTarget(embedForm);
				}
				// 预新建需要包含关联值才能进行，以及要有权限
				if (StringUtils.isBlank(embedForm.getJoinRightField()) || leftValue == null
						|| !checkFuncRight("47156aff000000ac")) {
					return null;
				}

				BillShowParameter billShowParameter = createBillShowParameter(embedForm);
				billShowParameter.setFormId(embedForm.getRefFormNumber());
				billShowParameter.setStatus(OperationStatus.ADDNEW);
				billShowParameter.setBillStatus(BillOperationStatus.ADDNEW);

				// The join key and value reach this plugin through setCustParamValue, which runs
				// after this hook.
				billShowParameter.addCustPlugin(SetJoinFieldPlugin.class.getName());
				showParameter = billShowParameter;
			}
			return showParameter;
		}

		/**
		 * On mobile, a referenced entity that is base data gets a mobile base parameter; other
		 * mobile forms get a mobile bill parameter.
		 */
		protected BillShowParameter createBillShowParameter(EmbedForm embedForm) {
			if (isMobileForm(embedForm)) {
				if (StringUtils.isNotBlank(embedForm.getRefEntityNumber())) {
					MainEntityType dt = EntityMetadataCache.getDataEntityType(embedForm.getRefEntityNumber());
					if (dt instanceof BasedataEntityType) {
						return new MobileBaseShowParameter();
					}
				}
				return new MobileBillShowParameter();
			}
			return new BillShowParameter();
		}

		@Override
		protected void setCustParamValue(EmbedForm embedForm, FormShowParameter showParameter) {
			super.setCustParamValue(embedForm, showParameter);
			setJoinFieldValue(embedForm, showParameter);
		}
	}

	/**
	 * Changes only the parameter classes; the right checks and the view, empty and add-new
	 * branches are inherited from the bill creator.
	 */
	static class BaseShowParameterCreator extends BillShowParameterCreator {

		@Override
		protected BillShowParameter createBillShowParameter(EmbedForm embedForm) {
			if (isMobileForm(embedForm)) {
				return new MobileBaseShowParameter();
			}
			return new BaseShowParameter();
		}

	}
}
