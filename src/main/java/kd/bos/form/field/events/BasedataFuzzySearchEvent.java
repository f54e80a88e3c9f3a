/*
 * Carries the rows found by a fuzzy search on a basic-data field, plus an optional list of field
 * names to show. A handler can replace either list through the setters; showFields stays null
 * until it is set.
 */
package kd.bos.form.field.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class BasedataFuzzySearchEvent extends EventObject {
    private static final long serialVersionUID = 5383444459953635674L;

    /**
     * 模糊搜索查询到的数据
     */
    private List<Object> queryData;

    private List<String> showFields;
    
    /**
     * The query list is stored by reference, not copied.
     */
    public BasedataFuzzySearchEvent(Object source, List<Object> queryData) {
        super(source);
        this.queryData = queryData;
    }

    public List<Object> getQueryData() {
        return queryData;
    }

    public void setQueryData(List<Object> queryData) {
        this.queryData = queryData;
    }

    public List<String> getShowFields() {
        return showFields;
    }

    public void setShowFields(List<String> showFields) {
        this.showFields = showFields;
    }
    
}
