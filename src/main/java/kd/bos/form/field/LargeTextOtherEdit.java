package kd.bos.form.field;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.BindingContext;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * Large text field whose full text is kept in a companion field "&lt;fieldKey&gt;_tag"; it shows
 * that full text, and the field's own (shortened) value only when the companion is blank.
 */
@KSObject
@SdkPublic
public class LargeTextOtherEdit extends TextEdit {

    private static final String TAG_SUFFIX = "_tag";

    @Override
    public Object getBindingValue(BindingContext bctx) {
        Object value = super.getBindingValue(bctx);
        if (this.getModel() == null || bctx == null || bctx.getDataEntity() == null) {
            return value;
        }
        IDataEntityProperty tagProp = this.getModel().getProperty(this.getFieldKey() + TAG_SUFFIX);
        if (tagProp == null) {
            return value;
        }
        Object tag = tagProp.getValue(bctx.getDataEntity());
        return StringUtils.isBlank(tag) ? value : tag;
    }
}
