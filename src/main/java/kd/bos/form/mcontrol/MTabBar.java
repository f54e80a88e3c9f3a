/*
 * Server side of a mobile tab bar container. A tab click from the client goes through click, which
 * fires beforeClick to registered listeners, runs the bound operation unless cancelled, and then
 * fires click with the selected tab. showForm resolves a form id to its number through the
 * metadata table and opens a mobile list, form, bill or base page inside a target container.
 * activeForm reactivates an existing child page, and activeTab asks the client to switch tabs.
 */
package kd.bos.form.mcontrol;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.MobileBaseShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.gray.AppGroupUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.script.annotations.KSMethod;
import kd.sdk.annotation.SdkInternal;

public class MTabBar extends Container {

	private String operationKey;

	@Override
	@SimplePropertyAttribute
	@KSMethod
	public String getOperationKey() {
		return operationKey;
	}

	@Override
	@KSMethod
	public void setOperationKey(String operationKey) {
		this.operationKey = operationKey;
	}

	protected List<ClickListener> mTabBarClickListeners = new ArrayList<>();
	private static final String SPAN_TYPE_PLUGIN = "plugin"; //链路跟踪的span类型

	public static final String SELECTEDTAB = "selectedTab";//页签值

	@Override
	@KSMethod
	public void addClickListener(ClickListener listener) {
		// Each listener is kept once by equals, in registration order, which is also the order in
		// which listeners are called.
		if (!mTabBarClickListeners.contains(listener)) {
			mTabBarClickListeners.add(listener);
		}
	}

	@KSMethod
	public void click(String args) {
		// Both events share this map, so every listener sees the selected tab under "selectedTab".
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(SELECTEDTAB, args);
		BeforeClickEvent beforeClickEvent = new BeforeClickEvent(this, params);
		this.fireBeforeClick(beforeClickEvent);
		if (!beforeClickEvent.isCancel()) {
			// The operation runs before the click listeners fire, and is skipped when no operation
			// key is set.
			if(StringUtils.isNotBlank(this.operationKey)){
				getView().invokeOperation(this.operationKey);
			}
			ClickEvent clickEvent = new ClickEvent(this, params);
			this.fireClick(clickEvent);
		}
	}

	private void fireBeforeClick(BeforeClickEvent event) {
		for (ClickListener listener : mTabBarClickListeners) {
			//判断插件有没有覆盖API
			if (isNotOverride(listener.getClass(), "beforeClick", event, BeforeClickEvent.class)) {
				try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN,listener.getClass().getName() + ".beforeClick")) {
					listener.beforeClick(event);
				}
			}
		}
	}

	private void fireClick(ClickEvent event) {
		if (mTabBarClickListeners != null) {
			for (ClickListener listener : mTabBarClickListeners) {
				//判断插件有没有覆盖API
				if (isNotOverride(listener.getClass(), "click", event, ClickEvent.class)) {
					try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN,listener.getClass().getName() + ".click")) {
						listener.click(event);
					}
				}
			}
		}
	}

	@SdkInternal
	public void showForm(Map<String, Object> args) {
		if (CollectionUtils.isEmpty(args)) {
			return;
		}
		Object formId = args.get("formId");
		Object modelType = args.get("type");
		// Both formId and type are required; non-mobile types and unmapped mobile types open
		// nothing.
		if (formId == null || modelType == null || kd.bos.orm.util.StringUtils.isEmpty(formId.toString())) {
			return;
		}
		String number = getNumberById(formId.toString());
		if (modelType.toString().startsWith("mobile")) {
			Class<?> clasz = getType().get(modelType.toString());
			if (clasz == null) {
				return;
			}
			FormShowParameter showParameter = (FormShowParameter) TypesContainer.createInstance(clasz);
			OpenStyle openStyle = new OpenStyle();
			openStyle.setShowType(ShowType.InContainer);
			// targetKey must be present in args, because its value is converted to a string
			// without a check.
			openStyle.setTargetKey(args.get("targetKey").toString());
			showParameter.setOpenStyle(openStyle);
			switch (modelType.toString()) {
				case "mobilelist":
					((ListShowParameter) showParameter).setBillFormId(number);
					break;
				case "mobileform":
					showParameter.setFormId(number);
					break;
				case "mobilebill":
				case "mobilebase":
					// Bill and base pages open their mobile variant, so a number "x" becomes
					// "x_mob".
					showParameter.setFormId(number + "_mob");
					break;
			}
			this.getView().showForm(showParameter);
		}
	}

	@SdkInternal
	public void activeForm(Map<String, Object> args) {
		// args must not be null here, unlike in showForm, which returns on empty input.
		Object pageId = args.get("pageId");
		if (pageId != null) {
			IFormView childView = this.getView().getViewNoPlugin(pageId.toString());
			if (childView != null) {
				// The right is granted before the view is activated, and the view is sent to the
				// client only after activation.
				childView.getFormShowParameter().setHasRight(true);//激活的时候设置权限
				childView.activate();
				this.getView().sendFormAction(childView);
			}
		}
	}

	@KSMethod
	public void activeTab(String key) {
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		// Only forwards the key to the client's activeTab control method; no server state changes.
		proxy.invokeControlMethod(this.getKey(), "activeTab", key);
	}

	private String getNumberById(String id) {
		String sql = String.format("select FNumber from %s where FId = ? ", getGrayTableName("T_META_FORMDESIGN"));
		SqlParameter[] params = new SqlParameter[1];
		params[0] = new SqlParameter(":FId", Types.VARCHAR, id);
		ResultSetHandler<String> action = new ResultSetHandler<String>() {
			@Override
			public String handle(ResultSet rs) throws Exception {
				// Only the first row is read; with no row the number is null.
				if (rs.next()) {
					return rs.getString(1);
				}
				return null;
			}
		};
		return DB.query(DBRoute.meta, sql, params, action);
	}

	private String getGrayTableName(String tabName) {
		String appGroup = AppGroupUtils.getCurrentAppGroup();
		// Outside the default group the table name takes the group as a suffix, so group "g1"
		// gives "T_META_FORMDESIGN_g1".
		if (kd.bos.orm.util.StringUtils.isEmpty(appGroup) || "defaultGroup".equals(appGroup)) {
			return tabName;
		} else {
			return String.format("%s_%s", tabName, appGroup);
		}
	}

	private Map<String, Class<?>> getType() {
		Map<String, Class<?>> ptypes = new HashMap<>(16);
		ptypes.put("mobilebase", MobileBaseShowParameter.class);
		ptypes.put("mobilebill", MobileBillShowParameter.class);
		ptypes.put("mobileform", MobileFormShowParameter.class);
		ptypes.put("mobilelist", MobileListShowParameter.class);
		return ptypes;
	}
}
