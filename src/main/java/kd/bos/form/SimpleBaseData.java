package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * The ids and display values of basedata records picked in a lookup list, in the order they were
 * picked, for a filter row to show.
 */
public class SimpleBaseData {

	private final List<String> ids = new ArrayList<>();

	private final List<Object> values = new ArrayList<>();

	public List<String> getIds() {
		return ids;
	}

	public List<Object> getValues() {
		return values;
	}

	/**
	 * Loads the picked records of the basedata type. The value shown for each is the property the
	 * filter field names after its first dot (as "number" in "material.number") when the basedata
	 * has it, otherwise its name. Picked ids with no stored record are left out. fieldKey and
	 * dataEntityType name the referencing field and its entity; they do not change what is read.
	 */
	public static SimpleBaseData loadSimpleBaseDataWithPkToName(BasedataEntityType entityType,
			ListSelectedRowCollection rows, String fieldKey, MainEntityType dataEntityType, String fieldName) {
		SimpleBaseData data = new SimpleBaseData();
		if (rows == null || rows.isEmpty()) {
			return data;
		}
		List<Object> pks = new ArrayList<>(rows.size());
		for (ListSelectedRow row : rows) {
			pks.add(row.getPrimaryKeyValue());
		}
		String pkName = entityType.getPrimaryKey().getName();
		List<DynamicObject> found = ORM.create().find(entityType.getName(),
				new QFilter[] { new QFilter(pkName, "in", pks) });
		Map<String, DynamicObject> byPk = new HashMap<>(found.size());
		for (DynamicObject obj : found) {
			byPk.put(String.valueOf(obj.getPkValue()), obj);
		}
		String displayName = entityType.getNameProperty();
		int dot = fieldName == null ? -1 : fieldName.indexOf('.');
		if (dot >= 0) {
			IDataEntityProperty named = entityType.findProperty(fieldName.substring(dot + 1));
			if (named != null) {
				displayName = named.getName();
			}
		}
		for (Object pk : pks) {
			DynamicObject obj = byPk.get(String.valueOf(pk));
			if (obj == null) {
				continue;
			}
			data.ids.add(String.valueOf(obj.getPkValue()));
			Object value = displayName == null ? null : obj.get(displayName);
			data.values.add(value == null ? "" : value.toString());
		}
		return data;
	}
}
