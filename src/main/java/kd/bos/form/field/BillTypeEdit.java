/*
 * Edits a bill's type field. The selectable types are limited to those whose billformid matches
 * the current bill entity, and an optional comma list of ids can narrow them further. A change
 * from the client is not applied at once: setItemByIdFromClient calls prompt, which stores the raw
 * client args in the page cache under "billTypeClientArgs" and shows a confirm box, and
 * confirmCallBack reads them back to switch the bill. A switch can reopen the bill in the layout
 * form tied to the chosen type, swap the layout scheme, or just set the value. When data is bound,
 * the bill may be redirected to its type's layout form, or header values from the "dataEntity"
 * custom param are carried in.
 */
package kd.bos.form.field;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.BillLayoutScheme;
import kd.bos.base.BillTypeApService;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.LayoutControlInfo;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.bill.BillLayoutParameter;
import kd.bos.entity.bill.BillLayoutSchemeAssignEntity;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.plugin.Plugin;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.BindingContext;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IMobileView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSObject;
import kd.bos.util.JSONUtils;
import kd.sdk.annotation.SdkPublic;

/**
 * 单据类型字段控件
 *
 */
@KSObject
@SdkPublic
public class BillTypeEdit extends BasedataEdit implements IConfirmCallBack {

	/**
	 * Used only for layout tracing, and only when LayoutControlInfo.isOutLog() is on.
	 */
	private static final Log log = LogFactory.getLog(BillTypeEdit.class);
	/**
	 * Resource project name passed to ResManager.loadKDString for every message this editor shows.
	 */
	private static final String BOS_FORM_METADATA = "bos-form-metadata";
	/**
	 * Custom show parameter that, when true, stops bindData from redirecting to the layout form of
	 * the bill's type.
	 */
	public static final String CUSTOMPARAM_DISABLEBILLTYPE = "disableBillType";//禁用按单据类型切换布局的参数
	/**
	 * Model context variable key that bindData reads once and then removes, in the
	 * layout-scheme-and-bill-type priority mode.
	 */
	public static final String UNMATCH_LAYOUTSCHEME = "unmatchLayoutScheme";

	@Override
	public void click() {

		// The call also syncs the view's bill status from the model's billstatus field as a side
		// effect.
		BillOperationStatus currentStatus = getCurrentBillOperationStatus();
		if (currentStatus == BillOperationStatus.ADDNEW) {
			super.click();
		} else {
			// In any other status a Yes/No confirm is shown only as a notice, with no callback, so
			// the F7 list is not opened.
			getView().showConfirm(ResManager.loadKDString("非新增状态，无法修改单据类型", "BillTypeEdit_0", BOS_FORM_METADATA, new Object[0]),
					MessageBoxOptions.YesNo);
		}

	}

	/**
	 * Limits the selection list to bill types bound to this bill form, by filtering on billformid
	 * equal to the view's entity id.
	 */
	protected ListShowParameter createShowListForm(BasedataProp basedataProp) {
		ListShowParameter para = super.createShowListForm(basedataProp);
		String billFormId = getView().getEntityId();
		QFilter billFormFilter = new QFilter("billformid", "=", billFormId);
		List<QFilter> qFilters = new ArrayList<QFilter>();
		qFilters.add(billFormFilter);
		ListFilterParameter listFilterParameter = new ListFilterParameter(qFilters,null);
		para.setListFilterParameter(listFilterParameter);
		return para;
	}

