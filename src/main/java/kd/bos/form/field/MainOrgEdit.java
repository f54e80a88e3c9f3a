/*
 * Edits the main business organization field of a bill form and carries out the org change.
 * Changes arrive from client keys, typed numbers, list selection and yzj org ids. Each is checked
 * against the current value. Desktop views then go through prompt, which stores the property name
 * and target org id in the page cache and shows a confirm box. confirmCallBack reads those values
 * back and either reopens the form with another layout, rebuilds the bill for the new org, or
 * switches the org while keeping data. Mobile views skip the confirm and act at once. The bill
 * parameter exchangemainorg_clearbill chooses between clearing the bill and switching, and
 * clearing is the default when it is absent.
 */
package kd.bos.form.field;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.base.BillLayoutScheme;
import kd.bos.bill.BillShowParameter;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.dataentity.serialization.DataEntitySerializerOption;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.LayoutControlInfo;
import kd.bos.entity.bill.BillLayoutParameter;
import kd.bos.entity.bill.BillLayoutSchemeAssignEntity;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BillTypeProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.org.MainOrgExchanger;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.events.AfterChangeMainOrgEventArgs;
import kd.bos.form.field.events.BeforeChangeMainOrgEventArgs;
import kd.bos.form.field.events.MainOrgChangeListener;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithEntityEntryDistinctable;
import kd.bos.param.ParameterReader;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * 主业务组织编辑器.
 */
@KSObject
@SdkPublic
public class MainOrgEdit extends OrgEdit implements IConfirmCallBack {

	/**
	 * Confirm callback id for the clear-and-rebuild path; confirmCallBack matches it to call
	 * clearBill.
	 */
	private static final String EXCHANGE_ORG_CLEAR = "exchange_org_clear";

	/**
	 * Confirm callback id for switching while keeping data; confirmCallBack never compares it,
	 * because any id that is neither the layout id nor the clear id takes the switch path.
	 */
	private static final String EXCHANGE_ORG_AUTO_SWITCH = "exchange_org_auto_switch";

	/**
	 * Confirm callback id for reopening the form with another layout scheme; confirmCallBack
	 * checks it first.
	 */
	private static final String EXCHANGE_LAYOUT = "exchange_layout";

	/**
	 * Resource project name passed to every ResManager lookup in this class.
	 */
	private static final String BOS_FORM_METADATA = "bos-form-metadata";

	/**
	 * Key for the target org id as a string, kept in the page cache from prompt until
	 * confirmCallBack and also put in the model context while new data is created.
	 */
	private static final String NEW_ORG_VALUE = "newOrgValue";

	/**
	 * Model context flag that is present only between the put and the remove around createNewData
	 * in the clear methods.
	 */
	private static final String IS_CHANGING_MAIN_ORG = "isChangingMainOrg";

	/**
	 * Key for the field's property name, stored next to NEW_ORG_VALUE in the page cache and the
	 * model context.
	 */
	private static final String MAIN_ORG_PRO_NAME = "mainOrgProName";
	
	private static final String SPAN_TYPE_PLUGIN = "plugin";

	// 附件数据暂存标识
	private static final String TAMP_ATT_CACHE = "TampAttCache";

	/**
	 * Plugin listeners, called in registration order by exchangeMainOrg only; the clear-bill and
	 * layout paths never notify them.
	 */
	List<MainOrgChangeListener> orgChangeListeners = new ArrayList<MainOrgChangeListener>(1);

	/**
	 * The cast is unchecked, so the bound property must be a MainOrgProp or a ClassCastException
	 * follows.
	 */
	public MainOrgProp getMainOrgProp() {
		return (MainOrgProp) this.getProperty();
	}

	/**
	 * 客户端按主键设值
	 * 
	 *
	 */
	@Override
	public void setItemByIdFromClient(List<Object> args) {
		// Null or empty args mean there is nothing to set.
		if ((args == null) || args.isEmpty()) {
			return;
		}
		Object newValue = args.get(0);

		// A blank key is ignored, so the org field cannot be emptied through this entry point.
		if (StringUtils.isBlank(newValue)) {
			return;
		}

		// 转成正确的主键类型
		newValue = getMainOrgProp().convertPKValueType(getMainOrgProp().getComplexType(), newValue);

		String mainOrgProName = getProperty().getName();

		//判断是否发生变化
		Object oldValue = this.getView().getModel().getValue(mainOrgProName);
		// isChange unwraps the stored org to its primary key and then uses equals, so newValue
		// must already have the key type. For example, a stored key 100L compared with the string
		// "100" would count as a change.
		boolean isChange = isChange(newValue, oldValue);
		if(!isChange) {
			return;
		}
		
		// Desktop views confirm first. Mobile views apply the change directly, and this path
		// passes isConfirm false to clearBill.
		if (!(this.getView() instanceof IMobileView)) {
			prompt(String.valueOf(newValue));
		} else {
			if (isExchangeOrgClearBill()) {
				clearBill(this.getView(), mainOrgProName, newValue.toString());
			} else {
				exchangeMainOrg(this.getView(), mainOrgProName, newValue.toString());
			}
		}
	}

