/*
 * Organization picker field that extends the base-data F7 edit and picks the organization form and
 * parameters to open. On desktop views the click is handled by the parent. On mobile views the
 * flow is: read the view_style bill parameter, build either a mobile list parameter or the
 * floating bos_mobileorglist form parameter, let beforeF7Select listeners cancel, adjust the bill
 * form, then open it with a close callback keyed to this control. getCustomParam gathers what
 * every popup receives: the organization function, the lock flag, the admin and leaf flags, the
 * org relation and the currently selected pk ids. closedCallBack stores the tree type left in the
 * page cache before the parent applies the selection.
 */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.FilterUtil;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.org.OrgRelationItem;
import kd.bos.form.BindingContext;
import kd.bos.form.CloseCallBack;
import kd.bos.form.CoreShowFormHelper;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IMobileView;
import kd.bos.form.IPageCache;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.param.ParameterReader;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class OrgEdit extends BasedataEdit {
    /**
     * When not blank, getCustomParam writes this value over the orgFuncId custom parameter and
     * sets islockfunc to true.
     */
    String                  orgFunc                = null;   // 组织职能类型
    /**
     * Filled in closedCallBack from the page cache entry "orgF7SelViewTreeType".
     */
    String                  orgRtnSelFunc          = null;   // 组织F7弹出界面树切换类型
    boolean                 isOrgBaseAdmin         = false;  // 是否为基础资料的管理组织F7弹窗
    boolean                 isOnlyDisplayOrgLeaves = false;  // 是否仅显示组织叶子节点
    /**
     * When this equals "15", getCustomParam reports islockfunc false. The orgFuncId entry it may
     * already have written stays in the map.
     */
    String                  viewTypeCache          = null;   // 组织切换缓存

    /**
     * Custom-parameter key under which getCustomParam passes the current pk ids to the popup.
     */
    private static final String KEY_LIST_SELECTED = "selected";
    private static final String ORGFUNCID = "orgFuncId";
    private static final String SPAN_TYPE_PLUGIN = "plugin";
    private static final String BOS_FORM_METADATA = "bos-form-metadata";

    private static final String VIEW_STYLE = "view_style" ;
    private static final String VIEW_STYLE_BILL = "bill" ;
    private static final String VIEW_STYLE_LIST = "list" ;
    private static final String VIEW_STYLE_TREE = "tree" ;
    private static final Log log = LogFactory.getLog(OrgEdit.class);

    @Override
    @KSMethod
    public void click() {
        if (!(this.getView() instanceof IMobileView)) {
            super.click();
        } else {
            BasedataProp prop = (BasedataProp)this.getProperty();
            if (prop == null) {
                return;
            }
            // Resolved once, because both the parameter builder and convertBillForm branch on it.
            String viewStyleParameter = this.getViewStyleParameter();
            FormShowParameter para = this.createShowMobilePara(viewStyleParameter);
            CloseCallBack closeCallBack = new CloseCallBack();
            closeCallBack.setControlKey(this.getKey());
            para.setCloseCallBack(closeCallBack);
            if (!this.beforeF7SelectMobileView(para)) {
                // Runs after the listeners, so an orgFuncId custom parameter that a listener set
                // takes priority over the property's organization function.
                this.convertBillForm(para, viewStyleParameter);
                this.view.showForm(para);
            }
        }
    }

    /**
     * Defaults to "bill". It reads the bill parameter of bos_adminorg when the property's
     * organization function is "01", and of bos_org otherwise. The stored value is used only when
     * that parameter entity declares a view_style property. A null stored value matches neither
     * "list" nor "tree", so createShowMobilePara falls through to the organization-list form.
     */
    private String getViewStyleParameter() {
        String viewStyle = VIEW_STYLE_BILL ;
        OrgProp orgProp = (OrgProp)this.prop;
        String orgFunc = orgProp.getOrgFunc();
        DynamicObject billParamObj = ParameterReader.getBillParameter(Objects.equals(orgFunc , "01") ? "bos_adminorg" : "bos_org" );
        if (billParamObj != null && billParamObj.getDataEntityType().getProperties().containsKey(VIEW_STYLE)){
            viewStyle = billParamObj.getString(VIEW_STYLE) ;
        }
        return viewStyle ;
    }

    /**
     * Returns true only when a listener cancelled. The event carries the current row of the
     * property's parent and the field's current value. Every listener runs even after an earlier
     * one cancels, because isCancel is checked only after the loop.
     */
    private boolean beforeF7SelectMobileView(FormShowParameter para) {
        if (this.beforeF7SelectListeners == null) {
            return false;
        } else {
            int row = this.getView().getModel().getEntryCurrentRowIndex(this.getProperty().getParent().getName());
            BeforeF7SelectEvent evt = new BeforeF7SelectEvent(this, row, this.getDataModel().getValue(this.key));
            evt.setFormShowParameter(para);

            for (BeforeF7SelectListener listener : this.beforeF7SelectListeners) {
                // The trace span is named after the listener class plus ".beforeF7Select".
                // Try-with-resources closes it even when the listener throws.
                try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, listener.getClass().getName() + ".beforeF7Select")) {
                    listener.beforeF7Select(evt);
                }
            }

            return evt.isCancel();
        }
    }

    /**
     * Acts only on a MobileListShowParameter opened in "list" style. Example: with no orgFuncId
     * custom parameter and a property function of "01", the bill form becomes bos_adminorg. A
     * blank function does the same. Any other non-blank value keeps the form id set by
     * createMobileListShowParameter.
     */
    private void convertBillForm(FormShowParameter para, String viewStyleParameter) {

        if (!(para instanceof MobileListShowParameter)) {
            return;
        }
        if (!VIEW_STYLE_LIST.equals(viewStyleParameter)) {
            return;
        }
        // 列表F7转单据创建
        String orgFuncId = (String) para.getCustomParam(ORGFUNCID);
        if (StringUtils.isBlank(orgFuncId)) {
            OrgProp orgProp = (OrgProp) this.prop;
            orgFuncId = orgProp.getOrgFunc();
        }
        if (StringUtils.isBlank(orgFuncId) || "01".equals(orgFuncId)) {
            ((MobileListShowParameter) para).setBillFormId("bos_adminorg");
        }
    }


    @Override
    protected List<QFilter> getOtherFilters() {
        // Adds a data-permission filter for the base entity to the parent's filters, passing
        // isShowUsed.
        List<QFilter> otherFilters = super.getOtherFilters();
        otherFilters.addAll(FilterUtil.buildDataPermissionFilter(getBaseEntityId(), isShowUsed(), true));
        return otherFilters;
    }

    /**
     * The "list" style returns early with a list parameter. Every other style opens
     * bos_mobileorglist as a floating single-select lookup.
     */
    private FormShowParameter createShowMobilePara(String viewStyleParameter) {
        FormShowParameter para;
        OrgProp orgProp = (OrgProp)this.getProperty();
        int f7Style = orgProp.getF7Style();


        if (VIEW_STYLE_LIST.equals(viewStyleParameter)){
            return this.createMobileListShowParameter(orgProp, viewStyleParameter) ;
        }

        if (VIEW_STYLE_TREE.equals(viewStyleParameter)){
            // The "tree" style overrides the property's F7 style with 1.
            f7Style = 1;
        }
            MobileFormShowParameter formShowParameter = new MobileFormShowParameter();
            para = formShowParameter ;
            formShowParameter.setFormId("bos_mobileorglist");
            formShowParameter.getOpenStyle().setShowType(ShowType.Floating);
            formShowParameter.setCustomParam("islookup", true);
            formShowParameter.setCustomParam("isMulti", false);
            formShowParameter.setCustomParam("_F7Style_", f7Style);
            boolean mustInput = orgProp.isMustInput();
            formShowParameter.setCustomParam("mustInput", mustInput);
            List<QFilter> otherFilters = this.getOtherFilters();
            if (!otherFilters.isEmpty()) {
                // Duplicates, as judged by QFilter equality, are dropped, and the rest are chained
                // with and. For example, [a, b, a] becomes a.and(b) or b.and(a), depending on set
                // iteration order. The combined filter travels serialized under "_otherFilters_".
                Set<QFilter> otherFilterSet = new HashSet<>(otherFilters);
                QFilter otherFilter = null;
                for (QFilter otFilter : otherFilterSet) {
                    if (otherFilter == null) {
                        otherFilter = otFilter;
                        continue;
                    }
                    otherFilter = otherFilter.and(otFilter);
                }
                if (otherFilter != null) {
                    formShowParameter.setCustomParam("_otherFilters_", otherFilter.toSerializedString());
                }
            }
            // Copied last, so entries from getCustomParam replace any same-named keys set above.
            formShowParameter.getCustomParams().putAll(this.getCustomParam());
        return para;
    }

    /**
     * Returns bos_adminorg only when the style is "bill", the F7 style is 2 and the organization
     * function is blank or "01". Otherwise it returns bos_org. With the "list" style that
     * createShowMobilePara passes, the result is bos_org.
     */
    private String getFormId(String viewStyleParameter){
        String formId = "bos_org";
        OrgProp orgProp = (OrgProp)this.getProperty();
        int f7Style = orgProp.getF7Style();
        String orgFuncId = orgProp.getOrgFunc();
        if (VIEW_STYLE_BILL.equals(viewStyleParameter) && 2 == f7Style ) {
            if (StringUtils.isBlank(orgFuncId) || "01".equals(orgProp.getOrgFunc())) {
                formId = "bos_adminorg";
            }
        }
        return formId ;
    }

    /**
     * Builds a floating lookup list that preselects the current pk ids and copies the must-input
     * flag. The caption and an optional replacement list form id come from the mobile list form
     * config, when one exists.
     */
    private FormShowParameter createMobileListShowParameter(OrgProp orgProp, String viewStyleParameter) {
        MobileListShowParameter para = new MobileListShowParameter();
        String formId = this.getFormId(viewStyleParameter) ;
        para.setLookUp(true);
        para.setBillFormId(formId);
        para.getOpenStyle().setShowType(ShowType.Floating);
        para.setSelectedRows(this.getPkIds());
        para.setMustInput(orgProp.isMustInput());

        FormConfig formConfig = FormMetadataCache.getMobListFormConfig(formId);
        if (null != formConfig) {
            para.setCaption(formConfig.getCaption().toString());
            String f7ListFormId = formConfig.getF7ListFormId();
            if (StringUtils.isNotBlank(f7ListFormId)) {
                para.setFormId(f7ListFormId);
            }
        }

        // 设置过滤条件
        ListFilterParameter listFilterParameter = para.getListFilterParameter();
        // Filters are appended to an existing filter parameter, or else set on a new one.
        if (null != listFilterParameter) {
            listFilterParameter.getQFilters().addAll(this.getOtherFilters());
        } else {
            ListFilterParameter filterParameter = new ListFilterParameter();
            filterParameter.setQFilters(this.getOtherFilters());
            para.setListFilterParameter(filterParameter);
        }
        return para;
    }

    @SimplePropertyAttribute
    public String getOrgFunc() {
        return orgFunc;
    }

    public void setOrgFunc(String orgFunc) {
        this.orgFunc = orgFunc;
    }

    @SimplePropertyAttribute
    public String getOrgRtnSelFunc() {
        return orgRtnSelFunc;
    }

    public void setOrgRtnSelFunc(String orgRtnSelFunc) {
        this.orgRtnSelFunc = orgRtnSelFunc;
    }

    @SimplePropertyAttribute
    public boolean getIsOrgBaseAdmin() {
        return isOrgBaseAdmin;
    }

    public void setIsOrgBaseAdmin(boolean isOrgBaseAdmin) {
        this.isOrgBaseAdmin = isOrgBaseAdmin;
    }

    @SimplePropertyAttribute
    public boolean getIsOnlyDisplayOrgLeaves() {
        return isOnlyDisplayOrgLeaves;
    }

    public void setIsOnlyDisplayOrgLeaves(boolean isOnlyDisplayOrgLeaves) {
        this.isOnlyDisplayOrgLeaves = isOnlyDisplayOrgLeaves;
    }

    public String getViewTypeCache() {
        return viewTypeCache;
    }

    public void setViewTypeCache(String viewTypeCache) {
        this.viewTypeCache = viewTypeCache;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        // 记录F7弹窗中选择的组织树类型
        IPageCache pageCache = this.getView().getService(IPageCache.class);
        String treeType = pageCache.get("orgF7SelViewTreeType");
        this.setOrgRtnSelFunc(treeType);
        super.closedCallBack(e);
    }

    @Override
    protected ListShowParameter createShowListForm(BasedataProp prop) {
        OrgProp orgProp = (OrgProp)prop;
        ListShowParameter para =
                CoreShowFormHelper.createShowListForm(prop.getBaseEntityId(), isEntryProperty(getProperty()), orgProp.getF7Style());

        if (FlexEntityMetaUtils.isOutLog()) {
            String orgFunc = orgProp.getOrgFunc();
            String cus = SerializationUtils.toJsonString(para.getCustomParams());
            log.info(String.format("OrgEdit - createShowListForm createShowForm: prop.OrgFunc:%s, para.custemParam:%s", orgFunc, cus));
        }

        Map<String, Object> customParamMap = para.getCustomParams();
        Map<String, Object> otherCustomParam = getCustomParam();
        // If the helper supplied no map, the control's map is used as is. Otherwise the control's
        // values override the helper's same-named keys.
        if (customParamMap == null) customParamMap = otherCustomParam;
        else customParamMap.putAll(otherCustomParam);
        para.setCustomParams(customParamMap);

        if (FlexEntityMetaUtils.isOutLog()) {
            String orgFunc = orgProp.getOrgFunc();
            String cus = SerializationUtils.toJsonString(para.getCustomParams());
            log.info(String.format("OrgEdit - createShowListForm getCustomParam: prop.OrgFunc:%s, para.custemParam:%s", orgFunc, cus));
        }
        return para;
    }

    @Override
    protected BaseShowParameter createShowForm(IBasedataField field) {
        // The form id switches to bos_adminorg only for an OrgProp whose own organization function
        // is "01". The control's orgFunc field is not consulted here. Other fields get the
        // parent's parameter unchanged.
        BaseShowParameter showParameter = super.createShowForm(field);
        if (field == null || !(field instanceof OrgProp)) return showParameter;
        OrgProp orgProp = (OrgProp)field;
        if("01".equals(orgProp.getOrgFunc())){
            showParameter.setFormId("bos_adminorg");
        }
        return showParameter;
    }

    /**
     * Writes into the map returned by getShowFormCustomParams. Example: orgFunc "01" with
     * viewTypeCache null gives orgFuncId "01" and islockfunc true. The same with viewTypeCache
     * "15" gives islockfunc false. A blank orgFunc and no orgFuncId entry give islockfunc false.
     */
    private Map<String, Object> getCustomParam() {
        Map<String, Object> customParamMap = ((OrgProp)this.getProperty()).getShowFormCustomParams();

        // 组织职能：优先取控件上设置的职能，否则取自定义参数中的职能
        Object orgFuncID = customParamMap.get(ORGFUNCID);
        if (StringUtils.isNotBlank(orgFunc)) {
            orgFuncID = orgFunc;
            customParamMap.put(ORGFUNCID, orgFuncID);
        }
        if ("15".equals(this.viewTypeCache)) {
            orgFuncID = null;
        }
        if (StringUtils.isBlank(orgFuncID)) {
            customParamMap.put("islockfunc", false);
        } else {
            customParamMap.put("islockfunc", true);
        }

        customParamMap.put("isOrgBaseAdmin", this.isOrgBaseAdmin);
        customParamMap.put("isOnlyDisplayOrgLeaves", this.isOnlyDisplayOrgLeaves);

        // Added only when getOrgRelation resolves a value, so no orgRelation key is written
        // otherwise.
        Map<String, Object> relationMap = this.getOrgRelation();
        if (relationMap != null) {
            customParamMap.put("orgRelation", relationMap);
        }

        customParamMap.put(KEY_LIST_SELECTED, this.getPkIds());

        return customParamMap;
    }

    /**
     * Uses only the first relation item. Its "orgnumber" entry names a model field, and the
     * primary key of that field's organization object is added as "orgpkid". Returns null when
     * there are no relations or the field is empty.
     */
    private Map<String, Object> getOrgRelation() {
        OrgProp orgProp = (OrgProp)this.getProperty();
        List<OrgRelationItem> ralationList = orgProp.getOrgRelation();
        if (ralationList == null || ralationList.isEmpty()) {
            return null;
        }

        // 取第一条关系
        Map<String, Object> mapRet = ralationList.get(0).toValidMap();
        String orgnumber = (String)mapRet.get("orgnumber");
        DynamicObject dynamicObj = (DynamicObject)this.getView().getModel().getValue(orgnumber);
        if (dynamicObj == null) {
            return null;
        }

        mapRet.put("orgpkid", dynamicObj.getPkValue());

        return mapRet;
    }

    @Override
    public void bindData(BindingContext bctx) {
        super.bindData(bctx);
    }

    /**
     * Handles only an ArrayList result, and takes its first element as a yzj organization id. That
     * id is mapped to an organization through the model. When the mapping has no "id", a tip is
     * shown and the field keeps its value. Otherwise the id is set on the lower-cased field key.
     */
    public void endSelect(Object objId) {
        if (objId instanceof ArrayList) {
            String yzjOrgId = ((ArrayList)objId).get(0).toString();
            IDataModel model = this.getView().getModel();
            Map<String, Object> orgMap = model.getOrgbyYzjorgId(yzjOrgId);
            Object orgId = orgMap.get("id");
            if (orgId == null) {
                this.getView().showTipNotification(ResManager.loadKDString("当前组织不存在！", "OrgEdit_0", BOS_FORM_METADATA));
                return;
            }
            model.setValue(this.getFieldKey().toLowerCase(), orgId);
        }
    }
}
