package kd.bos.list.query.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.NumberPrecision;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.SummaryResult;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * Totals the summary fields of a list query over the stored records (ORM store). A field of an
 * entry is totalled over the entry rows, and the query's filters are then checked per row: a
 * row counts when the filters hold for the record with that single row in its entry. A header
 * field is totalled over the records passing the filters.
 */
public final class SumQuery {

	private SumQuery() {
	}

	/** One result per summary field (its key), the total kept at the largest scale of its values. */
	public static List<SummaryResult> getSummaryResults(QueryBuilder queryBuilder) {
		IDataEntityType type = queryBuilder.getEntityType();
		List<DynamicObject> records = ORM.create().find(queryBuilder.getEntityName(), null);
		List<SummaryResult> results = new ArrayList<>();
		for (ListField field : queryBuilder.getSummaryFields()) {
			String key = field.getKey();
			String entryKey = entryOf(type, key);
			BigDecimal sum = BigDecimal.ZERO;
			int scale = 0;
			for (DynamicObject record : records) {
				if (entryKey == null) {
					if (QFilter.testAll(queryBuilder.getFilters(), record)) {
						BigDecimal v = number(record.get(key));
						if (v != null) {
							sum = sum.add(v);
							scale = Math.max(scale, v.scale());
						}
					}
					continue;
				}
				Object rows = record.get(entryKey);
				if (!(rows instanceof List)) {
					continue;
				}
				for (Object row : (List<?>) rows) {
					if (!(row instanceof DynamicObject) || !passes(queryBuilder.getFilters(), record, entryKey, row)) {
						continue;
					}
					BigDecimal v = number(((DynamicObject) row).get(key));
					if (v != null) {
						sum = sum.add(v);
						scale = Math.max(scale, v.scale());
					}
				}
			}
			results.add(new SummaryResult(key, new NumberPrecision(sum, scale)));
		}
		return results;
	}

	/** The entry key whose row type holds the field, or null for a header field. */
	private static String entryOf(IDataEntityType type, String key) {
		if (type == null) {
			return null;
		}
		if (type.getProperties().get(key) != null) {
			return null;
		}
		for (IDataEntityProperty p : type.getProperties()) {
			if (p instanceof ICollectionProperty) {
				IDataEntityType item = ((ICollectionProperty) p).getItemType();
				if (item != null && item.getProperties().get(key) != null) {
					return p.getName();
				}
			}
		}
		return null;
	}

	/** The filters tested on the record's values with the entry holding only the given row. */
	private static boolean passes(QFilter[] filters, DynamicObject record, String entryKey, Object row) {
		if (filters == null || filters.length == 0) {
			return true;
		}
		Map<String, Object> view = new HashMap<>();
		for (IDataEntityProperty p : record.getDataEntityType().getProperties()) {
			view.put(p.getName(), record.get(p.getName()));
		}
		view.put(entryKey, row);
		for (QFilter f : filters) {
			if (f != null && !f.test(view)) {
				return false;
			}
		}
		return true;
	}

	private static BigDecimal number(Object v) {
		if (v instanceof BigDecimal) {
			return (BigDecimal) v;
		}
		if (v instanceof Number) {
			return new BigDecimal(v.toString());
		}
		return null;
	}
}
