/*
 * Collects the columns shown in a fuzzy-search dropdown and a sort-order string for it. Handlers
 * call addItem once per column, and the order of those calls is the order kept in showColumns.
 */
package kd.bos.form.field.events;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.param.ShowColumn;
import kd.sdk.annotation.SdkPublic;

/**
 * 配置模糊搜索下拉框事件
 * 
 */
@SdkPublic
public class AddFuzzySearchEvent implements Serializable {

    private static final long serialVersionUID = 6312901919502624451L;

    /**
     * 下拉框显示列
     */
    private List<ShowColumn> showColumns = new ArrayList<>(10);

    /**
     * 排序字段名
     */
    private String sortOrder;

    public List<ShowColumn> getShowColumns() {
        return showColumns;
    }

    /**
     * Builds a new ShowColumn from the key, caption and width and appends it. Keys are not checked
     * for duplicates, so every call adds one more column.
     */
    public void addItem(String key, String caption, float width) {
        ShowColumn showColumn = new ShowColumn();
        showColumn.setId(key);
        showColumn.setCaption(caption);
        showColumn.setWidth(width);
        showColumns.add(showColumn);
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }
}
