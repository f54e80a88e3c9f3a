package kd.bos.form.field;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * Multi-type basedata field (item class): the basedata entity it refers to is named, per row, by
 * the value of its type field.
 */
@KSObject
@SdkPublic
public class ItemClassEdit extends BasedataEdit {

    /**
     * The entity the type field names on the current row (or on the header).
     */
    @Override
    protected String getBaseEntityId() {
        IDataEntityProperty property = this.getProperty();
        int row = -1;
        if (property != null && property.getParent() instanceof EntryType) {
            row = this.getModel().getEntryCurrentRowIndex(property.getParent().getName());
        }
        return getBaseEntityId(row);
    }

    /**
     * The entity the type field names on the given row; -1 (or a header field) reads the header
     * value. Blank when the type field holds nothing.
     */
    public String getBaseEntityId(int rowIndex) {
        IDataEntityProperty property = this.getProperty();
        if (!(property instanceof ItemClassProp)) {
            return super.getBaseEntityId();
        }
        String typePropName = ((ItemClassProp) property).getTypePropName();
        if (StringUtils.isBlank(typePropName)) {
            return null;
        }
        Object type;
        if (rowIndex >= 0 && property.getParent() instanceof EntryType) {
            type = this.getModel().getValue(typePropName, rowIndex);
        } else {
            type = this.getModel().getValue(typePropName);
        }
        if (type instanceof DynamicObject) {
            type = ((DynamicObject) type).getPkValue();
        }
        return StringUtils.isBlank(type) ? null : type.toString();
    }
}
