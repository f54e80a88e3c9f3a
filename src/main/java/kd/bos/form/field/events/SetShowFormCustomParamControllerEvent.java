/*
 * Gives a listener the ListShowParameter of a list about to be shown. The reference is final, so a
 * handler changes the parameter object itself rather than replacing it.
 */
package kd.bos.form.field.events;

import java.util.EventObject;

import kd.bos.list.ListShowParameter;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class SetShowFormCustomParamControllerEvent extends EventObject {
    private static final long serialVersionUID = 5383444459953635336L;

    /**
     * 列表显示参数
     */
    private final ListShowParameter listShowParameter;

    public SetShowFormCustomParamControllerEvent(Object source, ListShowParameter listShowParameter) {
        super(source);
        this.listShowParameter = listShowParameter;
    }

    public ListShowParameter getListShowParameter() {
        return listShowParameter;
    }
}
