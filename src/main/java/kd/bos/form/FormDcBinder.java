/*
 * Adjusts metadata JSON binding for forms. Element names resolve first through ControlTypes and
 * then, for dotted names, through the ORM type of a registered class. A property declared as Map
 * has its read action wrapped so the JSON value is converted before it is assigned: for a
 * LocaleString property the map becomes a LocaleString, and any other map is walked so that nested
 * objects shaped like resource references are replaced by LocaleString instances. JSON entries the
 * binder does not recognize are kept in a Control's custom properties on read and merged back on
 * write, so they survive a round trip.
 */
package kd.bos.form;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.IMetadataResourceProvider;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.serialization.ISetJsonValueAction;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.meta.resource.MetadataResourceFactory;
import kd.bos.form.control.Control;

class FormDcBinder extends DcBinder {

	/**
	 * Hands the metadata resource provider to the base binder before any binding runs.
	 */
	FormDcBinder() {
		 IMetadataResourceProvider resourceProvider = MetadataResourceFactory.getResourceProvider();
		 super.setResourceProvider(resourceProvider);
	}

	public IDataEntityType tryBindToType(String elementName,
			Map<String, String> attributes) {
		IDataEntityType ret = ControlTypes.getDataEntityType(elementName);
		// Only names containing a dot are tried as class names through TypesContainer; a plain
		// name that ControlTypes does not know yields null.
		if (ret == null && elementName.contains(".")) {
			Class<?> clasz = TypesContainer.getOrRegister(elementName);
			if (clasz != null) {
				ret = OrmUtils.getDataEntityType(clasz);
			}
		}
		return ret;
	}

	@Override
	public ISetJsonValueAction bindJSONReadAction(Class<?> dataType,
			ISetJsonValueAction defaultAction) {
		// This is an exact class comparison, so only a property declared as Map itself is wrapped;
		// subtypes such as HashMap use the base binding.
		if (Map.class == dataType) {
			return new MapJsonReadActionWarpper(defaultAction);
		}
		return super.bindJSONReadAction(dataType, defaultAction);
	}

	/**
	 * Converts the raw JSON value first, then delegates to the wrapped action, which does the
	 * actual assignment onto the object.
	 */
	static class MapJsonReadActionWarpper implements ISetJsonValueAction {

		private ISetJsonValueAction defaultAction;

		MapJsonReadActionWarpper(ISetJsonValueAction real) {
			this.defaultAction = real;
		}

		@Override
		public void apply(ISimpleProperty sp, Object jValue, Object obj) {
			jValue = convertLocaleMetaValue(sp, jValue);
			this.defaultAction.apply(sp, jValue, obj);
		}

		/**
		 * Values that are not maps, and calls with no property, pass through unchanged. For a
		 * LocaleString property each key becomes a locale item, with values turned into strings
		 * and nulls kept as null. Any other map is rewritten in place, and the same instance is
		 * returned.
		 */
		private Object convertLocaleMetaValue(ISimpleProperty sp, Object obj) {
			if ((sp == null) || (!(obj instanceof Map))) {
				return obj;
			}
			Map<String, Object> map = (Map) obj;
			if (LocaleString.class.isAssignableFrom(sp.getPropertyType())) {
				LocaleString metaLocaleString = new LocaleString();
				metaLocaleString
						.setResourceProvider(MetadataResourceFactory.getResourceProvider());
				for (Map.Entry<String, Object> it : map.entrySet()) {
					metaLocaleString.setItem(it.getKey(), it.getValue() == null ? null
							: it.getValue().toString());
				}
				obj = metaLocaleString;
			} else {
				rebuildRootNode(map);
			}
			return obj;
		}

		/**
		 * Only the root's children are examined, so the root map itself is never replaced here.
		 */
		private static void rebuildRootNode(Map<String, Object> root) {
			Iterator<Map.Entry<String, Object>> iterator = root.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, Object> entry = iterator.next();
				if ((entry.getValue() instanceof List)) {
					tryReplaceArrayNode((List) entry.getValue());
				} else if ((entry.getValue() instanceof Map)) {
					tryReplaceObjectNode(root, entry.getKey(), entry.getValue());
				}
			}
		}

		/**
		 * Elements that are maps are checked or descended into; elements that are lists or scalars
		 * are left as they are.
		 */
		private static void tryReplaceArrayNode(List<Object> arrayNode) {
			if ((arrayNode == null) || (arrayNode.size() <= 0)) {
				return;
			}
			for (int i = 0; i < arrayNode.size(); i++) {
				tryReplaceArrayNode(arrayNode, i, arrayNode.get(i));
			}
		}

