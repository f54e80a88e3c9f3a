package kd.bos.form.field.format;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.list.column.AbstractColumnDesc;

/**
 * What a list hands to its field formatters when it formats a page: the page's rows, the page
 * size, the columns shown, whether the page is formatted for export, and the key fields of the
 * list (such as "mainOrgId", the main organization field).
 */
public class FieldFormatContext {

    private DynamicObjectCollection pageData;

    private int perPageSize;

    private List<AbstractColumnDesc> cols = new ArrayList<>();

    private boolean forExport;

    private Map<String, Object> keyFields = new HashMap<>();

    public DynamicObjectCollection getPageData() {
        return pageData;
    }

    public void setPageData(DynamicObjectCollection pageData) {
        this.pageData = pageData;
    }

    /**
     * Rows taken from the page data for preloading; never more than the page holds.
     */
    public int getPerPageSize() {
        if (pageData != null && perPageSize > pageData.size()) {
            return pageData.size();
        }
        return perPageSize;
    }

    public void setPerPageSize(int perPageSize) {
        this.perPageSize = perPageSize;
    }

    public List<AbstractColumnDesc> getCols() {
        return cols;
    }

    public boolean isForExport() {
        return forExport;
    }

    public void setForExport(boolean forExport) {
        this.forExport = forExport;
    }

    public Map<String, Object> getKeyFields() {
        return keyFields;
    }
}
