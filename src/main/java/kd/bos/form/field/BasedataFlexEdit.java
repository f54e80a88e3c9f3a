/*
 * Edits a basedata item inside a flex field, reading and writing its value through the parent flex
 * control's own model rather than the form model. The parent control key is taken from this
 * control's key by dropping the first two characters and splitting on "__". getDataModel,
 * getProperty and getPkId are redirected, so the inherited selection and lookup logic writes into
 * that flex model. A click marks the page in a distributed cache, and closedCallBack clears the
 * mark before applying the selection. After each write, updateCache and splitSaveDelegate run.
 * Plugins on the parent FlexEdit's basedata service may change the organisation range or cancel or
 * reshape the F7 list parameter.
 */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.flex.FlexBDValueCondition;
import kd.bos.entity.nameversion.NameVersionService;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.BindingContext;
import kd.bos.form.FlexCusDisplayService;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.events.BeforeF7PrepareUserOrgsEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.flex.IFieldFlexEdit;
import kd.bos.form.flex.IFlexEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.sdk.annotation.SdkPublic;

/**
 * 基础资料类档案多属性下拉编辑器
 */
@SdkPublic
public class BasedataFlexEdit extends BasedataEdit implements IFieldFlexEdit {

    private static Log log = LogFactory.getLog(BasedataFlexEdit.class);

    /**
     * 主数据选择范围，可以设置筛选条件。
     */
    private String basedataValueCondition;

    /**
     * Resource project key passed to ResManager.loadKDString for this class's localized messages.
     */
    private static final String BOS_FORM_METADATA = "bos-form-metadata";

    /**
     * JSON text of a FlexBDValueCondition; it is parsed again on every
     * createAndSetListShowParameter call and adds a filter to the F7 list.
     */
    @SimplePropertyAttribute
    public String getBasedataValueCondition() {
        return basedataValueCondition;
    }

    public void setBasedataValueCondition(String propertyValueCondition) {
        this.basedataValueCondition = propertyValueCondition;
    }

    /**
     * 获取名称字段（用于显示的字段）
     *
     * @return 名称字段
     */
    @Override
    @SimplePropertyAttribute
    public String getDisplayProp() {
        // The cast assumes the current prop is a BasedataProp, as getProperty sets it from the
        // flex model.
        return ((BasedataProp)prop).getDisplayProp();
    }

    @Override
    public void setView(IFormView view) {
        super.setView(view);
    }

    @Override
    public void bindData(BindingContext bctx) {
        // The binding value is read before the prop check. When the prop is missing, or it is a
        // BasedataProp whose key has no "__" part, nothing is sent to the client.
        Object v = getBindingValue(bctx);
        if (prop == null) {
            return;
        }
        if (prop instanceof BasedataProp) {
            // Example: key "abmain__f1" becomes "main__f1", giving keys ["main", "f1"]; keys[1]
            // selects the custom display setting.
            String[] keys = this.key.substring(2).split("__");
            if (keys.length > 1) {
                DynamicObject dataEntity = (DynamicObject)bctx.getDataEntity();//根据上下文获取主实体数据
                // getPkId ignores its row argument and reads the flex model value.
                Object value = getPkId(0);
                String cusDisplayValue = FlexCusDisplayService.getCusDisplayValue((BasedataProp)prop, keys[1], value, dataEntity);
                if (StringUtils.isNotEmpty(cusDisplayValue)) {//追加自定义显示值
                    // The binding value is treated as an array, and the custom display text is
                    // appended into it before it is sent.
                    FlexCusDisplayService.appendCusDisplayValue((Object[])v, (BasedataProp)prop, cusDisplayValue);
                }
            } else {
                return;
            }
        }

        //移动端视图下，分录中的弹性域字段需按分录当前行设置值
        if (view instanceof IMobileView) {
            // keys[0] is the flex property in the form model. When its parent is an entry, the
            // value goes to that entry's grid at the current row, not to the field itself.
            String[] keys = this.key.substring(2).split("__");
            FlexProp prop = (FlexProp)getModel().getProperty(keys[0]);
            if (prop.getParent() instanceof EntryType) {
                FlexEdit fe = (FlexEdit)view.getControl(keys[0]);
                String mobilViewEntryControlKey = fe.getEntryControlKey();
                EntryGrid grid = (EntryGrid)view.getControl(mobilViewEntryControlKey);
                int row = getModel().getEntryCurrentRowIndex(prop.getParent().getName());
                this.clientViewProxy.setEntryFieldValue(grid, getFieldKey(), row, v);
            } else {
                this.clientViewProxy.setFieldProperty(getKey(), "v", v);
            }
        } else {
            this.clientViewProxy.setFieldProperty(getKey(), "v", v);
        }
    }

