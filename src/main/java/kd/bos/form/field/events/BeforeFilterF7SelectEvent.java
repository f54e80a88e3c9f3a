/*
 * Holds the context of a basic-data selection: the referenced entity and property, the
 * multi-select flag, the field name, the already selected ids and the system filters. Handlers can
 * cancel the event, add custom filters and custom parameters, and set organization, form,
 * grid-event and search-key values. getMergeQFilters then joins the custom and system filters into
 * one list. The multi-select flag and the field name have no setters, so they keep the values
 * given to the constructor.
 */
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSMethod;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * 基础资料类型字段的选择事件
 *
 */
@SdkPublic
public class BeforeFilterF7SelectEvent {

    /**
     * The selected-id array and the filter list are stored as given. The custom filter list and
     * the custom parameter map are initialised to empty collections, not null.
     */
    public BeforeFilterF7SelectEvent(String refEntityId, String refPropKey, boolean isMulti, String fieldName, Object[] selectedIds, List<QFilter> qfilters) {
        this.refEntityId = refEntityId;
        this.refPropKey = refPropKey;
        this.is_Multi = isMulti;
        this.fieldName = fieldName;
        this.selectedIds = selectedIds;
        this.qfilters = qfilters;
    }
    private static final long serialVersionUID = 1L;

    /**
     * Starts false and changes only through setCancel.
     */
    private boolean cancel = false;

    String refEntityId;
    
    private String compare;

    String refPropKey;

    boolean is_Multi;
    
    String fieldName;

    private int clientType;

    private int rowIndex;

    Object[] selectedIds;

    List<QFilter> qfilters;
    /**
     * 自定义筛选数组
     */
    private List<QFilter> customQFilters= new ArrayList<>();

    private Map<String, Object> customParams = new HashMap<>();
    
    private long useOrgId;
    private List<Long> orgIds;
    private String billFormId;
    /**
     * Click or LookUp; stays null until it is set.
     */
    private FilterGridEventType filterGridEventType;
    private String searchKey;
    private String formId;

    public String getSearchKey() {
		return searchKey;
	}

	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}

	public FilterGridEventType getFilterGridEventType() {
		return filterGridEventType;
	}

	public void setFilterGridEventType(FilterGridEventType filterGridEventType) {
		this.filterGridEventType = filterGridEventType;
	}

	@KSMethod
    public String getBillFormId() {
        return billFormId;
    }

    @KSMethod
    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    @KSMethod
    public String getFormId() {
        return formId;
    }

    @KSMethod
    public void setFormId(String formId) {
        this.formId = formId;
    }

    @KSMethod
    public long getUseOrgId() {
		return useOrgId;
	}
    @KSMethod
	public void setUseOrgId(long useOrgId) {
		this.useOrgId = useOrgId;
	}
	@KSMethod
	public List<Long> getOrgIds() {
		return orgIds;
	}
	@KSMethod
	public void setOrgIds(List<Long> orgIds) {
		this.orgIds = orgIds;
	}

	/**
     * <p>添加用户自定义参数</p>
     */
    public void addCustomParam(String key, Object value) {
        // A repeated key overwrites the earlier value, as Map.put does.
        customParams.put(key, value);
    }

    /**
     * <p>获取所有用户自定义参数</p>
     * 
     * @return 自定义参数
     */
    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    /**
     * <p>赋值用户自定义参数Map</p>
     * 
     */
    public void setCustomParams(Map<String, Object> customParams) {
        // Replaces the whole map, so parameters added before this call are no longer held by the
        // event.
        this.customParams = customParams;
    }

    @KSMethod
    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }

    /**
     * 设置自定义筛选器，与基类原有的筛选器（系统默认筛选器）取and关系
     * 
     * @param customQFilters 自定义筛选条件
     */
    @KSMethod
    public void setCustomQFilters(List<QFilter> customQFilters) {
        // The current list is emptied before the field is replaced by a different list. A list
        // reference obtained earlier from getCustomQFilters therefore ends up empty instead of
        // keeping its filters, unless that same list is passed in.
        if (this.customQFilters != customQFilters) {
            this.customQFilters.clear();
        }
        this.customQFilters = customQFilters;
    }

    /**
     * 添加自定义筛选器，与基类原有的筛选器（系统默认筛选器）取and关系
     */
    @KSMethod
    public void addCustomQFilter(QFilter customQFilter) {
        // Null filters are skipped, so this method never adds a null entry to the list.
        if (customQFilter != null) {
            customQFilters.add(customQFilter);
        }
    }

    @KSMethod
    public String getRefEntityId() {
        return refEntityId;
    }

    @KSMethod
    public void setRefEntityId(String refEntityId) {
        this.refEntityId = refEntityId;
    }
    
    public String getCompare() {
        return compare;
    }
    
    @SdkInternal
    public void setCompare(String compare) {
        this.compare = compare;
    }

    @KSMethod
    public boolean isCancel() {
        return cancel;
    }

    @KSMethod
    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    @KSMethod
    public Object[] getSelectedIds() {
        return selectedIds;
    }
    
    public void setSelectedIds(Object[] selectedIds) {
        this.selectedIds = selectedIds;
    }
    
    @KSMethod
    public boolean isMulti() {
        return is_Multi;
    }

    @KSMethod
    public String getFieldName() {
        return fieldName;
    }

    @SdkInternal
    public int getClientType() {
        return clientType;
    }

    @SdkInternal
    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    @SdkInternal
    public int getRowIndex() {
        return rowIndex;
    }

    @SdkInternal
    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    @KSMethod
    public String getRefPropKey() {
        return refPropKey;
    }

    @KSMethod
    public void setRefPropKey(String refPropKey) {
        this.refPropKey = refPropKey;
    }

    @KSMethod
    public List<QFilter> getQfilters() {
        return qfilters;
    }

    @KSMethod
    public void setQfilters(List<QFilter> qfilters) {
        this.qfilters = qfilters;
    }

    /**
     * 合并自定义筛选器与系统筛选器，返回新的列表
     *
     * @return 合并后的筛选器
     */
    @KSMethod
    public List<QFilter> getMergeQFilters() {
        // Builds a fresh list on each call, with the custom filters first and then the system
        // filters. For example, two custom and three system filters give five entries. Adding to
        // the result changes neither source list.
        List<QFilter> mergeQFilters= new ArrayList<>();
        mergeQFilters.addAll(getCustomQFilters());
        mergeQFilters.addAll(getQfilters());
        return mergeQFilters;
    }

}
