/*
 * Organization item shown inside a flex field. The key, after its first two characters are
 * dropped, splits on "__": keys[0] is the owning flex control, and a second part identifies the
 * item. Reads and writes go through that flex control's own model instead of the view model, and
 * each value write is followed by updateCache and splitSaveDelegate. While the F7 is open, a flag
 * in a distributed sessionless cache marks this page as editing a flex item; click writes it and
 * closedCallBack removes it before applying the selection.
 */
package kd.bos.form.field;

import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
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
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.BindingContext;
import kd.bos.form.FlexCusDisplayService;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IMobileView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.flex.IFieldFlexEdit;
import kd.bos.form.flex.IFlexEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class OrgFlexEdit extends OrgEdit implements IFieldFlexEdit {
    /**
     * JSON form of a FlexBDValueCondition. Its filter condition becomes an extra list filter in
     * createAndSetListShowParameter.
     */
    private String basedataValueCondition;

    @SimplePropertyAttribute
    public String getBasedataValueCondition() {
        return basedataValueCondition;
    }

    public void setBasedataValueCondition(String propertyValueCondition) {
        this.basedataValueCondition = propertyValueCondition;
    }

    @Override
    @SimplePropertyAttribute
    public String getDisplayProp() {
        return ((BasedataProp) prop).getDisplayProp();
    }

    @Override
    public void bindData(BindingContext bctx) {
        Object fieldValue = this.getBindingValue(bctx);
        if (prop == null) {
            return;
        }

        if (prop instanceof OrgProp) {
            String keys[] = this.key.substring(2).split("__");
            if (keys.length <= 1) {
                return;
            }
            DynamicObject dataEntity = (DynamicObject) bctx.getDataEntity();
            Object value = this.getPkId(0);
            String cusDisplayValue = FlexCusDisplayService.getCusDisplayValue((BasedataProp) prop, keys[1], value,
                    dataEntity);
            if (StringUtils.isNotEmpty(cusDisplayValue)) {
                FlexCusDisplayService.appendCusDisplayValue((Object[]) fieldValue, (BasedataProp) prop,
                        cusDisplayValue);
            }
        }

        if (view instanceof IMobileView) {
            String[] keys = this.key.substring(2).split("__");
            FlexProp flexProp = (FlexProp) this.getModel().getProperty(keys[0]);
            if (flexProp.getParent() instanceof EntryType) {
                FlexEdit flexEdit = (FlexEdit) view.getControl(keys[0]);
                String mobilViewEntryControlKey = flexEdit.getEntryControlKey();
                EntryGrid grid = (EntryGrid) view.getControl(mobilViewEntryControlKey);
                int row = this.getModel().getEntryCurrentRowIndex(flexProp.getParent().getName());
                clientViewProxy.setEntryFieldValue(grid, this.getFieldKey(), row, fieldValue);
                return;
            }
            clientViewProxy.setFieldProperty(this.getKey(), "v", fieldValue);
        } else {
            clientViewProxy.setFieldProperty(this.getKey(), "v", fieldValue);
        }
    }

    @Override
    protected ListShowParameter createAndSetListShowParameter(String sourceMethod) {
        if (FormMetadataCache.getListFormConfig(getBaseEntityId()) == null) {
            throw new KDBizException(
                    ResManager.loadKDString("当前基础资料未设计F7列表。", "OrgFlexEdit_0", "bos-form-metadata"));
        }
        ListShowParameter para = super.createAndSetListShowParameter(sourceMethod);
        String[] keys = this.key.substring(2).split("__");
        FlexEdit flexEdit = (FlexEdit) view.getControl(keys[0]);
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(this, -1, this.getFlexModel().getValue(key));
        e.setFormShowParameter(para);
        flexEdit.getFlexBasedataService().beforeFlexItemF7(e);
        if (e.isCancel()) {
            return null;
        }
        if (StringUtils.isNotBlank(this.basedataValueCondition)) {
            FlexBDValueCondition fbdvc =
                    SerializationUtils.fromJsonString(this.basedataValueCondition,
                            FlexBDValueCondition.class);
            FilterCondition fc = fbdvc.getFilterCondition();
            if (fc != null) {
                // The filter is built against the main entity type. It is added only when building
                // yields a QFilter.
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
        // 缓存辅助核算项标记，界面关闭时清除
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
        this.prop = this.getFlexModel().getProperty(this.key);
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

        if (!(e.getReturnData() instanceof ListSelectedRowCollection)) {
            return;
        }
        ListSelectedRowCollection rows = (ListSelectedRowCollection) e.getReturnData();
        if (rows == null || (rows.isEmpty() && !rows.isClearFlag())) {
            return;
        }
        modelSetValue(rows, rows.isClearFlag());
        showFrequent(rows);
    }

    @Override
    protected void modelSetValue(ListSelectedRowCollection rows, boolean isAllowEmptyRow) {
        IDataModel flexModel = this.getFlexModel();
        if (rows.isEmpty()) {
            if (isAllowEmptyRow) {
                flexModel.setValue(this.getKey(), null);
                flexModel.updateCache();
                splitSaveDelegate(view, key);
            }
            return;
        }
        Object value = rows.get(0).getPrimaryKeyValue();
        flexModel.setValue(this.getKey(), value);
        flexModel.updateCache();
        splitSaveDelegate(view, key);
    }

    @Override
    public void setItemByNumber(String number) {
        // Always row 0, since the item lives in the flex model rather than in entry rows.
        setItemByNumber(number, 0);
    }

    @Override
    protected void setItemValueByID(Object pkId, int rowIndex, List<QFilter> otherFilters) {
        super.setItemValueByID(pkId, rowIndex, otherFilters);
        getDataModel().updateCache();
        splitSaveDelegate(view, key);
    }

    @Override
    protected void setItemValueByNumber(String number, int rowKey, List<QFilter> otherFilters) {
        super.setItemValueByNumber(number, rowKey, otherFilters);
        getDataModel().updateCache();
        splitSaveDelegate(view, key);
    }

    @Override
    protected IDataModel getDataModel() {
        return getFlexModel();
    }

    @Override
    protected Object getPkId(int rowIndex) {
        Object obj = this.getFlexModel().getValue(key);
        if (obj == null) {
            return null;
        }
        return ((DynamicObject) obj).getPkValue();
    }

    private IDataModel getFlexModel() {
        String[] keys = this.key.substring(2).split("__");
        IFlexEdit flexControl = (IFlexEdit) view.getControl(keys[0]);
        return flexControl.getFlexModel();
    }

    @Override
    protected void lookUpListInvoke(Map<String, Object> data) {
        BiConsumer<FlexEdit, Integer> handle = (flexEdit, row) -> {
            data.put("r", row);
            clientViewProxy.invokeControlMethod(flexEdit.getEntryControlKey(), "setLookUpListValue", data);
        };
        if (splitDelegate(view, key, handle)) {
            return;
        }
        super.lookUpListInvoke(data);
    }
}