	/**
	 * 根据编码设值
	 * 
	 * @param number 编码
	 */
	@Override
	public void setItemByNumber(String number) {
		// Row key -1 marks a non-entry call; the two-argument overload below never reads the row
		// key.
		this.setItemByNumber(number, -1);// 调用一个方法入口
	}

	/**
	 * 根据编码设值
	 * 
	 * @param number 编码
	 * @param rowkey 行索引
	 */
	@Override
	public void setItemByNumber(String number, int rowkey) {
		IDataModel model = this.getView().getModel();
		MainOrgProp mainOrgProperty = (MainOrgProp) model.getProperty(getFieldKey());
		// A blank number is refused with a tip, and the field is redrawn so the client shows the
		// stored org again.
		if (StringUtils.isBlank(number)) {
			this.getView()
					.showTipNotification(String
							.format(ResManager.loadKDString("%s不允许清空。", "MainOrgEdit_0", BOS_FORM_METADATA, new Object[0]),
									mainOrgProperty.getDisplayName().toString()));
			this.getView().updateView(this.getFieldKey());
			return;
		}

		String numPropName = mainOrgProperty.getNumbProp().getName();
		DynamicObject oldValue = (DynamicObject) model.getValue(this.getFieldKey());

		String oldNumber = oldValue != null ? oldValue.getString(numPropName) : null;

		// The comparison ignores case, so typing "ab01" over "AB01" is no change and only redraws
		// the field.
		boolean changed = !number.equalsIgnoreCase(oldNumber);
		if (!changed) {
			this.getView().updateView(this.getFieldKey());
			return;
		}

		// The lookup applies the property's core filters, so an org that exists but is filtered
		// out is reported as not existing.
		DynamicObject org = loadOrgFromCacheByNumber(number);

		if (org == null) {
			LocaleString displayName = mainOrgProperty.getDisplayName();
			String tipMsg = "";
			// Without a display name a generic message is used; otherwise the display name is
			// quoted into the message.
			if (StringUtils.isBlank(displayName)) {
				tipMsg = ResManager.loadKDString("主业务组织不存在。", "MainOrgEdit_1", BOS_FORM_METADATA, new Object[0]);
			} else {
				tipMsg = MessageFormat.format(
						ResManager.loadKDString("{0}不存在。", "MainOrgEdit_2", BOS_FORM_METADATA, new Object[0]),
						"\"" + displayName + "\"");
			}
			// Shows a 2000 ms tip, then redraws the field to drop the unknown number.
			this.getView().showTipNotification(tipMsg, 2000);
			this.getView().updateView(this.getFieldKey());
		} else {
			// 不是移动端时先弹出确认提示
			if (!(this.getView() instanceof IMobileView)) {
				// The key is passed on as a string and later parsed as a long by getLayoutScheme
				// and exchangeMainOrg.
				prompt(String.valueOf(org.getPkValue()));
			} else {
				if (isExchangeOrgClearBill()) {
					clearBill(this.getView(), this.getProperty().getName(), String.valueOf(org.getPkValue()));
				} else {
					exchangeMainOrg(this.getView(), this.getProperty().getName(), String.valueOf(org.getPkValue()));
				}
			}
		}
	}