	/**
	 * 获取当前单据状态
	 *
	 */
	private BillOperationStatus getCurrentBillOperationStatus() {
		// Maps the model's billstatus code onto the view: "A" becomes EDIT when the entity was
		// loaded from the database and ADDNEW otherwise, "B" becomes SUBMIT and "C" becomes AUDIT.
		// Other codes leave the view untouched. Returns the status handed to the view (ADDNEW when none).
		BillOperationStatus status = BillOperationStatus.ADDNEW;

		IDataEntityProperty property = getModel().getProperty("billstatus");
		// Bills without a billstatus field skip the sync entirely.
		if (property != null) {

			// 单据视图不可编辑
			if (getView().getFormShowParameter().getStatus() == OperationStatus.VIEW) {
				((IBillView) getView()).setBillStatus(status = BillOperationStatus.VIEW);
				return status;
			}
			String value = (String) getModel().getValue("billstatus");
			if ("A".equals(value)) {
				boolean bFromDb = getModel().getDataEntity().getDataEntityState().getFromDatabase();
				if (bFromDb) {
					((IBillView) getView()).setBillStatus(status = BillOperationStatus.EDIT);
				} else {
					((IBillView) getView()).setBillStatus(status = BillOperationStatus.ADDNEW);
				}
			} else if ("B".equals(value)) {
				((IBillView) getView()).setBillStatus(status = BillOperationStatus.SUBMIT);
			} else if ("C".equals(value)) {
				((IBillView) getView()).setBillStatus(status = BillOperationStatus.AUDIT);
			}
		}

		return status;
	}
	@SuppressWarnings("deprecation")
	@Override
	protected List<QFilter> getOtherFilters() {
		// Adds the same billformid filter as the list form, so that lookups by text also stay
		// within this bill form's types.
		List<QFilter> qFilters = super.getOtherFilters();
		String billFormId = getView().getEntityId();
		QFilter billFormFilter = new QFilter("billformid", "=", billFormId);
		qFilters.add(billFormFilter);

		// Example: ",101,102," trims to "101,102" and gives an "in" filter on [101, 102]. ",5"
		// gives [5] and an "=" filter. Empty pieces such as the middle of "101,,102" are skipped,
		// and a non-numeric piece makes Long.parseLong throw NumberFormatException.
		Object param = getView().getFormShowParameter().getCustomParam("billTypeIds");
		if (param instanceof String && StringUtils.isNotEmpty((String)param)) {
			String billTypeIds = (String)param;
			if (billTypeIds.startsWith(",")) {
				billTypeIds = billTypeIds.substring(1);
			}
			if (billTypeIds.endsWith(",")) {
				billTypeIds = billTypeIds.substring(0, billTypeIds.length() - 1);
			}

			// Guards the case where the param was only "," or ",,", which trims to an empty
			// string.
			if (StringUtils.isNotEmpty(billTypeIds)) {
				String[] billTypeIdArray = billTypeIds.split(",");
				List<Long> billTypeIdLong = new ArrayList<>(billTypeIdArray.length);
				for (String billTypeId : billTypeIdArray) {
					if (StringUtils.isNotEmpty(billTypeId)) {
						billTypeIdLong.add(Long.parseLong(billTypeId));
					}
				}
				
				// An empty id list can reach the "in" branch only if every piece was empty, for
				// example ",,,".
				if (billTypeIdLong.size() == 1) {
					qFilters.add(new QFilter("id", "=", billTypeIdLong.get(0)));
				} else {
					qFilters.add(new QFilter("id", "in", billTypeIdLong));
				}
			}
		}
		
		return qFilters;
	}
	
	@Override
	public void setItemByNumber(String value, int modelIndex) {
		// A typed number is accepted only if a row matching the list parameter's filters plus
		// number-equals-value exists. Otherwise the field is redrawn from the model and an "empty
		// value" tip is shown.
		if(StringUtils.isNotBlank(value)) {
			ListShowParameter listShowParameter = super.createAndSetListShowParameter("setItemByNumber");
			if(listShowParameter != null) {
				// 加上设置过滤条件 -- 查找数据库加上过滤条件
				BasedataProp basedataProp = (BasedataProp)getProperty();
				List<QFilter> qFilters = listShowParameter.getListFilterParameter().getQFilters();
				qFilters.add(new QFilter(basedataProp.getNumberProp(), "=", value));
				// Loads matching rows in one batch query, used only to test that one exists.
				Map<Object, DynamicObject> basedata = getModel().loadReferenceDataBatch(basedataProp.getDynamicComplexPropertyType(), qFilters);
				if(basedata.size() > 0) {
					super.setItemByNumber(value, modelIndex);
					return;
				}
			}
		}
		// 编号不存在||没有过滤条件||设置null||过滤条件无法加载库里的数据
		getView().updateView(getKey());
		getView().showTipNotification(String.format(ResManager.loadKDString("“%s”的值不能为空。", "BillTypeEdit_2",
				BOS_FORM_METADATA, new Object[0]), getDisplayName()));
	}
	
