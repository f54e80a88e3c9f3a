/*
 * Rich text field that decodes the client's posted string with KDEncodeUtil before passing it to
 * the base postBack. It also exposes a script-callable focus request and a value-size check before
 * posting.
 */
package kd.bos.form.field;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IClientViewProxy;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.utils.KDEncodeUtil;

@KSObject
public class RichTextEdit extends FieldEdit {

    @Override
    public void postBack(Object value, int rowIndex, int parentRowIndex) {

        // 解析富文本内容
        String result = "";
        // A null or empty post stays the empty string, so the base postBack always receives a
        // String.
        if (StringUtils.isNotEmpty((String)value)) {
            result = KDEncodeUtil.kdDecoding(value.toString());
        }
        super.postBack(result, rowIndex, parentRowIndex);
    }

    @KSMethod
    public void setFocus(int rowIndex) {
        IClientViewProxy proxy = this.view.getService(IClientViewProxy.class);
        proxy.invokeControlMethod(this.getKey(), "setFocus", rowIndex);
    }

    @Override
    protected boolean postDataCheck(Object value) {
        return checkValueSize(value);
    }
}