	/**
	 * 选择值回调
	 * 
	 * @param e
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		// Only list selections are handled; any other return data, such as null from a cancelled
		// lookup, is ignored.
		if (!(e.getReturnData() instanceof ListSelectedRowCollection)) {
			return;
		}
		ListSelectedRowCollection rows = (ListSelectedRowCollection) e.getReturnData();
		if ((rows == null) || rows.isEmpty()) {
			return;
		}

		// Only the first selected row counts; further rows are dropped.
		Object newValue = rows.get(0).getPrimaryKeyValue();
		if (newValue == null) {
			return;
		}

		String mainOrgProName = getProperty().getName();

		//判断是否发生变化
		Object oldValue = this.getView().getModel().getValue(mainOrgProName);
		boolean isChange = isChange(newValue, oldValue);
		if(!isChange) {
			return;
		}
		
		if (!(this.getView() instanceof IMobileView)) {
			prompt(String.valueOf(newValue));
		} else {
			if (isExchangeOrgClearBill()) {
				// Unlike the other mobile branches, this one passes isConfirm true, so a copied
				// bill loses its primary key if the form is reopened.
				clearBill(this.getView(), mainOrgProName, newValue.toString(), true);
			} else {
				exchangeMainOrg(this.getView(), mainOrgProName, newValue.toString());
			}
		}
	}

	/**
	 * 提示框回调函数
	 * 
	 * @param e
	 */
	@Override
	public void confirmCallBack(MessageBoxClosedEvent e) {
		// Nothing was written to the model before prompt, so a non-Yes answer only redraws the
		// field to show the old org.
		if (e.getResult() == MessageBoxResult.Yes) {
			IFormView formView = (IFormView) e.getSource();
			IPageCache pageCache = this.getView().getService(IPageCache.class);

			if (StringUtils.equalsIgnoreCase(e.getCallBackId(), EXCHANGE_LAYOUT)) {
				// The layout path reopens the form for the new org with isConfirm true and does
				// not call clearBill or exchangeMainOrg.
				showExchangeLayout(pageCache.get(NEW_ORG_VALUE), true);
			} else {
				if (StringUtils.equalsIgnoreCase(e.getCallBackId(), EXCHANGE_ORG_CLEAR)) {
					clearBill(formView, pageCache.get(MAIN_ORG_PRO_NAME), pageCache.get(NEW_ORG_VALUE), true);
				} else {
					exchangeMainOrg(formView, pageCache.get(MAIN_ORG_PRO_NAME), pageCache.get(NEW_ORG_VALUE));
				}
				// Runs after both clear and switch, and reads the same cached org id again to
				// apply that org's layout scheme to the current view.
				updateBillLayout(pageCache.get(NEW_ORG_VALUE));

			}
		} else {
			this.getView().updateView(this.getKey());
		}
	}

	/**
	 * 增加对yzjorgid的处理
	 */
	@Override
	public void endSelect(Object params) {
		// Base selection handling runs first; the yzj mapping and change check below come after
		// it.
		super.endSelect(params);

		IDataModel model = this.getView().getModel();

		Object orgId = null;
		String id = null;

		String mainOrgProName = getProperty().getName();

		//判断是否发生变化
		Object oldValue = this.getView().getModel().getValue(mainOrgProName);

		// Only list params carry a yzj org id (at index 0); for any other params orgId stays null.
		if (params instanceof java.util.ArrayList) {
			String yzjOrgId = ((java.util.ArrayList) params).get(0).toString();
			Map<String, Object> orgMap = model.getOrgbyYzjorgId(yzjOrgId);
			orgId = orgMap.get("id");
			if (orgId == null) {
				this.getView().showTipNotification(
						ResManager.loadKDString("当前组织不存在！", "MainOrgEdit_3", BOS_FORM_METADATA, new Object[0]));
				return;
			}
			// The mapped id is written to the model right away, without the confirm box that the
			// other entry points show.
			model.setValue(getFieldKey().toLowerCase(), orgId);
		}

		boolean isChange = isChange(orgId, oldValue);
		if(!isChange) {
			return;
		}
		
		if (orgId != null) {
			id = orgId.toString();
			// When the new org needs a different layout, the form is reopened and neither clear
			// nor switch runs here.
			if (showExchangeLayout(id)) {
				return;
			}
		}

		if (isExchangeOrgClearBill()) {
			clearBill(this.getView(), mainOrgProName, id, true);
		} else {
			exchangeMainOrg(this.getView(), mainOrgProName, id);
		}
	}

	/**
	 * 添加主业务组织变更事件监听，主要用于业务插件、监听器插件业务处理
	 * 
	 * @param listener
	 */
	public void addMainOrgChangeListener(MainOrgChangeListener listener) {
		// Duplicates, judged by equals, are skipped so a listener is not notified twice.
		if (!orgChangeListeners.contains(listener)) {
			orgChangeListeners.add(listener);
		}
	}

	/**
	 * 业务主组织切换提示
	 * 
	 * @param newOrgId
	 */
	private void prompt(String newOrgId) {
		// Both values must be in the page cache before the confirm box opens, because
		// confirmCallBack runs in a later request and reads only the cache.
		IPageCache pageCache = this.getView().getService(IPageCache.class);
		pageCache.put(MAIN_ORG_PRO_NAME, getProperty().getName());
		pageCache.put(NEW_ORG_VALUE, newOrgId);

		// A layout change takes priority over the clear-bill parameter, and each branch registers
		// its own callback id.
		if (isExchangeLayout(newOrgId)) {
			this.getView().showConfirm(
					ResManager.loadKDString("布局切换，将清除单据信息，是否确认切换？", "MainOrgEdit_4", BOS_FORM_METADATA, new Object[0]),
					MessageBoxOptions.OKCancel,
					new ConfirmCallBackListener(EXCHANGE_LAYOUT, ((Control) this)));
		} else if (isExchangeOrgClearBill()) {
			this.getView().showConfirm(
					ResManager.loadKDString("组织切换，将清除单据信息，是否确认切换？", "MainOrgEdit_5", BOS_FORM_METADATA, new Object[0]),
					MessageBoxOptions.OKCancel,
					new ConfirmCallBackListener(EXCHANGE_ORG_CLEAR, ((Control) this)));
		} else {
			this.getView().showConfirm(
					ResManager.loadKDString("组织切换，将检查单据信息，清除新组织无权使用的数据，是否确认切换？", "MainOrgEdit_6", BOS_FORM_METADATA,
							new Object[0]),
					MessageBoxOptions.OKCancel,
					new ConfirmCallBackListener(EXCHANGE_ORG_AUTO_SWITCH, ((Control) this)));
		}
	}