	@Override
	public void setItemByIdFromClient(List<Object> args) {
		// A null first argument is ignored with no refresh, but a blank id string redraws the view
		// so the client drops what it typed.
		Object newValue = args.get(0);
		if (newValue == null) {
			return;
		}

		IDataModel model = getView().getModel();
		DynamicObject oldValue = (DynamicObject) model.getValue(getFieldKey());
		String oldId = null;
		if (oldValue != null) {
			oldId = oldValue.getPkValue().toString();
		}
		String newId = newValue.toString();

		if (StringUtils.isBlank(newId)) {
			getView().updateView();
			return;
		}
		// The compare ignores case and runs against the current primary key. Picking the same type
		// again does nothing, and any other pick, including a first pick when the field was empty,
		// goes to the confirm box.
		if (!newId.equalsIgnoreCase(oldId)) {
			prompt(args);
		}
	}

	private void prompt(List<Object> args) {
		// The args must be cached before showConfirm, because confirmCallBack runs in a later
		// request and can get them only from the page cache.
		IPageCache pageCache = getView().getService(IPageCache.class);
		try {
			String billTypeClientArgs = JSONUtils.toString(args);
			pageCache.put("billTypeClientArgs", billTypeClientArgs);
		} catch (IOException e) {
			Map<String, Object> tags = new HashMap<>(1);
			tags.put("args", args);
			// Records the failure with its args before the JSON error is rethrown as a
			// KDException.
			EntityTracer.throwException(BillTypeEdit.class.getSimpleName(), "prompt", null, e, tags);
			throw new KDException(e, BosErrorCode.jSONParsing, new Object[] { "BillTypeEdit setItemByIdFromClient args error." });
		}
		getView().showConfirm(
				ResManager.loadKDString("单据类型切换，将清除单据信息，是否确认切换？", "BillTypeEdit_1",
						BOS_FORM_METADATA, new Object[0]),
				MessageBoxOptions.OKCancel, new ConfirmCallBackListener("switchbilltype", (Control) this));
	}