    @Override
    protected List<Long> getPluginUserOrg(List<Long> originOrgIds) {
        // The plugin sees row 0 for a header flex field and the current row for an entry flex
        // field. When the entry has no rows, the plugin is skipped.
        String[] keys = this.key.substring(2).split("__");
        FlexEdit flexEdit = (FlexEdit)this.view.getControl(keys[0]);
        if (flexEdit != null) {
            int row = 0;
            String entryKey = flexEdit.getEntryKey();
            if (StringUtils.isNotBlank(entryKey)) {
                if (getView().getModel().getEntryRowCount(entryKey) == 0) {
                    return super.getPluginUserOrg(originOrgIds);
                }
                row = getView().getModel().getEntryCurrentRowIndex(entryKey);
            }
            BeforeF7PrepareUserOrgsEvent evt = new BeforeF7PrepareUserOrgsEvent(this, row, getFlexModel().getValue(this.key));
            // The plugin gets a copy. If it sets the list to null, the original ids are kept.
            evt.setUserOrgIds(new ArrayList<>(originOrgIds));
            flexEdit.getFlexBasedataService().beforeFlexPrepareUserOrgs(evt);
            if(evt.getUserOrgIds() != null) {
                originOrgIds = evt.getUserOrgIds();
            }
        }
        return super.getPluginUserOrg(originOrgIds);
    }

    @Override
    protected ListShowParameter createAndSetListShowParameter(String sourceMethod) {
        // Fails early when the base entity has no F7 list form configured.
        if (FormMetadataCache.getListFormConfig(getBaseEntityId()) == null) {
            throw new KDBizException(ResManager.loadKDString("当前基础资料未设计F7列表。", "BasedataFlexEdit_0", BOS_FORM_METADATA, new Object[0]));
        }
        ListShowParameter para = super.createAndSetListShowParameter(sourceMethod);
        String[] keys = this.key.substring(2).split("__");
        FlexEdit be = (FlexEdit)this.view.getControl(keys[0]);
        // Row -1 is passed here. If a plugin cancels, null is returned instead of the list
        // parameter.
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(this, -1, getFlexModel().getValue(this.key));
        e.setFormShowParameter(para);
        be.getFlexBasedataService().beforeFlexItemF7(e);
        if (e.isCancel()) {
            return null;
        }
        if (StringUtils.isNotBlank(basedataValueCondition)) {
            // The stored condition is built into a QFilter against the main entity type and added
            // to the list filters that the base method and the plugin already set.
            FlexBDValueCondition fbdvc = SerializationUtils.fromJsonString(basedataValueCondition,
                    FlexBDValueCondition.class);
            FilterCondition fc = fbdvc.getFilterCondition();
            if (fc != null) {
                FilterBuilder filterBuilder = new FilterBuilder(this.getMainEntityType(), fc, true);
                filterBuilder.buildFilter(true);
                if (filterBuilder.getQFilter() != null) {
                    para.getListFilterParameter().getQFilters().add(filterBuilder.getQFilter());
                }
            }
        }
        return para;
    }

    @Override
    public void click() {
        // The cache entry key combines the account id and the page id, with a sub-key per flex
        // control and the value "1"; closedCallBack removes the whole entry for the page.
        String[] keys = this.key.substring(2).split("__");
        super.click();
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
                .getDistributeSessionlessCache(null, new DistributeCacheHAPolicy(true, true));
        String accountId = CacheKeyUtil.getAcctId();
        String type = String.format("%s_%s_isFlexEdit", accountId, this.view.getPageId());
        cache.put(type, keys[0] + "_isFlexEdit", "1");
    }

    @Override
    public IDataEntityProperty getProperty() {
        // Each call refreshes prop from the flex model, so a value from setProperty only lasts
        // until the next getProperty.
        this.prop = getFlexModel().getProperty(this.key);
        return this.prop;
    }

    public void setProperty(IDataEntityProperty prop) {
        this.prop = prop;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
                .getDistributeSessionlessCache(null, new DistributeCacheHAPolicy(true, true));
        String accountId = CacheKeyUtil.getAcctId();
        String type = String.format("%s_%s_isFlexEdit", accountId, this.view.getPageId());
        cache.remove(type);
        // Return data that is not a selection collection, including null, only releases the split
        // delegate and leaves the model untouched.
        if (!(e.getReturnData() instanceof ListSelectedRowCollection)) {
            splitDelegate(this.view, this.key, (flexEdit, row) -> flexEdit.release());
            return;
        }
        ListSelectedRowCollection rows = (ListSelectedRowCollection)e.getReturnData();
        // An empty selection without the clear flag is treated like a cancel. With the flag, it
        // clears the value through modelSetValue.
        if (rows == null || (rows.isEmpty() && !rows.isClearFlag())) {
            splitDelegate(this.view, this.key, (flexEdit, row) -> flexEdit.release());
            return;
        }
        modelSetValue(rows, rows.isClearFlag());

        // 显示常用资料记录
        showFrequent(rows);
    }

