// Stand-in for the platform's FilterResult: what building a filter object gives, the QFilter and the description text of each filter group.
package kd.bos.entity.filter;

import kd.bos.orm.query.QFilter;

public class FilterResult {
    private final QFilter qFilter;
    private final String[] filterGroup;

    public FilterResult(QFilter qFilter, String[] filterGroup) {
        this.qFilter = qFilter;
        this.filterGroup = filterGroup;
    }

    /** The description text of each filter group (one group here: all rows). */
    public String[] getFilterGroup() {
        return filterGroup;
    }
}