	/**
	 * 判定业务组织切换是否需要切换布局
	 * 
	 * @param newOrgId
	 * @return
	 */
	private boolean isExchangeLayout(String newOrgId) {
		// When layouts follow the bill type, schemes are never switched here.
		if (LayoutControlInfo.isBillTypeLayout()) {
			return false;
		}

		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		if (!(formShowParameter instanceof BillShowParameter)) {
			return false;
		}

		BillLayoutScheme bls = getLayoutScheme(newOrgId, formShowParameter);
		BillLayoutSchemeAssignEntity blsa = bls.getLayoutScheme();
		Long originaScheme = ((BillShowParameter) formShowParameter).getLayoutSchemeId();

		// No switch when both schemes are null or their ids match. For example, current 5 and new
		// 5 gives false, while current null and new 7 gives true.
		if ((originaScheme == null && blsa == null)
				|| (originaScheme != null && blsa != null && originaScheme.equals(blsa.getId()))) {
			return false;
		}

		return true;
	}

	/**
	 * @param newOrgId 新业务组织
	 * @return 布局是否变更
	 */
	private boolean showExchangeLayout(String newOrgId) {
		return showExchangeLayout(newOrgId, false);
	}

	/**
	 * 业务组织变更显示布局处理
	 * 
	 * @param newOrgId
	 * @return 布局是否变更
	 */
	private boolean showExchangeLayout(String newOrgId, boolean isConfirm) {
		// Uses the same guards as isExchangeLayout, so both methods agree on when scheme layouts
		// apply.
		if (LayoutControlInfo.isBillTypeLayout()) {
			return false;
		}

		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		if (!(formShowParameter instanceof BillShowParameter)) {
			return false;
		}

		BillLayoutScheme bls = getLayoutScheme(newOrgId, formShowParameter);

		String billTypeKey = ((BillEntityType) this.getModel().getDataEntityType()).getBillType();

		// The bill type control counts as hidden when the entity has no bill type key or the view
		// lacks that control; the flag is passed into the converted show parameter.
		boolean hidden = false;
		if (StringUtils.isBlank(billTypeKey) || this.getView().getControl(billTypeKey) == null) {
			hidden = true;
		}

		// 取得主业务组织，动态构造单据布局的FormShowParameter
		BillShowParameter billShowParameter = bls.convertLayoutShowParameter((BillShowParameter) formShowParameter,
				hidden);

		// Null means no layout change, and callers then go on with a normal clear or switch.
		if (billShowParameter != null) {
			// The key is cleared only after a confirm on a copied bill, so the reopened form
			// starts new instead of loading the source bill.
			if (isConfirm && isCopyBill(billShowParameter)) {
				// 对复制引入清空数据
				billShowParameter.setPkId(null);
			}

			// 显示确定后的布局
			this.getView().showForm(billShowParameter);

			return true;
		}

		return false;
	}

	/**
	 * 界面更新后更新布局
	 * 
	 * @param newOrgId
	 */
	private void updateBillLayout(String newOrgId) {
		if (LayoutControlInfo.isBillTypeLayout()) {
			return;
		}

		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		if (!(formShowParameter instanceof BillShowParameter)) {
			return;
		}

		BillLayoutScheme bls = getLayoutScheme(newOrgId, formShowParameter);
		BillLayoutSchemeAssignEntity blsa = bls.getLayoutScheme();

		// The layout is applied only when a scheme assignment was found for the org and bill type.
		if ((blsa != null)) {
			bls.updateBillLayout(this.getView());
		}
	}