    @Override
    protected void modelSetValue(ListSelectedRowCollection rows, boolean isAllowEmptyRow) {
        // An empty selection clears the value only when isAllowEmptyRow is set. Otherwise only the
        // first row's primary key is used.
        IDataModel flexModel = getFlexModel();
        if (rows.isEmpty()) {
            if (isAllowEmptyRow) {
                flexModel.setValue(this.getKey(), null);
                // 加载值类型，强制更新下缓存
                flexModel.updateCache();
                splitSaveDelegate(this.view, this.key);
            }
            return;
        }
        Object value = rows.get(0).getPrimaryKeyValue();
        if (value != null && flexModel.getDataEntityType() != null) {
            DynamicProperty prop = flexModel.getDataEntityType().getProperty(this.getKey());
            if (prop instanceof BasedataProp
                    && ((BasedataProp)prop).getComplexType() instanceof DynamicObjectType) {
                DynamicObjectType complexType = ((BasedataProp)prop).getComplexType();
                // For a basedata property, the key is replaced by the loaded object; a key that
                // loads nothing ends up setting null.
                DynamicObject data = getModel().loadReferenceData(complexType, value);
                if (data != null && NameVersionService.getInstance().enableNameVersionControl(complexType.getName())) {
                    // The version-control field is looked up on the main form model, not the flex
                    // model, and a name version is applied only when that field holds a Date.
                    String versionControl = getModel().getDataEntityType().getVersionControl();
                    if (StringUtils.isNotBlank(versionControl)) {
                        Object date = getModel().getValue(versionControl);
                        if (date instanceof Date) {
                            data = NameVersionService.getInstance().getNameVersionData(data, (Date)date);
                        }
                    }
                }
                value = data;
            }
        }
        flexModel.setValue(this.getKey(), value);
        // 加载值类型，强制更新下缓存
        flexModel.updateCache();
        splitSaveDelegate(this.view, this.key);
    }

    @Override
    public void setItemByNumber(String number) {
        // Number lookups always target row 0.
        setItemByNumber(number, 0);
    }

    @Override
    protected void setItemValueByID(Object pk, int index, List<QFilter> baseQFilters) {
        // Same order as modelSetValue: write the value, refresh the flex model cache, then call
        // splitSaveDelegate.
        super.setItemValueByID(pk, index, baseQFilters);
        getDataModel().updateCache();
        splitSaveDelegate(this.view, this.key);
    }

    @Override
    protected void setItemValueByNumber(String number, int rowKey, List<QFilter> baseQFilters) {
        super.setItemValueByNumber(number, rowKey, baseQFilters);
        getDataModel().updateCache();
        splitSaveDelegate(this.view, this.key);
    }

    @Override
    protected IDataModel getDataModel() {
        // Redirecting the data model makes the inherited setItem methods write into the flex
        // model.
        return getFlexModel();
    }

    @Override
    protected Object getPkId(int rowIndex) {
        // Assumes a non-null value is a DynamicObject; rowIndex is ignored.
        Object obj = getFlexModel().getValue(this.key);
        if (obj == null) {
            return null;
        }
        return ((DynamicObject)obj).getPkValue();
    }

    private IDataModel getFlexModel() {
        // There is no null check, so the parent flex control must exist on the view.
        String[] keys = this.key.substring(2).split("__");
        IFlexEdit be = (IFlexEdit)this.view.getControl(keys[0]);
        return be.getFlexModel();
    }

    @Override
    protected void lookUpListInvoke(Map<String, Object> data) {
        // For each delegate, the row index goes into data under "r" before the entry control's
        // lookup method is called. When splitDelegate returns true, the base call is skipped.
        BiConsumer<FlexEdit, Integer> handle = (flexEdit, row) -> {
            data.put("r", row);
            this.clientViewProxy.invokeControlMethod(flexEdit.getEntryControlKey(), "setLookUpListValue", data);
        };
        if (splitDelegate(this.view, this.key, handle)) {
            return;
        }
        super.lookUpListInvoke(data);
    }
}
