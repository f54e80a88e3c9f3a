package kd.bos.list.query;

import java.util.List;
import java.util.UUID;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * Writes users' filter schemes. Each scheme is kept in the ORM store as one bos_filterscheme
 * record: its id, form, owner, flags and share id as columns (so SchemeQuery can filter on them)
 * and the whole scheme as JSON in "data". SchemeQuery reads them back.
 */
public final class SchemeWriter {

	/** Entity name of the stored scheme records. */
	static final String ENTITY = "bos_filterscheme";

	static final DynamicObjectType TYPE = createType();

	private SchemeWriter() {
	}

	private static DynamicObjectType createType() {
		DynamicObjectType type = new DynamicObjectType(ENTITY);
		DynamicSimpleProperty id = new DynamicSimpleProperty("id", String.class);
		id.setPrimaryKey(true);
		type.registerProperty(id);
		type.registerSimpleProperty("formid", String.class);
		type.registerSimpleProperty("userid", Long.class);
		type.registerSimpleProperty("schemeid", String.class);
		type.registerSimpleProperty("isdefault", Boolean.class);
		type.registerSimpleProperty("isfixed", Boolean.class);
		type.registerSimpleProperty("isshare", Boolean.class);
		type.registerSimpleProperty("data", String.class);
		return type;
	}

	/**
	 * Stores the scheme, replacing the stored one with the same id. A scheme without id gets a new
	 * one, set on the object. A scheme saved as default clears the default flag of the owner's
	 * other schemes of the form.
	 */
	public static void saveScheme(FilterScheme scheme) {
		if (scheme.getId() == null || scheme.getId().trim().isEmpty()) {
			scheme.setId(UUID.randomUUID().toString());
		}
		if (scheme.isDefault()) {
			for (FilterScheme other : new SchemeQuery().getSchemeList(scheme.getFormId(), scheme.getUserId())) {
				if (other.isDefault() && !other.getId().equals(scheme.getId())) {
					other.setDefault(false);
					store(other);
				}
			}
		}
		store(scheme);
	}

	/** Removes the stored scheme; false when there is none with the id. */
	public static boolean deleteScheme(String id) {
		DynamicObject row = find(id);
		if (row == null) {
			return false;
		}
		ORM.create().remove(ENTITY, row.getPkValue());
		return true;
	}

	/**
	 * Records the scheme's own id as its share id (the id share records refer to), unless it has
	 * one already; nothing happens for an unknown id.
	 */
	public static void copyIDToSchemeId(String id) {
		DynamicObject row = find(id);
		if (row != null) {
			Object schemeId = row.get("schemeid");
			if (schemeId == null || schemeId.toString().trim().isEmpty()) {
				row.set("schemeid", row.get("id"));
				ORM.create().save(row);
			}
		}
	}

	static DynamicObject find(String id) {
		if (id == null) {
			return null;
		}
		List<DynamicObject> rows = ORM.create().find(ENTITY, new QFilter[] { new QFilter("id", "=", id) });
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** Writes the scheme's record, keeping the share id a stored record of the same id has. */
	private static void store(FilterScheme scheme) {
		DynamicObject old = find(scheme.getId());
		Object schemeId = old == null ? null : old.get("schemeid");
		DynamicObject row = new DynamicObject(TYPE);
		row.set("id", scheme.getId());
		row.set("formid", scheme.getFormId());
		row.set("userid", scheme.getUserId());
		row.set("schemeid", schemeId);
		row.set("isdefault", scheme.isDefault());
		row.set("isfixed", scheme.isFixed());
		row.set("isshare", scheme.isShare());
		row.set("data", SerializationUtils.toJsonString(scheme));
		ORM.create().save(row);
	}
}