		/**
		 * A map that qualifies as a resource node is replaced under its key in the parent.
		 * Otherwise each of its entries is visited, with that map as the new parent.
		 */
		private static void tryReplaceObjectNode(Map<String, Object> parent, String key,
				Object value) {
			if ((value instanceof List)) {
				tryReplaceArrayNode((List) value);
			} else if ((value instanceof Map)) {
				RefObject<LocaleString> ref = new RefObject();
				boolean islocale = isLocaleResNode((Map) value, ref);
				if ((islocale) && (ref.getValue() != null)) {
					parent.put(key, ref.getValue());
				} else {
					Iterator<Map.Entry<String, Object>> iterator = ((Map) value).entrySet()
							.iterator();
					while (iterator.hasNext()) {
						Map.Entry<String, Object> entry = iterator.next();
						tryReplaceObjectNode((Map) value, entry.getKey(),
								entry.getValue());
					}
				}
			}
		}

		/**
		 * A node qualifies only if resId is not blank, every non-null value is a String, and resId
		 * splits at its first dot into two parts. For example,
		 * {"resId":"form.title_1","zh_CN":"X"} gives resName "form", resourceId "title_1" and the
		 * item zh_CN = "X". "a.b.c" splits into "a" and "b.c", while "abc" fails. Null values are
		 * skipped rather than disqualifying the node.
		 */
		private static boolean isLocaleResNode(Map<String, Object> node,
				RefObject<LocaleString> convert) {
			if ((node == null) || (convert == null)) {
				return false;
			}
			Object resIdValue = node.get("resId");
			if (StringUtils.isBlank(resIdValue)) {
				return false;
			}
			boolean maybeLocalValue = true;
			LocaleString localeString = new LocaleString();
			localeString.setResourceProvider(MetadataResourceFactory.getResourceProvider());
			Iterator<Map.Entry<String, Object>> iterator = node.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, Object> entry = iterator.next();
				if (entry.getValue() == null) {
					continue;
				}
				if (!maybeLocalValue) {
					break;
				}
				if (!(entry.getValue() instanceof String)) {
					maybeLocalValue = false;
					break;
				}
				if (!entry.getKey().equals("resId")) {
					localeString.put(entry.getKey(), (String) entry.getValue());
				} else {
					maybeLocalValue = true;
					String resId = (String) entry.getValue();
					if (StringUtils.isBlank(resId)) {
						maybeLocalValue = false;
						break;
					}
					String[] resSegments = resId.split("\\.", 2);
					if (resSegments.length != 2) {
						maybeLocalValue = false;
						break;
					}
					localeString.setResName(resSegments[0]);
					localeString.setResourceId(resSegments[1]);
				}
			}
			if (maybeLocalValue) {
				convert.setValue(localeString);
			}
			return maybeLocalValue;
		}

		private static void tryReplaceArrayNode(List<Object> parent, int index,
				Object value) {
			if ((value instanceof Map)) {
				tryReplaceArrayObjectNode(parent, index, (Map) value);
			}
		}

		/**
		 * Uses the same rule as tryReplaceObjectNode, but a qualifying element is replaced with
		 * set by index, so the list size stays fixed during the caller's index loop.
		 */
		private static void tryReplaceArrayObjectNode(List<Object> parent, int index,
				Map<String, Object> value) {
			RefObject<LocaleString> ref = new RefObject();
			boolean islocale = isLocaleResNode(value, ref);
			if ((islocale) && (ref.getValue() != null)) {
				parent.set(index, ref.getValue());
			} else {
				Iterator<Map.Entry<String, Object>> iterator = value.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, Object> entry = iterator.next();
					tryReplaceObjectNode(value, entry.getKey(), entry.getValue());
				}
			}
		}
	}

	public void readCustomJsonProperty(Map.Entry<String, Object> kv, Object entity) {
		if ((entity instanceof Control)) {
			((Control) entity).getCustomProperties().put(kv.getKey(), kv.getValue());
		}
	}

	@Override
	public void writeCustomJsonProperties(Map<String, Object> serObj, Object current,
			Object base) {
		// Custom properties are added after the base output, so when a key clashes the custom
		// value overwrites the one super wrote.
		super.writeCustomJsonProperties(serObj, current, base);
		if ((current instanceof Control)) {
			serObj.putAll(((Control) current).getCustomProperties());
		}
	}
}
