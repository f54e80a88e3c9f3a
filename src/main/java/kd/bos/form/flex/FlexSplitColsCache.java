package kd.bos.form.flex;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * What a flex field keeps in the page cache ("&lt;key&gt;.splitCols") about the columns it split
 * into: one column per dimension, in the flex type's order. It is written as JSON and read back
 * by the field and by the grid configuration.
 */
public class FlexSplitColsCache implements Serializable {

    private static final long serialVersionUID = -4869934934564315213L;

    private List<FlexSplitColumn> splitColumns = new ArrayList<>();

    public List<FlexSplitColumn> getSplitColumns() {
        return splitColumns;
    }

    /**
     * A null list is kept as an empty one.
     */
    public void setSplitColumns(List<FlexSplitColumn> splitColumns) {
        this.splitColumns = splitColumns == null ? new ArrayList<>() : splitColumns;
    }

    /**
     * The split columns without repeats (same data index), in their order.
     */
    public Set<FlexSplitColumn> getAllSplitColumnSet() {
        return new LinkedHashSet<>(splitColumns);
    }
}