	@SuppressWarnings("unchecked")
	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		// Only the "switchbilltype" callback registered in prompt is handled, and any other
		// callback id is ignored.
		if ("switchbilltype".equals(messageBoxClosedEvent.getCallBackId())) {
			if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
				// Clearing the cached page id stops a reopened form from reusing the current
				// page's cached state.
				if (getView().getFormShowParameter() instanceof BillShowParameter) {
					((BillShowParameter) getView().getFormShowParameter()).setCachePageId(null);
				}
				IPageCache pageCache = getView().getService(IPageCache.class);
				String billTypeClientArgs = pageCache.get("billTypeClientArgs");
				try {
					List<Object> args = (List<Object>) JSONUtils.cast(billTypeClientArgs, ArrayList.class);
					Object pkId = args.get(0);
					// In bill-type-layout mode the type alone picks the form: a matching form id
					// sets the value in place, and any other form id reopens the bill in that
					// layout form.
					if (LayoutControlInfo.isBillTypeLayout()) {
						String formId = ORMUtil
								.getFormIdByBillTypeId(pkId instanceof String ? Long.parseLong((String) pkId) : (Long) pkId);
						if (StringUtils.equals(formId, getView().getFormShowParameter().getFormId())) {
							super.setItemByIdFromClient(args);
						} else {
							showLayoutForm(formId, pkId, true);
						}
						return;
					}
					// A layout scheme resolved for the current main org and the new type can
					// reopen the form itself, and then nothing else runs.
					if (showExchangeLayout(pkId)) {
						return;
					}
					if (LayoutControlInfo.isPriorityByLayoutSchemeAndBillType()) {
						String formId = ORMUtil
								.getFormIdByBillTypeId(pkId instanceof String ? Long.parseLong((String) pkId) : (Long) pkId);
						if (!StringUtils.equals(formId, getView().getFormShowParameter().getFormId())) {
							showLayoutForm(formId, pkId, true);
							return;
						}
					}
					// The layout is updated before the value is set, so the page shows the new
					// type's layout when the value is applied.
					updateBillLayout(pkId);
					super.setItemByIdFromClient(args);
				} catch (IOException e) {
					Map<String, Object> tags = new HashMap<>(1);
					tags.put("billTypeClientArgs", billTypeClientArgs);
					EntityTracer.throwException(BillTypeEdit.class.getSimpleName(), "confirmCallBack", null, e, tags);
					throw new KDException(e, BosErrorCode.jSONParsing, new Object[] { "BillTypeEdit setItemByIdFromClient args error." });
				}
			} else if (messageBoxClosedEvent.getResult() == MessageBoxResult.Cancel) {
				// 手动触发回退
				Object v = getBindingBasedataValue(getModel().getValue(getFieldKey()));
				clientViewProxy.setFieldProperty(getKey(), "v", v);
			}
		}
	}

	@Override
	public void bindData(BindingContext bctx) {
		super.bindData(bctx);
		// Redirect check: the bill type maps to a form id, and that form differs from the one now
		// shown. Both the layout-scheme flag and disableBillType must be off for the redirect to
		// happen.
		DynamicObject val = (DynamicObject) getProperty().getValue(bctx.getDataEntity());
		if (val != null && val.getPkValue() != null) {
			Long pk = (Long) val.getPkValue();
			boolean isMob = getView() instanceof IMobileView;
			Map<String, String> resultMap = ORMUtil.getFormIdByBillTypeId(pk, isMob);
			String formId = resultMap.get("formId");
			if (StringUtils.isNotBlank(formId) && !(formId.equals(getView().getFormShowParameter().getFormId()))
					&& !isDisableLayoutScheme(getView().getFormShowParameter()) && !isDisableBillType(getView().getFormShowParameter())) {
				boolean unmatchLayoutScheme = false;
				// The flag counts only in the layout-scheme-and-bill-type priority mode. It is
				// consumed here, so it affects a single bind.
				if (LayoutControlInfo.isPriorityByLayoutSchemeAndBillType()) {
					unmatchLayoutScheme = getModel().getContextVariable(UNMATCH_LAYOUTSCHEME) == null ? false
							: (boolean) getModel().getContextVariable(UNMATCH_LAYOUTSCHEME);
					getModel().removeContextVariable(UNMATCH_LAYOUTSCHEME);
				}
				// On mobile, the redirect happens only when the lookup reports that the form id is
				// a mobile form.
				if ((LayoutControlInfo.isBillTypeLayout() || unmatchLayoutScheme)
						&& (!isMob || Boolean.parseBoolean(resultMap.get("isMobFormId")))) {
					showLayoutForm(formId, pk);
				}
				// Returns whether or not a redirect happened, so values are never carried in while
				// the bill is on a mismatched form.
				return;
			}
		}

		@SuppressWarnings("unchecked")
		Map<String, Object> dataEntity = (Map<String, Object>) getView().getFormShowParameter().getCustomParam("dataEntity");
		if(dataEntity!=null) {
			setCarryValue(dataEntity);
		}
	}
	
	/**
	 * 将自定义参数 dataEntity 中的表头字段值带入当前单据
	 *@param dataEntity 字段标识与字段值的映射
	 */
	private void setCarryValue(Map<String, Object> dataEntity) {
		// Reads the header fields of the entity named by the "entityId" custom param, not of the
		// current model, and writes only the keys that exist in both.
		String entityId = (String)getView().getFormShowParameter().getCustomParam("entityId");
		MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityId);
		DynamicProperty proterty = null;
		IDataModel model = getModel();
		Map<String, IDataEntityProperty> headFields = entityType.getFields();
		for (Map.Entry<String, IDataEntityProperty> item : headFields.entrySet()) {
			proterty = (DynamicProperty) item.getValue();
			if (!(proterty instanceof IFieldHandle)) {
				continue;
			}
			Object val = dataEntity.get(proterty.getName());
			if (val == null) {
				continue;
			}
			// Plain fields are set directly. Basedata and multi-basedata fields are set by id with
			// row index -1, since these are header fields. Other field kinds are skipped.
			if (proterty instanceof FieldProp) {
				model.setValue(proterty.getName(), val);
			} else if (proterty instanceof BasedataProp || proterty instanceof MulBasedataProp) {
				model.setItemValueByID(proterty.getName(), val, -1);
			}
		}
	}

	private boolean showExchangeLayout(Object billTypePkId) {
		FormShowParameter formShowParameter = getView().getFormShowParameter();
		if (!(formShowParameter instanceof BillShowParameter))
			return false;
		// Builds the scheme for the current main org and the new type, then asks it for a show
		// parameter of the form to switch to. Null means no switch is needed.
		BillLayoutScheme bls = getLayoutScheme(billTypePkId);
		BillShowParameter billShowParameter = bls.convertLayoutShowParameter((BillShowParameter) formShowParameter, false);
		if (LayoutControlInfo.isOutLog()) {
			Long layoutSchemeId = null;
			if (bls != null) {
				BillLayoutSchemeAssignEntity blsa = bls.getLayoutScheme();
				if (blsa != null) {
					layoutSchemeId = bls.getLayoutScheme().getId();
				}
			}
			log.warn(String.format(
					"layoutlog - BillTypeEdit.showExchangeLayout billShowParameter:%s, schemeid:%s, layoutnumber:%s, orgid:%s, billtype:%s",
					(billShowParameter != null), layoutSchemeId, bls.getLayoutNumber(), bls.getLayoutValue().getOrgId(),
					bls.getLayoutValue().getBillTypeId()));
		}
		if (billShowParameter != null) {
			Object pkId = billShowParameter.getPkId();
			// A new bill must not keep the old primary key when it is reopened under another
			// layout.
			if (pkId != null && billShowParameter.getBillStatus() == BillOperationStatus.ADDNEW) {
				billShowParameter.setPkId(null);
			}
			getView().showForm(billShowParameter);
			return true;
		}
		return false;
	}
	
	private void updateBillLayout(Object pkId) {
		FormShowParameter formShowParameter = getView().getFormShowParameter();
		if (!(formShowParameter instanceof BillShowParameter))
			return;
		BillLayoutScheme bls = getLayoutScheme(pkId);
		// With an assigned scheme the current view is relaid in place. With none, and in priority
		// mode, the view is updated from the bill type alone. Otherwise nothing changes.
		BillLayoutSchemeAssignEntity blsa = bls.getLayoutScheme();
		if (blsa != null) {
			bls.updateBillLayout(getView());
			if (LayoutControlInfo.isOutLog()) {
				log.warn(String.format(
					"layoutlog - BillTypeEdit.updateBillLayout  schemeid:%s, layoutnumber:%s, orgid:%s, billtype:%s",
					bls.getLayoutScheme().getId(), bls.getLayoutNumber(), bls.getLayoutValue().getOrgId(),
					bls.getLayoutValue().getBillTypeId()));
			}
		} else if (LayoutControlInfo.isPriorityByLayoutSchemeAndBillType()) {
			BillTypeApService.create().updateViewByBillType(getView());
		}
	}
	

	private BillLayoutScheme getLayoutScheme(Object billTypePkId) {
		BillShowParameter billShowParameter = (BillShowParameter) getView().getFormShowParameter();
		BillLayoutParameter blp = new BillLayoutParameter();
		// A missing main org becomes org id 0.
		Long newOrgValue = ((IBillModel) getModel()).getMainOrgId();
		long orgId = 0;
		if (newOrgValue != null) {
			orgId = newOrgValue;
		}
		blp.setOrgId(orgId);
		long billTypeId = 0;
		// Example: "123" gives type id 123, while "abc" or a blank value gives 0, because parse
		// failures are caught.
		if (StringUtils.isNotBlank(billTypePkId)) {
			try {
				billTypeId = Long.parseLong(billTypePkId.toString());
			} catch (Exception e) {
				billTypeId = 0;
			}
		}
		blp.setBillTypeId(billTypeId);
		return new BillLayoutScheme((IBillModel) getModel(), billShowParameter, blp);
	}

	private void showLayoutForm(String formId, Object billTypePkId) {
		showLayoutForm(formId, billTypePkId, false);
	}

	@SuppressWarnings("unchecked")
	private void showLayoutForm(String formId, Object billTypePkId, boolean isConfirm) {
		BillShowParameter billShowParameter = (BillShowParameter) getView().getFormShowParameter();
		// Plugins are read before the form config is replaced, so that the old config's dynamic
		// plugins can be added again to the new form.
		List<Plugin> plugins = billShowParameter.getFormConfig().getPlugins();
		billShowParameter.setFormId(formId);
		billShowParameter.setBillTypeId(String.valueOf(billTypePkId));
		// The current show parameter is reused and opened in the current form, so the bill
		// replaces itself with the new layout form and keeps its other custom params.
		billShowParameter.getOpenStyle().setShowType(ShowType.InCurrentForm);
		billShowParameter.setCustomParam("mainOrgId", getMainOrgId());
		// The layout scheme id is cleared so the new form resolves its own scheme and does not
		// inherit the old one.
		billShowParameter.setLayoutSchemeId(null);
		// Only a user-confirmed switch clears the key of a copied bill. The bindData redirect
		// passes false and keeps it.
		if (isConfirm && isCopyBill(billShowParameter)) {
			// 复制的单据切换类型时清除主键
			billShowParameter.setPkId(null);
		}
		billShowParameter.setFormConfig(FormMetadataCache.getFormConfig(formId));
		for (Plugin plugin : plugins) {
			if (plugin.isDynamicPlugin())
				billShowParameter.addCustPlugin(plugin.getClassName());
		}
		// 添加调用源的标识
		Map<String, Object> customParams = billShowParameter.getCustomParams();
		// Marks the reopened form so it can tell that it was opened by a bill type layout switch.
		customParams.put("bos_call_source_type", "billType_showLayoutForm");
		getView().showForm(billShowParameter);
	}

	/**
	 * True only when the "iscopy" custom param key is present, whatever its value.
	 */
	private boolean isCopyBill(BillShowParameter billShowParameter) {
		if (!billShowParameter.getCustomParams().containsKey("iscopy")) {
			return false;
		}
		return billShowParameter.getCustomParams().containsKey("iscopy");
	}

	/**
	 * Returns null when the bill entity has no main org property or the main org field is empty.
	 */
	private Long getMainOrgId() {
		MainOrgProp mainOrgProperty = ((BillEntityType) getModel().getDataEntityType()).getMainOrgProperty();
		if (mainOrgProperty == null)
			return null;
		DynamicObject mainOrg = (DynamicObject) getModel().getValue(mainOrgProperty.getName());
		return mainOrg == null ? null : (Long) mainOrg.getPkValue();
	}
	
	/**
	 * True only for a BillShowParameter whose layout scheme is disabled.
	 */
	private boolean isDisableLayoutScheme(FormShowParameter formShowParameter) {
        if ((getView().getFormShowParameter() instanceof BillShowParameter)
                && ((BillShowParameter) formShowParameter).isDisableLayoutScheme()) {
            return true;
        }
		return false;
	}
	
	/**
	 * A missing disableBillType param counts as false. A present value is cast to boolean.
	 */
	private boolean isDisableBillType(FormShowParameter parameter) {
		return parameter.getCustomParam(CUSTOMPARAM_DISABLEBILLTYPE) == null ? false
			: (boolean) parameter.getCustomParam(CUSTOMPARAM_DISABLEBILLTYPE);
	}
}