	/**
	 * 取得布局方案
	 * 
	 * @param newOrgId
	 * @param formShowParameter
	 * @return
	 */
	private BillLayoutScheme getLayoutScheme(String newOrgId, FormShowParameter formShowParameter) {
		BillLayoutParameter blp = new BillLayoutParameter();

		// 取组织参数
		long orgId = StringUtils.isBlank(newOrgId) ? 0 : Long.parseLong(newOrgId);
		blp.setOrgId(orgId);

		// 取参数中的单据类型
		String billType = ((BillShowParameter) formShowParameter).getBillTypeId();
		// Reads the bill type only from the show parameter; unlike getLayoutBillTypeId, it never
		// falls back to the model value.
		long billTypeId = getSafeBillTypeId(billType);

		blp.setBillTypeId(billTypeId);

		return new BillLayoutScheme((IBillModel) this.getModel(), (BillShowParameter) formShowParameter, blp);
	}

	/**
	 * 取得安全的单据类型ID
	 * 
	 * @param billType
	 * @return
	 */
	private long getSafeBillTypeId(String billType) {
		// A blank or unparsable value gives 0; for example "123" gives 123 and "abc" gives 0.
		if (StringUtils.isBlank(billType)) {
			return 0;
		}

		long billTypeId = 0;
		try {
			billTypeId = Long.parseLong(billType);
		} catch (Exception e) {
			billTypeId = 0;
		}

		return billTypeId;
	}

	/**
	 * 取得布局单据类型ID
	 * 
	 * @param formShowParameter
	 * @return
	 */
	private long getLayoutBillTypeId(FormShowParameter formShowParameter) {

		// The show parameter's bill type wins. Otherwise the model's bill type field is read, and
		// its key is cast to Long. The result stays 0 when neither source gives a value.
		long billTypeId = 0;

		// 优先取参数中的单据类型
		String billType = ((BillShowParameter) formShowParameter).getBillTypeId();
		if (StringUtils.isNotBlank(billType)) {
			billTypeId = getSafeBillTypeId(billType);
		}
		// 否则取界面值
		else {
			BillEntityType dt = (BillEntityType) this.getModel().getDataEntityType();
			String billTypeKey = dt.getBillType();
			if (StringUtils.isNotBlank(billTypeKey)) {
				DynamicObject billTypeObj = (DynamicObject) this.getModel().getValue(billTypeKey);
				if (billTypeObj != null && billTypeObj.getPkValue() != null) {
					billTypeId = (Long) billTypeObj.getPkValue();
				}
			}
		}

		return billTypeId;
	}

	/**
	 * 清除单据
	 * 
	 * @param formView
	 * @param mainOrgProName
	 * @param newOrgValue
	 */
	private void clearBill(IFormView formView, String mainOrgProName, String newOrgValue) {
		// Non-confirmed callers pass isConfirm false, so a copied bill keeps its key if the form
		// is reopened.
		clearBill(formView, mainOrgProName, newOrgValue, false);
	}

	/**
	 * 切换组织创建一张新单据，清除旧的数据
	 * 
	 * @param formView
	 */
	private void clearBill(IFormView formView, String mainOrgProName, String newOrgValue, boolean isConfirm) {
		IDataModel model = formView.getService(IDataModel.class);
		FormShowParameter formShowParameter = formView.getFormShowParameter();

		// Nothing is cleared when the model context holds IGNORE_RELOADDATAMODEL as TRUE, or when
		// the form is not a bill.
		if (!Boolean.TRUE.equals(model.getContextVariable("IGNORE_RELOADDATAMODEL"))
				&& formShowParameter instanceof BillShowParameter) {

			// 清空缓存标识
			((BillShowParameter) formShowParameter).setCachePageId(null);
			if (LayoutControlInfo.isBillTypeLayout()) {
				billTypeClearBill(formView, mainOrgProName, newOrgValue, model, formShowParameter, isConfirm);
			} else {
				billLayoutClearBill(formView, mainOrgProName, newOrgValue, model, formShowParameter);
			}
		}
	}

