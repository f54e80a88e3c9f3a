// Stand-in for the platform's CreateExtendFilterFieldsResult: the filter fields a flex field adds for its dimensions.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.filter.FilterField;

public class CreateExtendFilterFieldsResult {
    private final List<FilterField> filterFields = new ArrayList<>();

    public List<FilterField> getFilterFields() {
        return filterFields;
    }

    boolean contains(String fieldName) {
        for (FilterField f : filterFields) {
            if (f.getFieldName().equals(fieldName)) {
                return true;
            }
        }
        return false;
    }
}
