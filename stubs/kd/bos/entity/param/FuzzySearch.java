// Stand-in for the platform's FuzzySearch: the fuzzy-search setting of a basedata lookup (drop-down columns, searched fields, page size, sort order).
package kd.bos.entity.param;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FuzzySearch implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Rows shown per drop-down page when nothing else is set. */
    public static final int DEFAULT_PAGE_SIZE = 10;

    private List<ShowColumn> comboListFields = new ArrayList<>();
    private List<String> searchFields = new ArrayList<>();
    private int pageSize = DEFAULT_PAGE_SIZE;
    private String sortOrder;
    private boolean defaultSort = true;

    /** The drop-down columns, in display order; the list itself. */
    public List<ShowColumn> getComboListFields() {
        return comboListFields;
    }

    public void setComboListFields(List<ShowColumn> comboListFields) {
        this.comboListFields = comboListFields == null ? new ArrayList<>() : comboListFields;
    }

    /** The fields the typed text is searched in; the list itself. */
    public List<String> getSearchFields() {
        return searchFields;
    }

    public void setSearchFields(List<String> searchFields) {
        this.searchFields = searchFields == null ? new ArrayList<>() : searchFields;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /** The order-by text of the drop-down rows ("number asc"); null for none. */
    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    /** Whether the rows come in the entity's default order. */
    public boolean isDefaultSort() {
        return defaultSort;
    }

    public void setDefaultSort(boolean defaultSort) {
        this.defaultSort = defaultSort;
    }
}
