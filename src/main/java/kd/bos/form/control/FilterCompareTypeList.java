package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.filter.CompareType;

/**
 * The compare types a filter grid offers per field, as one bean that is kept in the page cache as
 * JSON.
 */
public class FilterCompareTypeList {

	private Map<String, List<CompareType>> fieldCompareTypes = new LinkedHashMap<>();

	public Map<String, List<CompareType>> getFieldCompareTypes() {
		return fieldCompareTypes;
	}

	public void setFieldCompareTypes(Map<String, List<CompareType>> fieldCompareTypes) {
		this.fieldCompareTypes = fieldCompareTypes;
	}

	/**
	 * A list holding a copy of the map's entries (null gives an empty list).
	 */
	public static FilterCompareTypeList create(Map<String, List<CompareType>> fieldCompareTypeMap) {
		FilterCompareTypeList list = new FilterCompareTypeList();
		if (fieldCompareTypeMap != null) {
			for (Map.Entry<String, List<CompareType>> e : fieldCompareTypeMap.entrySet()) {
				list.fieldCompareTypes.put(e.getKey(), e.getValue() == null ? new ArrayList<>() : new ArrayList<>(e.getValue()));
			}
		}
		return list;
	}

	/**
	 * The compare types by field name, as a map of its own.
	 */
	public Map<String, List<CompareType>> toFieldCompareTypeMap() {
		Map<String, List<CompareType>> map = new LinkedHashMap<>();
		if (fieldCompareTypes != null) {
			for (Map.Entry<String, List<CompareType>> e : fieldCompareTypes.entrySet()) {
				map.put(e.getKey(), e.getValue() == null ? new ArrayList<>() : new ArrayList<>(e.getValue()));
			}
		}
		return map;
	}
}
