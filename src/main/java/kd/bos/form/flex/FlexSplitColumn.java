package kd.bos.form.flex;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

/**
 * One grid column a split flex field shows for a dimension: the column's data index (the
 * dimension control key "$$&lt;flexKey&gt;__&lt;flexField&gt;"), its caption and the flex property id.
 * Two columns are the same column when their data indexes are equal.
 */
public class FlexSplitColumn implements Serializable {

    private static final long serialVersionUID = 4439711726102861447L;

    private Object dataIndex;

    private LocaleString columnName;

    private Long flexPropId;

    public FlexSplitColumn() {
    }

    public FlexSplitColumn(Object dataIndex, LocaleString columnName, Long flexPropId) {
        this.dataIndex = dataIndex;
        this.columnName = columnName;
        this.flexPropId = flexPropId;
    }

    public Object getDataIndex() {
        return dataIndex;
    }

    public void setDataIndex(Object dataIndex) {
        this.dataIndex = dataIndex;
    }

    public LocaleString getColumnName() {
        return columnName;
    }

    public void setColumnName(LocaleString columnName) {
        this.columnName = columnName;
    }

    public Long getFlexPropId() {
        return flexPropId;
    }

    public void setFlexPropId(Long flexPropId) {
        this.flexPropId = flexPropId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FlexSplitColumn)) {
            return false;
        }
        Object other = ((FlexSplitColumn) obj).dataIndex;
        return dataIndex == null ? other == null : dataIndex.equals(other);
    }

    @Override
    public int hashCode() {
        return dataIndex == null ? 0 : dataIndex.hashCode();
    }
}
