package kd.bos.filter;

import java.util.List;
import java.util.Map;

import kd.bos.entity.filter.FilterScheme;

/**
 * What the scheme bar hands to the save callback: the rows the user saved (maps of lists under
 * FieldName, Compare, Value...) and the scheme as stored.
 */
public class FilterSchemeData {

	private final List<Map<String, List<Object>>> schemeRows;
	private final FilterScheme filterScheme;

	public FilterSchemeData(List<Map<String, List<Object>>> schemeRows, FilterScheme filterScheme) {
		this.schemeRows = schemeRows;
		this.filterScheme = filterScheme;
	}

	public List<Map<String, List<Object>>> getSchemeRows() {
		return schemeRows;
	}

	public FilterScheme getFilterScheme() {
		return filterScheme;
	}
}
