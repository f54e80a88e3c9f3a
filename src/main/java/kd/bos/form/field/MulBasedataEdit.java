package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.BindingContext;
import kd.bos.form.CloseCallBack;
import kd.bos.form.CoreShowFormHelper;
import kd.bos.list.ListShowParameter;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * Multi-select basedata field: its value is a collection of rows, each holding one referenced
 * record. The F7 list opens in multi-select mode with the current records preselected, and the
 * selection replaces the collection.
 */
@KSObject
@SdkPublic
public class MulBasedataEdit extends BasedataEdit {

    private static final String BOS_FORM_METADATA = "bos-form-metadata";

    @Override
    protected String getBaseEntityId() {
        IDataEntityProperty property = this.getProperty();
        if (property instanceof MulBasedataProp) {
            return ((MulBasedataProp) property).getBaseEntityId();
        }
        return super.getBaseEntityId();
    }

    /**
     * One binding value per row of the collection, in row order (each as a single basedata field
     * would bind its record); an empty field binds as null.
     */
    @Override
    public Object getBindingValue(BindingContext bctx) {
        IDataEntityProperty property = this.getProperty();
        if (!(property instanceof MulBasedataProp)) {
            return super.getBindingValue(bctx);
        }
        Object value = getFieldValue(bctx);
        if (!(value instanceof DynamicObjectCollection)) {
            return null;
        }
        BasedataProp refBaseProp = ((MulBasedataProp) property).getRefBaseProp();
        List<Object> values = new ArrayList<>();
        for (DynamicObject row : (DynamicObjectCollection) value) {
            Object record = refBaseProp.getValueFast(row);
            if (record != null) {
                values.add(refBaseProp.getBindingBasedataValue(record, this.getDisplayProp()));
            }
        }
        return values;
    }

    /**
     * The keys of the records the field holds, in row order.
     */
    @Override
    protected Object[] getPkIds() {
        IDataEntityProperty property = this.getProperty();
        if (!(property instanceof MulBasedataProp)) {
            return super.getPkIds();
        }
        List<Object> pkIds = new ArrayList<>();
        Object value = this.getDataModel().getValue(property.getName());
        if (value instanceof DynamicObjectCollection) {
            String refIdProp = ((MulBasedataProp) property).getRefIdProp();
            for (DynamicObject row : (DynamicObjectCollection) value) {
                Object pk = row.get(refIdProp);
                if (pk != null) {
                    pkIds.add(pk);
                }
            }
        }
        return pkIds.toArray(new Object[0]);
    }

    /**
     * A multi-select list of the referenced entity, with the current records preselected, the
     * same approval, frozen-data, organization, version and filter settings as a single basedata
     * field, and the before-F7 listeners; null when there is nothing to open.
     */
    @Override
    protected ListShowParameter createAndSetListShowParameter(String sourceMethod) {
        IDataEntityProperty property = this.getProperty();
        if (!(property instanceof MulBasedataProp)) {
            return super.createAndSetListShowParameter(sourceMethod);
        }
        if (StringUtils.isBlank(this.getBaseEntityId())) {
            this.getView().showTipNotification(getItemTypeName());
            return null;
        }
        MulBasedataProp prop = (MulBasedataProp) property;
        ListShowParameter para = CoreShowFormHelper.createShowListForm(this.getBaseEntityId(), true);
        para.setSelectedRows(getPkIds());
        para.setShowApproved(true);
        para.setShowUsed(this.isShowUsed());
        setParamUseOrgId(para, prop);
        setVersionControlDate(para);
        CloseCallBack closeCallBack = new CloseCallBack();
        closeCallBack.setControlKey(this.getKey());
        para.setCloseCallBack(closeCallBack);
        addFilter(para);
        para.setShowFrequent(this.isShowFrequent());
        if (!triggerBeforeF7(para, sourceMethod)) {
            return null;
        }
        para.setHasRight(true);
        return para;
    }

    @Override
    protected String getItemTypeName() {
        return ResManager.loadKDString("请先选择基础资料类型！", "MulBasedataEdit_0", BOS_FORM_METADATA, new Object[0]);
    }
}