	/**
	 * 业务组织切换清理单据数据（布局生效时）
	 * 
	 * @param formView
	 * @param mainOrgProName
	 * @param newOrgValue
	 * @param model
	 * @param formShowParameter
	 */
	private void billLayoutClearBill(IFormView formView, String mainOrgProName, String newOrgValue, IDataModel model,
			FormShowParameter formShowParameter) {
		// 标识正在变更主业务组织
		model.putContextVariable(IS_CHANGING_MAIN_ORG, "true");
		// These context entries exist only until the removes after endInit, so they are visible to
		// the model while createNewData runs.
		model.putContextVariable(MAIN_ORG_PRO_NAME, mainOrgProName);
		model.putContextVariable(NEW_ORG_VALUE, newOrgValue);

		// 增加单据类型
		long billTypeId = getLayoutBillTypeId(formShowParameter);
		// A bill type of 0 means none was found, and no default is set then.
		if (billTypeId != 0) {
			model.putContextVariable("DEFAULT_BILLTYPE_ID", billTypeId);
		}

		// New data is created between beginInit and endInit, replacing the current bill.
		model.beginInit();
		model.createNewData();
		model.endInit();

		// 清除标识
		model.removeContextVariable(IS_CHANGING_MAIN_ORG);
		model.removeContextVariable(MAIN_ORG_PRO_NAME);
		model.removeContextVariable(NEW_ORG_VALUE);

		// 清除影像暂存数据
		IPageCache cache = this.getView().getService(IPageCache.class);
		// The attachment staging key is per page: the constant joined with the view's page id.
		if (StringUtils.isNotBlank(cache.get(TAMP_ATT_CACHE + this.getView().getPageId()))) {
			cache.remove(TAMP_ATT_CACHE + this.getView().getPageId());
		}

		// 设置单据状态
		IClientViewProxy clientViewProxy = formView.getService(IClientViewProxy.class);
		// After rebuilding, the client is sent the bill status and a reset action, and then the
		// whole view is redrawn.
		clientViewProxy.addAction("setBillStatus", formShowParameter.getStatus().getValue());
		clientViewProxy.addAction("reset", null);

		formView.updateView();
	}

	/**
	 * 业务组织切换清理单据数据（布局不生效时）
	 * 
	 * @param formView
	 * @param mainOrgProName
	 * @param newOrgValue
	 * @param model
	 * @param formShowParameter
	 */
	private void billTypeClearBill(IFormView formView, String mainOrgProName, String newOrgValue, IDataModel model,
			FormShowParameter formShowParameter, boolean isConfirm) {
		BillShowParameter billShowParameter = (BillShowParameter) formShowParameter;

		// The target defaults to the current form id and is replaced only when the default bill
		// type maps to a different form.
		String layoutFormId = billShowParameter.getFormId();

		BillEntityType type = (BillEntityType) model.getDataEntityType();
		String billType = type.getBillType();
		boolean isDifferent = false;

		// 主业务组织切换时获取切换后的布局
		if (billType != null) {
			BillTypeProp billTypeProp = (BillTypeProp) type.getProperty(billType);
			// The default bill type is queried by entity name; when it is null, the bill is
			// rebuilt in place.
			Long billTypeId = billTypeProp.queryDefaultBillType(type.getName());

			if (billTypeId != null) {
				boolean isMob = getView() instanceof IMobileView;
				Map<String, String> resultMap = ORMUtil.getFormIdByBillTypeId(billTypeId, isMob);
				if (resultMap != null) {
					layoutFormId = resultMap.get("formId");
					// Only a non-blank form id that differs from the current one counts. On
					// mobile, the mapped form must also be flagged as a mobile form.
					if (StringUtils.isNotBlank(layoutFormId) && !layoutFormId.equals(billShowParameter.getFormId())) {
						if (isMob) {
							// 移动端仅在目标为移动表单时跳转
							if (Boolean.parseBoolean(resultMap.get("isMobFormId"))) {
								isDifferent = true;
							}
						} else {
							isDifferent = true;
						}
					}
				}
			}
		}

		// 布局样式一致继续使用原来处理
		if (!isDifferent) {
			// 标识正在变更主业务组织
			model.putContextVariable(IS_CHANGING_MAIN_ORG, "true");
			// Same rebuild as billLayoutClearBill, but without the DEFAULT_BILLTYPE_ID context
			// entry.
			model.putContextVariable(MAIN_ORG_PRO_NAME, mainOrgProName);
			model.putContextVariable(NEW_ORG_VALUE, newOrgValue);

			model.beginInit();
			model.createNewData();
			model.endInit();
			// 清除标识
			model.removeContextVariable(IS_CHANGING_MAIN_ORG);
			model.removeContextVariable(MAIN_ORG_PRO_NAME);
			model.removeContextVariable(NEW_ORG_VALUE);
			// 清除影像暂存数据
			IPageCache cache = this.getView().getService(IPageCache.class);
			if (StringUtils.isNotBlank(cache.get(TAMP_ATT_CACHE + this.getView().getPageId()))) {
				cache.remove(TAMP_ATT_CACHE + this.getView().getPageId());
			}
			// 设置单据状态
			IClientViewProxy clientViewProxy = formView.getService(IClientViewProxy.class);
			clientViewProxy.addAction("setBillStatus", billShowParameter.getStatus().getValue());
			clientViewProxy.addAction("reset", null);
			formView.updateView();
		} else {// 否则，跳转至新的页面
			// The key is cleared only when the change was confirmed and the bill is a copy, so the
			// new form does not load the source bill.
			if (isConfirm && isCopyBill(billShowParameter)) {
				// 对复制引入清空数据
				billShowParameter.setPkId(null);
			}

			// Reopens in the current form under the mapped form id, passing the target org as the
			// mainOrgId custom param.
			billShowParameter.setFormId(layoutFormId);
			billShowParameter.setCustomParam("mainOrgId", newOrgValue);
			billShowParameter.getOpenStyle().setShowType(ShowType.InCurrentForm);
			getView().showForm(billShowParameter);
		}
	}

