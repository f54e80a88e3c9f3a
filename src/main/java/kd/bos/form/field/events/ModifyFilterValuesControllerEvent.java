/*
 * Immutable event carrying filter-condition values: each list entry maps a key to its list of
 * values. It also carries a map from condition id to filter field and a filter-type string, all
 * fixed at construction.
 */
package kd.bos.form.field.events;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.entity.filter.FilterField;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ModifyFilterValuesControllerEvent extends EventObject {

    private static final long serialVersionUID = 5383444459953635335L;

    /**
     * 条件值列表
     */
    private final List<Map<String, List<Object>>> filterValuesMapList;

    private final Map<String, FilterField> filterColumnMap;

    private final String filterType;



    public ModifyFilterValuesControllerEvent(Object source, List<Map<String, List<Object>>> filterValuesMapList,
                                             Map<String, FilterField> filterColumnMap, String filterType) {
        // All three references are final and stored as given. Handlers cannot swap them, but they
        // can change the contents of the list and maps they get back.
        super(source);
        this.filterValuesMapList = filterValuesMapList;
        this.filterColumnMap = filterColumnMap;
        this.filterType = filterType;
    }

    public List<Map<String, List<Object>>> getFilterValuesMapList() {
        return filterValuesMapList;
    }

    /**
     * 条件id和过滤字段对象映射
     */
    public Map<String, FilterField> getFilterColumnMap() {
        return filterColumnMap;
    }

    /**
     * 过滤类型
     */
    public String getFilterType() {
        return filterType;
    }
}
