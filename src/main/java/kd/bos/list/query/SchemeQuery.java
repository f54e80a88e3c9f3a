package kd.bos.list.query;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * Reads the filter schemes SchemeWriter stored. Every call reads the store again, so a scheme
 * saved or deleted since is seen at once; each result is a new object.
 */
public class SchemeQuery {

	/** The stored scheme with the id, or null when there is none (for example a deleted one). */
	public FilterScheme getScheme(String schemeId) {
		DynamicObject row = SchemeWriter.find(schemeId);
		return row == null ? null : toScheme(row);
	}

	/** The schemes the user owns on the form, in the order they were first saved. */
	public List<FilterScheme> getSchemeList(String formId, long userId) {
		List<FilterScheme> schemes = new ArrayList<>();
		QFilter[] filters = { new QFilter("formid", "=", formId), new QFilter("userid", "=", userId) };
		for (DynamicObject row : ORM.create().find(SchemeWriter.ENTITY, filters)) {
			schemes.add(toScheme(row));
		}
		return schemes;
	}

	/** The schemes the user owns on every form, in the order they were first saved. */
	public List<FilterScheme> getSchemeList(long userId) {
		List<FilterScheme> schemes = new ArrayList<>();
		for (DynamicObject row : ORM.create().find(SchemeWriter.ENTITY, new QFilter[] { new QFilter("userid", "=", userId) })) {
			schemes.add(toScheme(row));
		}
		return schemes;
	}

	private static FilterScheme toScheme(DynamicObject row) {
		return SerializationUtils.fromJsonString((String) row.get("data"), FilterScheme.class);
	}
}
