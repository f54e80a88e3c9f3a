// Stand-in for the platform's FilterObject: the filter of a list (its registered filter fields, rows and custom compare types) and the result of building it.
package kd.bos.entity.filter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.MainEntityType;

public class FilterObject {
    private MainEntityType mainType;
    private final Map<String, FilterField> allFilterFields = new LinkedHashMap<>();
    private FilterCondition filterCondition = new FilterCondition();
    private Map<String, List<CompareType>> fieldCompareTypeMap;
    private boolean checkInput = true;
    private FilterResult filterResult = new FilterResult(null, new String[] { "" });

    public FilterObject(MainEntityType mainType) {
        this.mainType = mainType;
    }

    public MainEntityType getMainType() {
        return mainType;
    }

    public void setMainType(MainEntityType mainType) {
        this.mainType = mainType;
    }

    /** The registered filter fields by field name. */
    public Map<String, FilterField> getAllFilterFields() {
        return allFilterFields;
    }

    /** Registers the field under its field name, replacing one of the same name. */
    public void addField(FilterField filterField) {
        allFilterFields.put(filterField.getFieldName(), filterField);
    }

    public FilterCondition getFilterCondition() {
        return filterCondition;
    }

    public Map<String, List<CompareType>> getFieldCompareTypeMap() {
        return fieldCompareTypeMap;
    }

    public void setFieldCompareTypeMap(Map<String, List<CompareType>> fieldCompareTypeMap) {
        this.fieldCompareTypeMap = fieldCompareTypeMap;
    }

    /** Whether building fails on a row that needs a value and has none. */
    public boolean isCheckInput() {
        return checkInput;
    }

    public void setCheckInput(boolean checkInput) {
        this.checkInput = checkInput;
    }

    /**
     * Builds the QFilter and description of the rows (see FilterBuilder); rows without a value are
     * dropped when skipEmptyValueRows, else kept in the description only.
     */
    public void buildFilter(boolean skipEmptyValueRows) {
        FilterBuilder builder = new FilterBuilder(mainType, this);
        builder.buildFilter(skipEmptyValueRows);
        filterResult = new FilterResult(builder.getQFilter(), new String[] { builder.getDescription() });
    }

    public FilterResult getFilterResult() {
        return filterResult;
    }
}
