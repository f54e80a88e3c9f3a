/*
 * Carries the grid's columns to listeners and collects the rows they bind in data. It also
 * collects, in postCols, the column names added through addPostCol. Both collections start as
 * empty lists, so getters never return null unless setData is given null. getDataGridRowBuilder
 * gives listeners a builder tied to the same columns.
 */
package kd.bos.form.control.grid.events;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.control.grid.DataGridRowBuilder;
import kd.bos.form.control.grid.column.DataGridColumn;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * description:     绑定数据触发事件，通过获取并修改data属性值重新绑定数据
 */
@KSObject
@SdkPublic
public class DataGridBindDataEvent extends EventObject {

    private static final long serialVersionUID = 8864326498596621726L;
    private List<DataGridColumn> dataGridColumns;
    private List<Object> data = new ArrayList<>();
    private List<String> postCols = new ArrayList<>();

    public DataGridBindDataEvent(Object source, List<DataGridColumn> dataGridColumns) {
        super(source);
        this.dataGridColumns = dataGridColumns;
    }

    public List<DataGridColumn> getDataGridColumns() {
        return dataGridColumns;
    }

    public List<Object> getData() {
        return data;
    }

    /**
     * Replaces the list entirely, so rows added earlier through getData are dropped.
     */
    public void setData(List<Object> data) {
        this.data = data;
    }

    public List<String> getPostCols() {
        return postCols;
    }

    /**
     * Appends the arguments in order and keeps duplicates. A call with no arguments adds nothing.
     */
    public void addPostCol(String... postCol) {
        postCols.addAll(Arrays.asList(postCol));
    }

    /**
     * Builds a new DataGridRowBuilder over the current columns on each call, so no builder state
     * is shared between calls.
     */
    public DataGridRowBuilder getDataGridRowBuilder() {
        return new DataGridRowBuilder(getDataGridColumns());
    }
}
