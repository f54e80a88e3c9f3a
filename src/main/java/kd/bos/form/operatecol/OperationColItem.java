/*
 * One operation link in an operation column: its key, caption, the operation it runs and its
 * text colour. createControl gives the map the client draws the link from.
 */
package kd.bos.form.operatecol;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class OperationColItem {

    private String key;
    private LocaleString name;
    private String operationKey;
    private String foreColor;

    public OperationColItem() {
    }

    /**
     * A copy of the item, so one row's items can be changed without touching the column's.
     */
    public OperationColItem(OperationColItem item) {
        this.key = item.key;
        this.name = item.name;
        this.operationKey = item.operationKey;
        this.foreColor = item.foreColor;
    }

    @SimplePropertyAttribute
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @SimplePropertyAttribute
    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    @SimplePropertyAttribute
    public String getOperationKey() {
        return operationKey;
    }

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }

    @SimplePropertyAttribute
    public String getForeColor() {
        return foreColor;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    public Map<String, Object> createControl() {
        Map<String, Object> ctl = new LinkedHashMap<>();
        ctl.put("id", key);
        ctl.put("name", name);
        ctl.put("opk", operationKey);
        ctl.put("fc", foreColor);
        return ctl;
    }
}