	/**
	 * 是否复制
	 * 
	 * @param billShowParameter
	 * @return
	 */
	private boolean isCopyBill(BillShowParameter billShowParameter) {
		// True exactly when the custom params hold an iscopy key; the value of that key is never
		// read.
		if (!billShowParameter.getCustomParams().containsKey("iscopy")) {
			return false;
		}

		return billShowParameter.getCustomParams().containsKey("iscopy");
	}

	/**
	 * 组织切换处理
	 * 
	 * @param formView
	 * @param mainOrgProName
	 * @param newOrgValue
	 */
	private void exchangeMainOrg(IFormView formView, String mainOrgProName, String newOrgValue) {
		// One args object is shared by all before-listeners, and all of them run even after one
		// cancels.
		BeforeChangeMainOrgEventArgs beforeEventArgs = new BeforeChangeMainOrgEventArgs();

		for (MainOrgChangeListener listener : orgChangeListeners) {
			try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, listener.getClass().getName() + ".beforeChangeMainOrg")) {
				listener.beforeChangeMainOrg(beforeEventArgs);
			}
		}

		// On cancel, the listener's message is shown if it set one, otherwise a default message,
		// and the field is redrawn; the org stays unchanged.
		if (beforeEventArgs.isCancel()) {
			String msg = ResManager.loadKDString("业务插件取消了组织切换", "MainOrgEdit_7", BOS_FORM_METADATA, new Object[0]);
			if (StringUtils.isNotBlank(beforeEventArgs.getMessage())) {
				msg = beforeEventArgs.getMessage();
			}
			this.getView().showErrorNotification(msg);
			this.getView().updateView(this.getFieldKey());
			return;
		}

		MainOrgExchanger mainOrgExchanger = new MainOrgExchanger(this.getModel(), getMainOrgProp());
		// newOrgValue must be a numeric string, or parseLong throws before any change is made.
		mainOrgExchanger.exchangeMainOrg(Long.parseLong(newOrgValue));

		// After-listeners run whether or not the exchange succeeded.
		AfterChangeMainOrgEventArgs afterEventArgs = new AfterChangeMainOrgEventArgs();
		for (MainOrgChangeListener listener : orgChangeListeners) {
			try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, listener.getClass().getName() + ".afterChangeMainOrg")) {
				listener.afterChangeMainOrg(afterEventArgs);
			}
		}

		// Only a non-null, unsuccessful result is shown; the full view redraw then runs in every
		// case.
		if ((mainOrgExchanger.getExchangeResult() != null) && !mainOrgExchanger.getExchangeResult().isSuccess()) {
			showExchangeResult(mainOrgExchanger.getExchangeResult());
		}

		this.getView().updateView();
	}

	/**
	 * 按编码从缓存中加载对应的主业务组织
	 * 
	 * @param number 业务主组织编码
	 * @return 动态对象
	 */
	private DynamicObject loadOrgFromCacheByNumber(String number) {
		MainOrgProp mainOrgProperty = getMainOrgProp();

		// The property's core filters are combined with an equality filter on the number field.
		List<QFilter> qFilters = mainOrgProperty.buildCoreFilterByString(this.getModel());
		qFilters.add(new QFilter(mainOrgProperty.getNumbProp().getName(), "=", number));

		List<Object> idList = new ArrayList<Object>(1);
		// Try-with-resources closes the DataSet after the ids have been collected.
		try (DataSet ds = ORM.create().queryDataSet("MainOrgEdit.loadOrgByNumber",
				mainOrgProperty.getBaseEntityId(), "id", qFilters.toArray(new QFilter[0]), null, -1,
				WithEntityEntryDistinctable.get())) {

			// 从查询结果集中取得基础资料id
			ds.forEach(row -> idList.add(row.get(0)));
		}

		// No matching id means the number is unknown, and the caller shows a tip.
		if (idList.isEmpty()) {
			return null;
		}

		// 如果存在多条时，取集合中第一条。
		Map<Object, DynamicObject> orgs = BusinessDataReader.loadFromCache(idList.toArray(),
				mainOrgProperty.getDynamicComplexPropertyType());

		if (orgs.isEmpty()) {
			return null;
		}

		// When several ids match, the first map entry is returned, so which org wins depends on
		// the map's iteration order.
		return orgs.entrySet().iterator().next().getValue();
	}

	/**
	 * 判断是否需要清空单据，还是尝试自动切换。
	 * 
	 * @return true：清空单据 false：尝试自动切换
	 */
	private boolean isExchangeOrgClearBill() {
		// The parameter is read by entity name; a missing parameter or a missing
		// exchangemainorg_clearbill property means clear.
		DynamicObject billParamObj = ParameterReader.getBillParameter(this.getModel().getDataEntityType().getName());
		if (billParamObj != null
				&& billParamObj.getDataEntityType().getProperties().containsKey("exchangemainorg_clearbill")) {
			return billParamObj.getBoolean("exchangemainorg_clearbill");
		} else {
			// 默认清空单据
			return true;
		}
	}

	/**
	 * 判断新旧值是否相同
	 * 
	 * @param newValue 新值
	 * @param oldValue 旧值
	 * @return true：值不同 false：值相同
	 */
	private boolean isChange(Object newValue, Object oldValue) {

		boolean changed = false;
		// Both null gives false; an old null with a new value gives true. Otherwise the old org is
		// unwrapped to its key and compared. For example, key 100L against 100L gives false, and
		// any old value against a null new value gives true.
		if (newValue == null && oldValue == null) {
			// 同为空
			return false;

		} else if (oldValue == null) {
			// 新值不为空,旧值为空
			changed = true;

		} else {
			// 旧值不为空
			if (oldValue instanceof DynamicObject) {
				oldValue = ((DynamicObject) oldValue).getPkValue();
			}
			changed = !oldValue.equals(newValue);
		}

		return changed;
	}

	/**
	 * 显示交换结果
	 * 
	 * @param exchangeResult
	 */
	private void showExchangeResult(OperationResult exchangeResult) {

		List<IOperateInfo> errorInfos = exchangeResult.getAllErrorOrValidateInfo();

		// An empty list means there is nothing to show.
		if (errorInfos.isEmpty()) {
			return;
		}

		// Two or more messages open the modal result form; a single message is shown inline.
		if (errorInfos.size() > 1) {
			showExchangeResultMulti(exchangeResult);
		} else {
			// The cast assumes the single entry is an OperateErrorInfo.
			OperateErrorInfo errorInfo = (OperateErrorInfo) errorInfos.get(0);

			String msg = errorInfo.getMessage() == null ? "" : errorInfo.getMessage();

			// A message over 40 characters in a modal-opened form goes to a message box; shorter
			// messages, or non-modal forms, use notifications.
			if (msg.length() > 40 && this.getView().getFormShowParameter().getOpenStyle().getShowType() == ShowType.Modal) {
				this.getView().showMessage(ResManager.loadKDString("组织切换出错", "MainOrgEdit_8", BOS_FORM_METADATA,
						new Object[0]), errorInfo.getMessage(), MessageTypes.Default);
			} else {
				// Warnings and errors both show as a 5000 ms tip; any other level uses the error
				// notification.
				if (errorInfo.getLevel() == ErrorLevel.Warning || errorInfo.getLevel() == ErrorLevel.Error) {
					// 警告和错误级别以提示样式显示
					this.getView().showTipNotification(errorInfo.getMessage(), 5000);
				} else {
					this.getView().showErrorNotification(errorInfo.getMessage());
				}
			}
		}
	}

	/**
	 * 多条切换结果处理，最多列出前5条
	 * 
	 * @param exchangeResult
	 */
	private void showExchangeResultMulti(OperationResult exchangeResult) {

		List<IOperateInfo> errorInfos = exchangeResult.getAllErrorOrValidateInfo();

		// A modal bos_operationresult form gets the serialized result through the page cache key
		// "operationresult" and the summary through custom params.
		FormShowParameter parameters = new FormShowParameter();
		parameters.getOpenStyle().setShowType(ShowType.Modal);
		parameters.setFormId("bos_operationresult");
		parameters.setShowTitle(false);

		IPageCache pageCache = this.getView().getService(IPageCache.class);

		DataEntitySerializerOption option = new DataEntitySerializerOption();
		option.setIncludeComplexProperty(true);
		String serialResult = DataEntitySerializer.serializerToString(exchangeResult, option);

		pageCache.put("operationresult", serialResult);

		String title = ResManager.loadKDString("组织切换出错", "MainOrgEdit_8", BOS_FORM_METADATA, new Object[0]);
		parameters.setCustomParam("title", title);

		List<String> list = new ArrayList<String>();
		int len = errorInfos.size();
		// Lists at most five messages. For example, 7 errors give 5 messages with hasMore true,
		// while exactly 5 give hasMore false.
		for (int i = 0; i < 5 && i < len; i++) {
			list.add(errorInfos.get(i).getMessage());
		}
		parameters.setCustomParam("hasMore", errorInfos.size() > 5);
		parameters.setCustomParam("errorMsg", list);
		getView().showForm(parameters);
	}

}
