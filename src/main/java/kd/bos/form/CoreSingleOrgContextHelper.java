package kd.bos.form;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.property.OrgProp;
import kd.bos.param.ParameterReader;

/**
 * Single-organisation mode: when the tenant runs with one organisation, organisation fields carry
 * no choice, so filter grids and list columns hide them. The mode is the public parameter
 * {@value #SINGLE_ORG_MODE}.
 */
public final class CoreSingleOrgContextHelper {

	/** Public parameter that switches single-organisation mode on ("true" or Boolean true). */
	public static final String SINGLE_ORG_MODE = "issingleorgmode";

	private static final String FIELD_NAME = "fieldName";

	private CoreSingleOrgContextHelper() {
	}

	/**
	 * True when the tenant's public parameters switch single-organisation mode on.
	 */
	public static boolean isSingleOrgMode() {
		Object mode = ParameterReader.loadPublicParameterFromCache().get(SINGLE_ORG_MODE);
		return mode != null && Boolean.parseBoolean(String.valueOf(mode));
	}

	/**
	 * True when the filter field is (a property of) an organisation field, so single-organisation
	 * mode hides it.
	 */
	public static boolean isNeedHideOrg(FilterField filterField) {
		return filterField != null && filterField.getLatestParent() instanceof OrgProp;
	}

	/**
	 * In single-organisation mode, drops from every column list of the map the columns whose field
	 * (the first segment of "fieldName") is an organisation field of the entity. Outside that mode
	 * the lists are left as they are.
	 */
	public static void createFilterGridSingleOrgContext(Map<String, List<Map<String, Object>>> fieldMap,
			MainEntityType mainEntityType) {
		if (fieldMap == null || mainEntityType == null || !isSingleOrgMode()) {
			return;
		}
		for (List<Map<String, Object>> columns : fieldMap.values()) {
			if (columns == null) {
				continue;
			}
			Iterator<Map<String, Object>> it = columns.iterator();
			while (it.hasNext()) {
				Object fieldName = it.next().get(FIELD_NAME);
				if (fieldName == null) {
					continue;
				}
				IDataEntityProperty prop = mainEntityType.findProperty(fieldName.toString().split("\\.")[0]);
				if (prop instanceof OrgProp) {
					it.remove();
				}
			}
		}
	}
}
