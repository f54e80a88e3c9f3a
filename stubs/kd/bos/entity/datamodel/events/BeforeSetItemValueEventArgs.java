// Stand-in for the platform's BeforeSetItemValueEventArgs: raised before a basedata field is set from typed text; listeners add filters or name the field (and values) to search by.
package kd.bos.entity.datamodel.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.orm.query.QFilter;

public class BeforeSetItemValueEventArgs {
    private final IDataEntityProperty property;
    private final DynamicObject dataEntity;
    private final Object value;
    private final List<QFilter> qFilters = new ArrayList<>();
    private String searchKey;
    private String[] searchArgs;

    public BeforeSetItemValueEventArgs(IDataEntityProperty property, DynamicObject dataEntity, Object value) {
        this.property = property;
        this.dataEntity = dataEntity;
        this.value = value;
    }

    /** Extra filters of the lookup; listeners add to this list. */
    public List<QFilter> getQFilters() {
        return qFilters;
    }

    /** A basedata field to match the values of getSearchArgs against (null: number and name). */
    public String getSearchKey() {
        return searchKey;
    }

    /** The values to look up in the search field, in the order the result keeps. */
    public String[] getSearchArgs() {
        return searchArgs;
    }
}
