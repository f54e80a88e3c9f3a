// Stand-in for the platform's PackageDataEvent: raised for each cell a grid packs for the client; listeners may change the value and the cell's settings.
package kd.bos.entity.datamodel.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/** The source is the column's control. */
public class PackageDataEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    private final transient DynamicObject rowData;
    private final int rowIndex;
    private transient Object formatValue;
    private final List<String> noLinkKey = new ArrayList<>();
    private boolean canSelectRow = true;
    private transient List<Object> comboList;
    private transient Map<String, Object> cellFmtMap;

    public PackageDataEvent(Object source, DynamicObject rowData, Object formatValue, int rowIndex) {
        super(source);
        this.rowData = rowData;
        this.formatValue = formatValue;
        this.rowIndex = rowIndex;
    }

    /** The value sent to the client for the cell. */
    public Object getFormatValue() {
        return formatValue;
    }

    public void setFormatValue(Object formatValue) {
        this.formatValue = formatValue;
    }

    /** Keys of the hyperlink columns that show no link on this row; listeners add to it. */
    public List<String> getNoLinkKey() {
        return noLinkKey;
    }

    public boolean isCanSelectRow() {
        return canSelectRow;
    }

    /** False: the row cannot be selected. */
    public void setCanSelectRow(boolean canSelectRow) {
        this.canSelectRow = canSelectRow;
    }

    /** The combo items the cell offers on this row (null: the column's own). */
    public List<Object> getComboList() {
        return comboList;
    }

    /** The cell's own display format (null: the column's). */
    public Map<String, Object> getCellFmtMap() {
        return cellFmtMap;
    }
}
