package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * Loads the full names of the organisations an organisation field shows, all at once for a batch
 * of values, when the field displays full names. An organisation's full name is the names from its
 * top parent down to itself, joined by {@value #SEPARATOR}. The loaded names are kept for the
 * current request (thread) under the field's base entity until resetOrgDatas, and read with
 * getOrgFullName.
 */
public class OrgFullNameService {

	/** The display property that asks for the full name. */
	public static final String FULL_NAME = "fullname";

	/** Joins the names of an organisation's parents and its own name. */
	public static final String SEPARATOR = "_";

	private static final String CACHE_KEY_PREFIX = "OrgFullNameService.";

	private static final String PARENT = "parent";

	private static final String NAME = "name";

	private final BasedataProp basedataProp;

	public OrgFullNameService(BasedataProp basedataProp) {
		this.basedataProp = basedataProp;
	}

	/**
	 * True when the display property asks for the full name and there is an organisation record to
	 * show.
	 */
	public boolean isNeedReLoadOrgData(DynamicObject data, String displayProp) {
		return data != null && displayProp != null && displayProp.toLowerCase().contains(FULL_NAME);
	}

	/**
	 * Loads the full names of the value's organisations (one record, or the items of a
	 * multi-select collection) when the display property asks for them.
	 */
	public void preLoadOrgData(Object value, String displayProp) {
		List<Long> ids = new ArrayList<>();
		DynamicObject first = null;
		if (value instanceof DynamicObject) {
			first = (DynamicObject) value;
			addId(ids, first.getPkValue());
		} else if (value instanceof DynamicObjectCollection) {
			for (DynamicObject item : (DynamicObjectCollection) value) {
				Object org = item.get("fbasedataid");
				if (org instanceof DynamicObject) {
					if (first == null) {
						first = (DynamicObject) org;
					}
					addId(ids, ((DynamicObject) org).getPkValue());
				}
			}
		}
		if (!ids.isEmpty() && isNeedReLoadOrgData(first, displayProp)) {
			reLoadOrgData(ids);
		}
	}

	private static void addId(List<Long> ids, Object pk) {
		if (pk instanceof Number && !ids.contains(((Number) pk).longValue())) {
			ids.add(((Number) pk).longValue());
		}
	}

	/**
	 * Loads the organisations with these ids (and their parents) and keeps their full names for
	 * this request.
	 */
	public void reLoadOrgData(List<Long> ids) {
		Map<Object, String> fullNames = getCached(getEntityId());
		Map<Object, DynamicObject> orgs = new HashMap<>();
		Set<Object> toLoad = new HashSet<>(ids);
		ORM orm = ORM.create();
		while (!toLoad.isEmpty()) {
			List<DynamicObject> found = orm.find(getEntityId(),
					new QFilter[] { new QFilter("id", "in", new ArrayList<>(toLoad)) });
			toLoad.clear();
			for (DynamicObject org : found) {
				orgs.put(key(org.getPkValue()), org);
			}
			for (DynamicObject org : found) {
				Object parentId = parentId(org);
				if (parentId != null && !orgs.containsKey(key(parentId))) {
					toLoad.add(parentId);
				}
			}
		}
		for (Long id : ids) {
			DynamicObject org = orgs.get(key(id));
			if (org != null) {
				fullNames.put(key(id), fullName(org, orgs));
			}
		}
		ThreadCache.put(CACHE_KEY_PREFIX + getEntityId(), fullNames);
	}

	/**
	 * Drops the full names loaded for this field's base entity.
	 */
	public void resetOrgDatas() {
		ThreadCache.put(CACHE_KEY_PREFIX + getEntityId(), null);
	}

	/**
	 * The full name loaded in this request for the organisation of the base entity, or null when
	 * none was loaded.
	 */
	public static String getOrgFullName(String baseEntityId, Object orgId) {
		Map<Object, String> fullNames = ThreadCache.get(CACHE_KEY_PREFIX + baseEntityId, () -> null);
		return fullNames == null ? null : fullNames.get(key(orgId));
	}

	private String getEntityId() {
		String entityId = basedataProp == null ? null : basedataProp.getBaseEntityId();
		return entityId == null ? "bos_org" : entityId;
	}

	private static Map<Object, String> getCached(String entityId) {
		Map<Object, String> cached = ThreadCache.get(CACHE_KEY_PREFIX + entityId, () -> null);
		return cached == null ? new HashMap<>() : cached;
	}

	private static Object key(Object id) {
		return id instanceof Number ? (Object) ((Number) id).longValue() : id;
	}

	private static Object parentId(DynamicObject org) {
		if (!org.containsProperty(PARENT)) {
			return null;
		}
		Object parent = org.get(PARENT);
		Object id = parent instanceof DynamicObject ? ((DynamicObject) parent).getPkValue() : parent;
		return id instanceof Number && ((Number) id).longValue() == 0L ? null : id;
	}

	private static String fullName(DynamicObject org, Map<Object, DynamicObject> orgs) {
		List<String> names = new ArrayList<>();
		Set<Object> seen = new HashSet<>();
		DynamicObject current = org;
		while (current != null && seen.add(key(current.getPkValue()))) {
			Object name = current.get(NAME);
			names.add(0, name == null ? "" : name.toString());
			Object parentId = parentId(current);
			current = parentId == null ? null : orgs.get(key(parentId));
		}
		return String.join(SEPARATOR, names);
	}
}
