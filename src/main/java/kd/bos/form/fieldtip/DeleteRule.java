/*
 * When a field tip is removed: the keys of the fields whose change clears it.
 */
package kd.bos.form.fieldtip;

import java.util.ArrayList;
import java.util.List;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class DeleteRule {

    private List<String> fieldKeys = new ArrayList<>();

    public DeleteRule() {
    }

    public DeleteRule(List<String> fieldKeys) {
        this.fieldKeys = fieldKeys;
    }

    public List<String> getFieldKeys() {
        return fieldKeys;
    }

    public void setFieldKeys(List<String> fieldKeys) {
        this.fieldKeys = fieldKeys;
    }
}
