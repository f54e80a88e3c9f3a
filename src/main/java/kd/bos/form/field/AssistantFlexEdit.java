/*
 * Adapts the assistant-data field to run inside a flex field, where its value lives in the flex
 * control's own data model instead of the form model. The control key is split on "__" after its
 * first two characters. The first part names the owning flex control, which is used to reach that
 * model, its F7 service and its entry grid. Each write goes to the flex model, refreshes its cache
 * and then calls splitSaveDelegate. Opening the F7 sets a per-page flag in a distributed cache,
 * and closing the dialog removes it again.
 */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.BindingContext;
import kd.bos.form.FlexCusDisplayService;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.flex.IFieldFlexEdit;
import kd.bos.form.flex.IFlexEdit;
import kd.bos.list.ListShowParameter;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class AssistantFlexEdit extends AssistantEdit implements IFieldFlexEdit {
    /**
     * Suffix for the per-field entry that click writes into the page's flex-edit cache region.
     */
    private static String Key_Suffix = "_isFlexEdit";
    private static final long DEFAULT_FUNC = 16L;
    private List<Long> orgIds = new ArrayList<>();

    @Override
    public void setView(IFormView view) {
        super.setView(view);
    }

    @Override
    public void bindData(BindingContext bctx) {
        // The binding value is read before prop is checked, because the check depends on the
        // property being set.
        Object v = getBindingValue(bctx);
        if (prop == null) {
            return;
        }
        // 追加自定义显示值
        if (prop instanceof AssistantProp) {
            // For example, a key "abflex__asst" gives "flex__asst" and so keys = ["flex",
            // "asst"]. A key without a second part returns here, before anything is pushed to the
            // client.
            String[] keys = key.substring(2).split("__");
            if (keys.length <= 1) {
                return;
            }
            DynamicObject dataEntity = (DynamicObject) bctx.getDataEntity();
            Object value = getPkId(0);
            // The custom display text is worked out from the second key part, the current pk and
            // the bound entity. It is added to the value array only when it is not empty.
            String cusDisplayValue = FlexCusDisplayService.getCusDisplayValue((AssistantProp) prop, keys[1], value, dataEntity);
            if (StringUtils.isNotEmpty(cusDisplayValue)) {
                FlexCusDisplayService.appendCusDisplayValue((Object[]) v, (AssistantProp) prop, cusDisplayValue);
            }
        }
        if (view instanceof IMobileView) {//手机端改为直接在客户端设值
            String[] keys = key.substring(2).split("__");
            FlexProp flexProp = (FlexProp) getModel().getProperty(keys[0]);
            // On mobile, a flex field that sits in an entry is written straight into the grid cell
            // at the entry's current row, not as a field property.
            if (flexProp.getParent() instanceof EntryType) {
                FlexEdit fe = (FlexEdit) view.getControl(keys[0]);
                String mobilViewEntryControlKey = fe.getEntryControlKey();
                EntryGrid grid = (EntryGrid) view.getControl(mobilViewEntryControlKey);
                int row = getModel().getEntryCurrentRowIndex(flexProp.getParent().getName());
                clientViewProxy.setEntryFieldValue(grid, getFieldKey(), row, v);
                return;
            }
            clientViewProxy.setFieldProperty(getKey(), "v", v);
        } else {
            clientViewProxy.setFieldProperty(getKey(), "v", v);
        }
    }

    @Override
    public void click() {
        String[] keys = key.substring(2).split("__");
        super.click();
        // Puts a flag under "<account>_<page>_isFlexEdit", with the flex field key plus the
        // suffix, so other code can tell this page has an open flex F7. closedCallBack removes the
        // whole entry.
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
                .getDistributeSessionlessCache(null, new DistributeCacheHAPolicy(true, true));
        String accountId = CacheKeyUtil.getAcctId();
        String type = String.format("%s_%s_isFlexEdit", accountId, view.getPageId());
        cache.put(type, keys[0] + Key_Suffix, "1");
    }

    @Override
    public IDataEntityProperty getProperty() {
        // The property is read again from the flex model on every call and stored in prop, so
        // later code in bindData sees the flex model's property.
        prop = this.getFlexModel().getProperty(key);
        return prop;
    }

    public void setProperty(IDataEntityProperty prop) {
        this.prop = prop;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        //The dialog has been closed: remove the flex edit flag.
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache((String) null,
                new DistributeCacheHAPolicy(true, true));
        String accountId = CacheKeyUtil.getAcctId();
        String type = String.format("%s_%s_isFlexEdit", accountId, view.getPageId());
        cache.remove(type);
        // The flag is cleared before this check, so even a dialog that returns nothing clears it.
        if (!(e.getReturnData() instanceof ListSelectedRowCollection)) {
            return;
        }
        ListSelectedRowCollection rows = (ListSelectedRowCollection) e.getReturnData();
        // Goes on when rows were picked or the dialog asked for a clear. Frequent-use items are
        // recorded only on desktop, and only when something was picked.
        if (rows != null && (!rows.isEmpty() || rows.isClearFlag())) {
            if (!(getView() instanceof IMobileView) && !rows.isEmpty()) {
                showFrequent(rows);
            }
            modelSetValue(rows, rows.isClearFlag());
        } else {
            return;
        }
    }

    @Override
    protected void modelSetValue(ListSelectedRowCollection rows, boolean isAllowEmptyRow) {
        IDataModel flexModel = getFlexModel();
        // An empty selection clears the value only when clearing is allowed. Otherwise the model
        // is left as it was.
        if (rows.isEmpty()) {
            if (isAllowEmptyRow) {
                flexModel.setValue(getKey(), null);
                flexModel.updateCache();
                splitSaveDelegate(view, key);
            }
            return;
        }
        // Only the first row's pk is written, because a flex assistant field holds one value.
        Object value = rows.get(0).getPrimaryKeyValue();
        flexModel.setValue(getKey(), value);
        flexModel.updateCache();
        splitSaveDelegate(view, key);
    }

    /**
     * 外部设置值
     *
     * @param number
     */
    @Override
    public void setItemByNumber(String number) {
        setItemByNumber(number, 0);
    }

    /**
     * 外部设置弹性域基础资料控件内容
     *
     * @param number 基础资料编码
     * @param rowKey 分录行key值
     */
    @Override
    public void setItemByNumber(String number, int rowKey) {
        // Returns without a change when no F7 list is configured or a listener cancels the
        // before-F7 event.
        ListShowParameter listShowParameter = createAndSetListShowParameter("setItemByNumber");
        if (listShowParameter == null) {
            return;
        }
        // Passes the F7 list's filters to the lookup, so a typed number resolves only to records
        // the F7 would also show.
        this.getFlexModel().setItemValueByNumber(this.getKey(), number, 0, listShowParameter.getListFilterParameter().getQFilters());
        this.getFlexModel().updateCache();
        splitSaveDelegate(view, key);
    }

    @Override
    public void setItemByIdFromClient(List<Object> args) {
        // The first argument is the pk picked on the client. The value is set in the owning flex
        // control's model, then the cache is refreshed and frequent items are updated before the
        // split save.
        if (args != null && StringUtils.isNotBlank(args.get(0))) {
            Object pk = args.get(0);
            String[] keys = key.substring(2).split("__");
            IFlexEdit be = (IFlexEdit) this.view.getControl(keys[0]);
            IDataModel model = be.getFlexModel();
            model.setItemValueByID(key, pk, 0);
            model.updateCache();
            showFrequent(null);
            splitSaveDelegate(this.view, key);
        }
    }

    @Override
    protected IDataModel getDataModel() {
        return this.getFlexModel();
    }

    @Override
    protected Object getPkId(int rowIndex) {
        String[] keys = key.substring(2).split("__");
        IFlexEdit be = (IFlexEdit) this.view.getControl(keys[0]);
        // The value is read from the flex model under the full key, not from the form model.
        Object obj = be.getFlexModel().getValue(key);
        if (obj == null) {
            return null;
        }
        //弹性域基础资料不支持多选
        return ((DynamicObject) obj).getPkValue();
    }

    @Override
    protected ListShowParameter createAndSetListShowParameter(String sourceMethod) {

        // 基础资料未设计f7界面
        if (FormMetadataCache.getListFormConfig(getBaseEntityId()) == null) {
            // Flex fields need a designed F7 list for the base entity. Without one, the call fails
            // with a business exception rather than opening a list.
            throw new KDBizException(ResManager.loadKDString("当前基础资料未设计F7列表。", "AssistantFlexEdit_0",
                    "bos-form-metadata", new Object[0]));
        }

        ListShowParameter para = super.createAndSetListShowParameter(sourceMethod);

        String[] keys = key.substring(2).split("__");
        FlexEdit be = (FlexEdit) this.view.getControl(keys[0]);
        // Fires the owning flex field's before-F7 event with row -1 and the current value, so
        // listeners can change or cancel the list parameters.
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(this, -1, this.getFlexModel().getValue(key));
        e.setFormShowParameter(para);
        be.getFlexBasedataService().beforeFlexItemF7(e);
        if (e.isCancel()) {
            return null;
        }
        return para;
    }


    /**
     * 判断是否按组织过滤：实体是否有主业务组织
     *
     * @param asstProp
     * @return boolean
     */
    @Override
    protected boolean isFilterByOrg(AssistantProp asstProp) {
        // Unlike the parent method, no property-level org field is checked here. Only the entity's
        // main org decides.
        IDataEntityType dt = this.getModel().getDataEntityType();
        if (dt instanceof MainEntityType && ((MainEntityType) dt).getMainOrg() == null) {
            return false;
        }
        return true;
    }

    private IDataModel getFlexModel() {
        String[] keys = key.substring(2).split("__");
        IFlexEdit be = (IFlexEdit) this.view.getControl(keys[0]);
        return be.getFlexModel();
    }

    public List<Long> getOrgIds() {
        return this.orgIds;
    }

    public void setOrgIds(List<Long> orgIds) {
        this.orgIds = orgIds;
    }

    //客户端录单触发弹窗回填值时如果字段在分录中按行回填值
    @Override
    protected void lookUpListInvoke(Map<String, Object> data) {
        // When the field sits in an entry, the row index is added as "r" and the entry control on
        // the client sets the lookup value. splitDelegate returns true once it has handled the
        // call, and otherwise the parent behaviour runs.
        BiConsumer<FlexEdit, Integer> handle = (flexEdit, row) -> {
            data.put("r", row);
            clientViewProxy.invokeControlMethod(flexEdit.getEntryControlKey(), "setLookUpListValue", data);
        };
        if (splitDelegate(view, key, handle)) return;
        super.lookUpListInvoke(data);
    }
}
