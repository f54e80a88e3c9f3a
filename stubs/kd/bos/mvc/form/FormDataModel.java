// Stand-in for the platform's FormDataModel: the form's data model: one DynamicObject with its entries, rows by entry key, focused rows, entry filter and sort, context variables.
package kd.bos.mvc.form;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.EntryInfo;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.DragRowGridToGridEventArgs;
import kd.bos.entity.datamodel.events.ModelEventProxy;
import kd.bos.entity.datamodel.events.PropChangedContainer;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.entryfilter.EntryQueryParam;
import kd.bos.entity.userconfig.UserConfig;
import kd.bos.exception.KDBizException;
import kd.bos.form.IClientViewProxy;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.userconfig.UserConfigWriter;

/**
 * Entries are the collection properties of the entity type (multi-select basedata fields are
 * values, not entries), found by key at any depth. A row key is the row's absolute index in its
 * entry; the rows of a sub-entry are those under the current row of its parent entry unless a
 * parent row is given. An entry's current row follows the focus row its grid gets from the
 * client (followGridFocus). Every row carries its 1-based position in "seq".
 *
 * A basedata field set to a primary key (or keys) gets copies of the record(s) in the ORM store (ORM.load); a
 * date field set to date text gets the date, a number field set to number text the number.
 * Value changes and row changes outside an init block (beginInit ... endInit) are recorded
 * (getDataChanged, getChangeDesc) and value changes are passed to the PropChangedContainer
 * service. The host registers further services (the page cache...) with putService.
 */
public class FormDataModel implements IDataModel {
	private static final int DEFAULT_ENTRY_PAGE_SIZE = 100;
	private static final String SEQ = "seq";
	private static final String PARENT_ID = "pid";

	private MainEntityType dataEntityType;
	private DynamicObject dataEntity;
	private final Map<String, Integer> currentRows = new HashMap<>();
	/** The grid focus rows last seen, by entry (see followGridFocus). */
	private final Map<String, Integer> seenFocusRows = new HashMap<>();
	private final Map<String, EntryQueryParam> queryParams = new HashMap<>();
	private final Map<String, EntryInfo> entryInfos = new HashMap<>();
	private final Map<String, List<Object>> deletedRows = new HashMap<>();
	private final Map<String, Object> contextVariables = new HashMap<>();
	private final Map<Class<?>, Object> services = new HashMap<>();
	private final List<String> changes = new ArrayList<>();
	private final PropChangedContainer propChangedContainer = new PropChangedContainer();
	private boolean dataChanged;
	private int initDepth;
	private int entryPageSize = DEFAULT_ENTRY_PAGE_SIZE;
	private boolean useTableCache;
	private Map<String, DynamicObject> keptIn;
	private String keptName;

	public FormDataModel() {
		services.put(PropChangedContainer.class, propChangedContainer);
		services.put(ModelEventProxy.class, new ModelEventProxy());
	}

	public FormDataModel(MainEntityType dataEntityType) {
		this();
		this.dataEntityType = dataEntityType;
	}

	/** Sets the entity type and replaces the data with a new, empty object of it. */
	public DynamicObject createNewData(MainEntityType type) {
		this.dataEntityType = type;
		return createNewData();
	}

	public void setDataEntity(DynamicObject dataEntity) {
		createNewData(dataEntity);
	}

	/** Registers a service the model hands out through getService (the host's page cache...). */
	public void putService(Class<?> serviceClass, Object service) {
		services.put(serviceClass, service);
	}

	public void setEntryPageSize(int entryPageSize) {
		this.entryPageSize = entryPageSize;
	}

	/**
	 * The primary key of the organisation in the entity's main-org field, or null (what a bill's
	 * model answers as IBillModel).
	 */
	public Long getMainOrgId() {
		String mainOrg = dataEntityType == null ? null : dataEntityType.getMainOrg();
		if (StringUtils.isBlank(mainOrg) || dataEntity == null) {
			return null;
		}
		Object v = getValue(mainOrg);
		Object pk = v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
		return pk == null || StringUtils.isBlank(pk.toString()) ? null : Long.valueOf(pk.toString());
	}

	// ---------------------------------------------------------------- data

	@Override
	public MainEntityType getDataEntityType() {
		return dataEntityType;
	}

	@Override
	public DynamicObject getDataEntity() {
		return dataEntity;
	}

	/**
	 * The data with the entry rows it holds: a paged entry keeps its loaded batch (the other
	 * batches stay in the row source until fetched).
	 */
	@Override
	public DynamicObject getDataEntity(boolean includeEntryRows) {
		return dataEntity;
	}

	@Override
	public DynamicObject createNewData() {
		if (dataEntityType == null) {
			throw new IllegalStateException("the data model has no entity type");
		}
		return createNewData((DynamicObject) dataEntityType.createInstance());
	}

	@Override
	public DynamicObject createNewData(DynamicObject data) {
		beginInit();
		try {
			currentRows.clear();
			queryParams.clear();
			entryInfos.clear();
			deletedRows.clear();
			changes.clear();
			dataChanged = false;
			dataEntity = data;
			if (data != null && data.getDataEntityType() instanceof MainEntityType) {
				dataEntityType = (MainEntityType) data.getDataEntityType();
			}
		} finally {
			endInit();
		}
		return dataEntity;
	}

	/** A new model holding the object as its data, with this model's services. */
	@Override
	public IDataModel getBasePropEditDataModel(MainEntityType type, DynamicObject basedataObject) {
		FormDataModel model = new FormDataModel(type);
		for (Map.Entry<Class<?>, Object> service : services.entrySet()) {
			if (service.getKey() != PropChangedContainer.class && service.getKey() != ModelEventProxy.class
					&& service.getKey() != IClientViewProxy.class) {
				model.putService(service.getKey(), service.getValue());
			}
		}
		model.createNewData(basedataObject);
		return model;
	}

	@Override
	public IDataEntityProperty getProperty(String name) {
		DynamicObjectType type = rootType();
		return type == null || name == null ? null : type.findProperty(name);
	}

	private DynamicObjectType rootType() {
		return dataEntity != null && dataEntity.getDataEntityType() != null ? dataEntity.getDataEntityType()
				: dataEntityType;
	}

	private DynamicObject requireData() {
		if (dataEntity == null) {
			throw new IllegalStateException("the data model holds no data");
		}
		return dataEntity;
	}

	// ---------------------------------------------------------------- values

	@Override
	public Object getValue(String propName) {
		return getValue(propName, -1, -1);
	}

	@Override
	public Object getValue(String propName, int rowIndex) {
		return getValue(propName, rowIndex, -1);
	}

	/** A head field ignores the rows; an entry field is read from that row (null when there is none). */
	@Override
	public Object getValue(String propName, int rowIndex, int parentRowIndex) {
		IDataEntityProperty prop = getProperty(propName);
		if (prop == null) {
			DynamicObject data = requireData();
			if (data.containsProperty(propName)) {
				return data.get(propName);
			}
			// "<basedata field>_id": the id of the field's record
			IDataEntityProperty ref = propName.endsWith("_id") ? getProperty(propName.substring(0, propName.length() - 3)) : null;
			if (ref instanceof BasedataProp) {
				Object record = getValue(ref.getName(), rowIndex, parentRowIndex);
				return record instanceof DynamicObject ? ((DynamicObject) record).getPkValue() : record;
			}
			throw new IllegalArgumentException("no property " + propName + " in " + rootType());
		}
		DynamicObject owner = owner(prop, rowIndex, parentRowIndex);
		return owner == null ? null : owner.get(prop.getName());
	}

	@Override
	public void setValue(String propName, Object value) {
		setValue(propName, value, -1, -1);
	}

	@Override
	public void setValue(String propName, Object value, int rowIndex) {
		setValue(propName, value, rowIndex, -1);
	}

	@Override
	public void setValue(String propName, Object value, int rowIndex, int parentRowIndex) {
		IDataEntityProperty prop = getProperty(propName);
		if (prop == null) {
			throw new IllegalArgumentException("no property " + propName + " in " + rootType());
		}
		DynamicObject owner = owner(prop, rowIndex, parentRowIndex);
		if (owner == null) {
			throw new IllegalArgumentException("no row " + rowIndex + " in the entry of " + propName);
		}
		setValue(prop, owner, value);
	}

	@Override
	public void setValue(IDataEntityProperty property, DynamicObject obj, Object value) {
		Object stored = toStoredValue(property, obj, value);
		Object old = obj.getDataStorage().getLocalValue(property);
		if (property instanceof BasedataProp) {
			// the record and, beside it, its id ("<name>_id")
			property.setValue(obj, stored);
		} else {
			obj.set(property.getName(), stored);
		}
		if (!Objects.equals(old, stored)) {
			obj.getLastDirty().set(0);
			if (initDepth == 0) {
				int row = rowIndexOf(obj);
				recordChange(caption(property) + (row < 0 ? "" : "[" + (row + 1) + "]") + ": " + text(old) + " -> "
						+ text(stored));
				propChangedContainer.propertyChanged(
						new PropChangedContainer.PropertyChange(property.getName(), row, old, stored));
			}
		}
	}

	/**
	 * A basedata field given primary keys gets the records (a key with no record gives null); a
	 * multi-select one takes keys, records or a key -> record map, in order, and holds a row of
	 * its item type per record (the record under "fbasedataid", its id beside it).
	 */
	private Object toStoredValue(IDataEntityProperty prop, DynamicObject owner, Object value) {
		if (prop instanceof MulBasedataProp && value != null) {
			return toMulBasedataRows((MulBasedataProp) prop, owner, value);
		}
		if (value == null || value instanceof DynamicObject || value instanceof DynamicObjectCollection) {
			return value;
		}
		if (prop instanceof DateTimeProp && value instanceof String) {
			return toDate((DateTimeProp) prop, (String) value);
		}
		if (value instanceof String && prop.getPropertyType() != null
				&& Number.class.isAssignableFrom(prop.getPropertyType())) {
			return toNumber(prop, (String) value);
		}
		DynamicObjectType type = complexType(prop, owner);
		if (type == null) {
			return value;
		}
		return loadReferenceData(type, value);
	}

	/** The rows of a multi-select field for keys, records, item rows or a key -> record map; unknown keys are left out. */
	private MulBasedataDynamicObjectCollection toMulBasedataRows(MulBasedataProp prop, DynamicObject owner, Object value) {
		Collection<?> items = value instanceof Map ? ((Map<?, ?>) value).values()
				: value instanceof Collection ? (Collection<?>) value
						: value instanceof Object[] ? Arrays.asList((Object[]) value) : Arrays.asList(value);
		DynamicObjectType itemType = prop.getItemType();
		BasedataProp ref = prop.getRefBaseProp();
		DynamicObjectType type = complexType(prop, owner);
		MulBasedataDynamicObjectCollection rows = new MulBasedataDynamicObjectCollection(itemType, owner);
		for (Object item : items) {
			if (item instanceof DynamicObject && ((DynamicObject) item).getDataEntityType() == itemType) {
				rows.add((DynamicObject) item);
				continue;
			}
			DynamicObject record = item instanceof DynamicObject ? (DynamicObject) item : loadReferenceData(type, item);
			if (record != null) {
				DynamicObject row = new DynamicObject(itemType);
				ref.setValue(row, record);
				rows.add(row);
			}
		}
		return rows;
	}

	/**
	 * Date text ("yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss") set into a date field, read in the field's
	 * time zone; blank text gives null.
	 */
	private static Date toDate(DateTimeProp prop, String text) {
		if (StringUtils.isBlank(text)) {
			return null;
		}
		String pattern = text.trim().length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
		try {
			return prop.getTimeZone(0L).parse(text.trim(), new SimpleDateFormat(pattern));
		} catch (ParseException e) {
			throw new KDBizException(String.format("%s: %s is no date", prop.getName(), text));
		}
	}

	/** Number text set into a number field, as the field's type; blank text gives null. */
	private static Object toNumber(IDataEntityProperty prop, String text) {
		if (StringUtils.isBlank(text)) {
			return null;
		}
		BigDecimal number;
		try {
			number = new BigDecimal(text.trim());
		} catch (NumberFormatException e) {
			throw new KDBizException(String.format("%s: %s is no number", prop.getName(), text));
		}
		Class<?> type = prop.getPropertyType();
		if (type == Integer.class) {
			return number.intValue();
		}
		if (type == Long.class) {
			return number.longValue();
		}
		return number;
	}

	/** The basedata type a field refers to, or null for other fields. */
	private static DynamicObjectType complexType(IDataEntityProperty prop, DynamicObject owner) {
		IDataEntityType type = null;
		if (prop instanceof DynamicComplexProperty) {
			type = ((DynamicComplexProperty) prop).getComplexType(owner);
		} else if (prop instanceof IBasedataField) {
			type = ((IBasedataField) prop).getComplexType();
		} else if (prop instanceof IComplexProperty) {
			type = ((IComplexProperty) prop).getComplexType();
		}
		return type instanceof DynamicObjectType ? (DynamicObjectType) type : null;
	}

	@Override
	public void setItemValueByID(String propName, Object pkValue) {
		setItemValueByID(propName, pkValue, -1, null);
	}

	@Override
	public void setItemValueByID(String propName, Object pkValue, int rowIndex) {
		setItemValueByID(propName, pkValue, rowIndex, null);
	}

	@Override
	public void setItemValueByID(String propName, Object pkValue, int rowIndex, List<QFilter> filters) {
		IDataEntityProperty prop = requireProperty(propName);
		DynamicObject owner = requireOwner(prop, rowIndex);
		if (pkValue == null || StringUtils.isBlank(pkValue.toString())) {
			setValue(prop, owner, null);
			return;
		}
		DynamicObjectType type = requireComplexType(prop, owner);
		List<QFilter> all = new ArrayList<>();
		all.add(new QFilter(pkName(type), "=", pkValue));
		if (filters != null) {
			all.addAll(filters);
		}
		List<DynamicObject> found = ORM.create().load(type.getName(), all.toArray(new QFilter[0]));
		setValue(prop, owner, found.isEmpty() ? null : found.get(0));
	}

	@Override
	public void setItemValueByNumber(String propName, String number, int rowIndex, List<QFilter> filters) {
		IDataEntityProperty prop = requireProperty(propName);
		DynamicObject owner = requireOwner(prop, rowIndex);
		if (StringUtils.isBlank(number)) {
			setValue(prop, owner, null);
			return;
		}
		DynamicObjectType type = requireComplexType(prop, owner);
		String numberKey = type instanceof BasedataEntityType
				&& StringUtils.isNotBlank(((BasedataEntityType) type).getNumberProperty())
						? ((BasedataEntityType) type).getNumberProperty() : "number";
		List<QFilter> all = new ArrayList<>();
		all.add(new QFilter(numberKey, "=", number));
		if (filters != null) {
			all.addAll(filters);
		}
		List<DynamicObject> found = ORM.create().load(type.getName(), all.toArray(new QFilter[0]));
		setValue(prop, owner, found.size() == 1 ? found.get(0) : null);
	}

	@Override
	public void setFieldValueForWebApi(IDataEntityProperty property, DynamicObject obj, Object value,
			boolean checkImportable) {
		DynamicObjectType type = complexType(property, obj);
		if (checkImportable && type != null && value != null && !(value instanceof DynamicObject)
				&& !(value instanceof Collection) && toStoredValue(property, obj, value) == null) {
			throw new KDBizException(String.format("%s: no %s record with key %s", caption(property),
					type.getName(), value));
		}
		setValue(property, obj, value);
	}

	private IDataEntityProperty requireProperty(String propName) {
		IDataEntityProperty prop = getProperty(propName);
		if (prop == null) {
			throw new IllegalArgumentException("no property " + propName + " in " + rootType());
		}
		return prop;
	}

	private DynamicObject requireOwner(IDataEntityProperty prop, int rowIndex) {
		DynamicObject owner = owner(prop, rowIndex, -1);
		if (owner == null) {
			throw new IllegalArgumentException("no row " + rowIndex + " in the entry of " + prop.getName());
		}
		return owner;
	}

	private static DynamicObjectType requireComplexType(IDataEntityProperty prop, DynamicObject owner) {
		DynamicObjectType type = complexType(prop, owner);
		if (type == null) {
			throw new IllegalArgumentException(prop.getName() + " is not a basedata field");
		}
		return type;
	}

	/** The object holding the property: the head, or the entry row (null when there is no such row). */
	private DynamicObject owner(IDataEntityProperty prop, int rowIndex, int parentRowIndex) {
		DynamicObject data = requireData();
		String entryKey = entryKeyOfType(prop.getParent());
		if (entryKey == null) {
			return data;
		}
		DynamicObjectCollection rows = rows(entryKey, parentRowIndex);
		int row = rowIndex < 0 ? getEntryCurrentRowIndex(entryKey, parentRowIndex) : rowIndex;
		return rowAt(rows, row);
	}

	// ---------------------------------------------------------------- entries

	private static boolean isEntry(IDataEntityProperty p) {
		return p instanceof ICollectionProperty && !(p instanceof IBasedataField);
	}

	private static String key(String entryKey) {
		return entryKey.toLowerCase(Locale.ROOT);
	}

	/** The entry properties from the head down to the entry, or null when there is no such entry. */
	private List<ICollectionProperty> entryPath(String entryKey) {
		List<ICollectionProperty> path = new ArrayList<>();
		DynamicObjectType type = rootType();
		return entryKey != null && type != null && findEntry(type, entryKey, path) ? path : null;
	}

	private static boolean findEntry(IDataEntityType type, String entryKey, List<ICollectionProperty> path) {
		for (IDataEntityProperty p : type.getProperties()) {
			if (isEntry(p)) {
				path.add((ICollectionProperty) p);
				IDataEntityType item = ((ICollectionProperty) p).getItemType();
				if (p.getName().equalsIgnoreCase(entryKey) || (item != null && findEntry(item, entryKey, path))) {
					return true;
				}
				path.remove(path.size() - 1);
			}
		}
		return false;
	}

	private List<ICollectionProperty> requireEntry(String entryKey) {
		List<ICollectionProperty> path = entryPath(entryKey);
		if (path == null) {
			throw new IllegalArgumentException("no entry " + entryKey + " in " + rootType());
		}
		return path;
	}

	/** The key of the entry whose rows are of the type, or null for the head (or an unknown type). */
	private String entryKeyOfType(IDataEntityType type) {
		DynamicObjectType root = rootType();
		if (type == null || root == null || type == root) {
			return null;
		}
		return entryKeyOfType(root, type);
	}

	private static String entryKeyOfType(IDataEntityType owner, IDataEntityType type) {
		for (IDataEntityProperty p : owner.getProperties()) {
			if (isEntry(p)) {
				IDataEntityType item = ((ICollectionProperty) p).getItemType();
				if (item == type) {
					return p.getName();
				}
				String found = item == null ? null : entryKeyOfType(item, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The entry's rows: under row parentRowIndex of the parent entry (its current row when
	 * negative). Without such a parent row, an empty collection that belongs to nothing.
	 */
	private DynamicObjectCollection rows(String entryKey, int parentRowIndex) {
		List<ICollectionProperty> path = requireEntry(entryKey);
		DynamicObject owner = requireData();
		for (int i = 0; i < path.size() - 1; i++) {
			String parentKey = path.get(i).getName();
			boolean direct = i == path.size() - 2;
			int row = direct && parentRowIndex >= 0 ? parentRowIndex : getEntryCurrentRowIndex(parentKey);
			owner = rowAt(owner.getDynamicObjectCollection(parentKey), row);
			if (owner == null) {
				IDataEntityType itemType = path.get(path.size() - 1).getItemType();
				return new DynamicObjectCollection(
						itemType instanceof DynamicObjectType ? (DynamicObjectType) itemType : null, null);
			}
		}
		return owner.getDynamicObjectCollection(path.get(path.size() - 1).getName());
	}

	/** The rows to add to; fails when a sub-entry's parent row is missing. */
	private DynamicObjectCollection rowsForWrite(String entryKey) {
		DynamicObjectCollection rows = rows(entryKey, -1);
		if (rows.getParent() == null) {
			throw new IllegalStateException("entry " + entryKey + " has no parent row to add rows under");
		}
		return rows;
	}

	private static DynamicObject rowAt(DynamicObjectCollection rows, int rowIndex) {
		int i = rowIndex - rows.getStartRowIndex();
		return i >= 0 && i < rows.size() ? rows.get(i) : null;
	}

	/** The absolute index of the row in its entry, or -1 for the head. */
	private static int rowIndexOf(DynamicObject obj) {
		if (!(obj.getParent() instanceof DynamicObject)) {
			return -1;
		}
		DynamicObject parent = (DynamicObject) obj.getParent();
		for (IDataEntityProperty p : parent.getDataEntityType().getProperties()) {
			if (isEntry(p)) {
				DynamicObjectCollection rows = parent.getDynamicObjectCollection(p.getName());
				for (int i = 0; i < rows.size(); i++) {
					if (rows.get(i) == obj) {
						return rows.getStartRowIndex() + i;
					}
				}
			}
		}
		return -1;
	}

	private DynamicObject newRow(String entryKey, DynamicObjectCollection rows) {
		DynamicObjectType type = rows.getDynamicObjectType();
		if (type == null) {
			IDataEntityType itemType = requireEntry(entryKey).get(requireEntry(entryKey).size() - 1).getItemType();
			type = itemType instanceof DynamicObjectType ? (DynamicObjectType) itemType : null;
		}
		return type == null ? new DynamicObject(null) : (DynamicObject) type.createInstance();
	}

	private static void renumber(DynamicObjectCollection rows) {
		for (int i = 0; i < rows.size(); i++) {
			rows.get(i).set(SEQ, rows.getStartRowIndex() + i + 1);
		}
	}

	private void rowsChanged(String entryKey, String what) {
		requireData().getLastDirty().set(0);
		recordChange(entryKey + ": " + what);
	}

	@Override
	public int getEntryRowCount(String entryKey) {
		DynamicObjectCollection rows = rows(entryKey, -1);
		return rows.getEntryRowCount();
	}

	@Override
	public DynamicObjectCollection getEntryEntity(String entryKey) {
		return rows(entryKey, -1);
	}

	@Override
	public DynamicObject[] getEntryEntity(String entryKey, int start, int end) {
		DynamicObjectCollection rows = rows(entryKey, -1);
		List<DynamicObject> result = new ArrayList<>();
		for (int i = Math.max(start, 0); i < end; i++) {
			DynamicObject row = rowAt(rows, i);
			if (row != null) {
				result.add(row);
			}
		}
		return result.toArray(new DynamicObject[0]);
	}

	@Override
	public DynamicObject getEntryRowEntity(String entryKey, int rowIndex) {
		return rowAt(rows(entryKey, -1), rowIndex);
	}

	@Override
	public int getEntryCurrentRowIndex(String entryKey) {
		return getEntryCurrentRowIndex(entryKey, -1);
	}

	private int getEntryCurrentRowIndex(String entryKey, int parentRowIndex) {
		if (parentRowIndex < 0) {
			followGridFocus(entryKey);
		}
		Integer row = parentRowIndex < 0 ? currentRows.get(key(entryKey)) : null;
		if (row != null) {
			return row;
		}
		return rows(entryKey, parentRowIndex).getEntryRowCount() > 0 ? 0 : -1;
	}

	/**
	 * A focus row the entry's grid got from the client (the grid state the page's client view
	 * proxy keeps, when the host registered one) becomes the entry's current row once, when it
	 * changed since last seen; a cleared focus (-1) leaves the current row as it is.
	 */
	private void followGridFocus(String entryKey) {
		Object proxy = services.get(IClientViewProxy.class);
		if (!(proxy instanceof IClientViewProxy)) {
			return;
		}
		int focus = ((IClientViewProxy) proxy).getEntryState(entryKey).getFocusRow();
		Integer seen = seenFocusRows.put(key(entryKey), focus);
		if (focus >= 0 && (seen == null || seen != focus)) {
			setEntryCurrentRowIndex(entryKey, focus);
		}
	}

	/** Focuses the row; the sub-entries below the entry go back to their first row. */
	@Override
	public void setEntryCurrentRowIndex(String entryKey, int rowIndex) {
		List<ICollectionProperty> path = requireEntry(entryKey);
		currentRows.put(key(entryKey), rowIndex);
		IDataEntityType itemType = path.get(path.size() - 1).getItemType();
		if (itemType != null) {
			clearCurrentRows(itemType);
		}
	}

	private void clearCurrentRows(IDataEntityType type) {
		for (IDataEntityProperty p : type.getProperties()) {
			if (isEntry(p)) {
				currentRows.remove(key(p.getName()));
				IDataEntityType item = ((ICollectionProperty) p).getItemType();
				if (item != null) {
					clearCurrentRows(item);
				}
			}
		}
	}

	@Override
	public int createNewEntryRow(String entryKey) {
		DynamicObjectCollection rows = rowsForWrite(entryKey);
		rows.add(newRow(entryKey, rows));
		renumber(rows);
		rowsChanged(entryKey, "row added");
		return rows.getStartRowIndex() + rows.size() - 1;
	}

	@Override
	public int[] batchCreateNewEntryRow(String entryKey, int count) {
		int[] created = new int[Math.max(count, 0)];
		for (int i = 0; i < created.length; i++) {
			created[i] = createNewEntryRow(entryKey);
		}
		return created;
	}

	@Override
	public int insertEntryRow(String entryKey, int rowIndex) {
		DynamicObjectCollection rows = rowsForWrite(entryKey);
		int pos = Math.max(0, Math.min(rowIndex - rows.getStartRowIndex(), rows.size()));
		rows.add(pos, newRow(entryKey, rows));
		renumber(rows);
		int inserted = rows.getStartRowIndex() + pos;
		shiftCurrentRow(entryKey, inserted, 1);
		rowsChanged(entryKey, "row inserted");
		return inserted;
	}

	/** In a tree entry the new rows are siblings of the row (same parent id). */
	@Override
	public int[] appendEntryRow(String entryKey, int rowIndex, int count) {
		DynamicObjectCollection rows = rowsForWrite(entryKey);
		DynamicObject after = rowAt(rows, rowIndex);
		int pos = after == null ? rows.size() : rowIndex - rows.getStartRowIndex() + 1;
		int[] created = new int[Math.max(count, 0)];
		for (int i = 0; i < created.length; i++) {
			DynamicObject row = newRow(entryKey, rows);
			if (after != null && isTree(rows)) {
				row.set(PARENT_ID, after.get(PARENT_ID));
			}
			rows.add(pos + i, row);
			created[i] = rows.getStartRowIndex() + pos + i;
		}
		if (created.length > 0) {
			renumber(rows);
			shiftCurrentRow(entryKey, created[0], created.length);
			rowsChanged(entryKey, created.length + " row(s) added");
		}
		return created;
	}

	private void shiftCurrentRow(String entryKey, int fromRow, int by) {
		Integer current = currentRows.get(key(entryKey));
		if (current != null && current >= fromRow) {
			currentRows.put(key(entryKey), current + by);
		}
	}

	/** Deleted rows with a primary key are remembered (getAlreadyDelEntryRows). */
	@Override
	public void deleteEntryRows(String entryKey, int[] rowIndexes) {
		DynamicObjectCollection rows = rows(entryKey, -1);
		int[] sorted = Arrays.stream(rowIndexes).distinct().sorted().toArray();
		int removed = 0;
		for (int i = sorted.length - 1; i >= 0; i--) {
			int pos = sorted[i] - rows.getStartRowIndex();
			if (pos < 0 || pos >= rows.size()) {
				continue;
			}
			DynamicObject row = rows.remove(pos);
			Object pk = row.getPkValue();
			if (pk != null && !"0".equals(pk.toString())) {
				deletedRows.computeIfAbsent(key(entryKey), k -> new ArrayList<>()).add(pk);
			}
			Integer current = currentRows.get(key(entryKey));
			if (current != null && current > sorted[i]) {
				currentRows.put(key(entryKey), current - 1);
			}
			removed++;
		}
		if (removed > 0) {
			Integer current = currentRows.get(key(entryKey));
			int last = rows.getStartRowIndex() + rows.size() - 1;
			if (current != null && current > last) {
				currentRows.put(key(entryKey), last);
			}
			renumber(rows);
			rowsChanged(entryKey, removed + " row(s) deleted");
		}
	}

	@Override
	public int[] getEntryNextRows(String entryKey, int rowIndex, boolean includeSelf) {
		DynamicObjectCollection rows = rows(entryKey, -1);
		DynamicObject self = rowAt(rows, rowIndex);
		if (self == null) {
			return new int[0];
		}
		boolean tree = isTree(rows);
		List<Integer> result = new ArrayList<>();
		if (includeSelf) {
			result.add(rowIndex);
		}
		for (int i = rowIndex - rows.getStartRowIndex() + 1; i < rows.size(); i++) {
			if (!tree || Objects.equals(text(rows.get(i).get(PARENT_ID)), text(self.get(PARENT_ID)))) {
				result.add(rows.getStartRowIndex() + i);
			}
		}
		return result.stream().mapToInt(Integer::intValue).toArray();
	}

	private static boolean isTree(DynamicObjectCollection rows) {
		DynamicObjectType type = rows.getDynamicObjectType();
		return type != null && type.getProperties().containsKey(PARENT_ID);
	}

	/** In a tree entry a row moves with its descendants, and "into" makes the rows children of the target. */
	@Override
	public boolean togetherMoveEntryRow(String entryKey, int[] rowIndexes, int toIndex, String direct) {
		DynamicObjectCollection rows = rows(entryKey, -1);
		int start = rows.getStartRowIndex();
		Set<Integer> moving = new LinkedHashSet<>();
		for (int r : rowIndexes) {
			if (rowAt(rows, r) == null) {
				return false;
			}
			moving.add(r - start);
		}
		if (moving.isEmpty() || toIndex < -1 || toIndex - start >= rows.size()) {
			return false;
		}
		DynamicObject target = toIndex < 0 ? null : rowAt(rows, toIndex);
		boolean tree = isTree(rows);
		Set<Object> movedRoots = new HashSet<>();
		for (int pos : moving) {
			movedRoots.add(rows.get(pos));
		}
		if (tree) {
			addDescendants(rows, moving);
		}
		if (target != null && moving.contains(toIndex - start)) {
			return false;
		}
		int[] sorted = moving.stream().mapToInt(Integer::intValue).sorted().toArray();
		List<DynamicObject> moved = new ArrayList<>();
		for (int pos : sorted) {
			moved.add(rows.get(pos));
		}
		int insertAfter = toIndex - start;
		if ("top".equals(direct)) {
			insertAfter--;
		} else if ("into".equals(direct) && tree && target != null) {
			Set<Integer> targetTree = new LinkedHashSet<>();
			targetTree.add(toIndex - start);
			addDescendants(rows, targetTree);
			insertAfter = targetTree.stream().mapToInt(Integer::intValue).max().getAsInt();
			// reparented only once the target's subtree is measured, so the moved rows are not in it
			for (Object root : movedRoots) {
				((DynamicObject) root).set(PARENT_ID, target.getPkValue());
			}
		}
		for (int i = sorted.length - 1; i >= 0; i--) {
			rows.remove(sorted[i]);
			if (sorted[i] <= insertAfter) {
				insertAfter--;
			}
		}
		rows.addAll(insertAfter + 1, moved);
		renumber(rows);
		rowsChanged(entryKey, moved.size() + " row(s) moved");
		return true;
	}

	/** Adds the positions of the rows below the given ones in the tree (by parent id). */
	private static void addDescendants(DynamicObjectCollection rows, Set<Integer> positions) {
		boolean added = true;
		while (added) {
			added = false;
			Set<String> parents = new HashSet<>();
			for (int pos : positions) {
				parents.add(text(rows.get(pos).getPkValue()));
			}
			for (int i = 0; i < rows.size(); i++) {
				Object pid = rows.get(i).get(PARENT_ID);
				if (!positions.contains(i) && pid != null && parents.contains(text(pid))) {
					positions.add(i);
					added = true;
				}
			}
		}
	}

	/** The moved rows become new rows of the target entry holding the fields both entries have. */
	@Override
	public void dragRowGridToGrid(DragRowGridToGridEventArgs.FromDragRowInfo fromInfo,
			DragRowGridToGridEventArgs.ToDragRowInfo toInfo, String direct) {
		DynamicObjectCollection source = rows(fromInfo.getEntryKey(), -1);
		DynamicObjectCollection target = rowsForWrite(toInfo.getEntryKey());
		int[] sorted = fromInfo.getRowIndexs().stream().mapToInt(Integer::intValue).distinct().sorted().toArray();
		List<DynamicObject> copies = new ArrayList<>();
		for (int r : sorted) {
			DynamicObject row = rowAt(source, r);
			if (row == null) {
				continue;
			}
			DynamicObject copy = newRow(toInfo.getEntryKey(), target);
			for (IDataEntityProperty p : copy.getDataEntityType().getProperties()) {
				boolean key = copy.getDataEntityType().getPrimaryKey() == p;
				if (!key && !isEntry(p) && !SEQ.equalsIgnoreCase(p.getName()) && row.containsProperty(p.getName())) {
					copy.set(p.getName(), row.get(p.getName()));
				}
			}
			copies.add(copy);
		}
		if (copies.isEmpty()) {
			return;
		}
		deleteEntryRows(fromInfo.getEntryKey(), sorted);
		int toRow = toInfo.getRowIndex();
		int pos = rowAt(target, toRow) == null ? target.size()
				: toRow - target.getStartRowIndex() + ("top".equals(direct) ? 0 : 1);
		target.addAll(pos, copies);
		renumber(target);
		rowsChanged(toInfo.getEntryKey(), copies.size() + " row(s) dragged in");
	}

	@Override
	public List<Object> getAlreadyDelEntryRows(String entryKey) {
		return new ArrayList<>(deletedRows.getOrDefault(key(entryKey), new ArrayList<>()));
	}

	// ---------------------------------------------------------------- paging

	/** The entry's paging state; rowCount is null unless the entry's rows are loaded in pages. */
	@Override
	public EntryInfo getEntryPageInfo(String entryKey) {
		if (entryPath(entryKey) == null) {
			return null;
		}
		DynamicObjectCollection rows = rows(entryKey, -1);
		EntryInfo info = entryInfos.computeIfAbsent(key(entryKey), k -> new EntryInfo());
		info.setPageSize(entryPageSize);
		info.setStartRowIndex(rows.getStartRowIndex());
		info.setRowCount(rows.isPaged() ? rows.getEntryRowCount() : null);
		return info;
	}

	@Override
	public int getEntryPageSize() {
		return entryPageSize;
	}

	@Override
	public boolean useTableCache() {
		return useTableCache;
	}

	// ---------------------------------------------------------------- filter and sort

	/** A copy of the entry's param (an empty one at first); null for an unknown entry. */
	@Override
	public EntryQueryParam getEntryQueryParam(String entryKey) {
		if (entryPath(entryKey) == null) {
			return null;
		}
		EntryQueryParam param = queryParams.get(key(entryKey));
		return param == null ? new EntryQueryParam(entryKey) : copy(param);
	}

	@Override
	public void filterEntry(String entryKey, EntryQueryParam param) {
		requireEntry(entryKey);
		if (param == null) {
			queryParams.remove(key(entryKey));
		} else {
			queryParams.put(key(entryKey), copy(param));
		}
	}

	private static EntryQueryParam copy(EntryQueryParam param) {
		try {
			return param.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public boolean isFilterAndSortModel(String entryKey) {
		EntryQueryParam param = queryParams.get(key(entryKey));
		return param != null && param.needFilterAndSort();
	}

	/** The keys of the rows shown: all rows, or the loaded rows that pass the param, in its order. */
	private List<Integer> shownRowKeys(String entryKey) {
		DynamicObjectCollection rows = rows(entryKey, -1);
		EntryQueryParam param = queryParams.get(key(entryKey));
		int start = rows.getStartRowIndex();
		List<Integer> keys = new ArrayList<>();
		if (param == null || !param.needFilterAndSort()) {
			for (int i = 0; i < rows.getEntryRowCount(); i++) {
				keys.add(i);
			}
			return keys;
		}
		for (int i = 0; i < rows.size(); i++) {
			if (param.test(rows.get(i))) {
				keys.add(start + i);
			}
		}
		Comparator<DynamicObject> order = param.getRowComparator();
		keys.sort((a, b) -> order.compare(rows.get(a - start), rows.get(b - start)));
		return keys;
	}

	private static List<Integer> slice(List<Integer> keys, int start, int end) {
		int from = Math.max(0, Math.min(start, keys.size()));
		int to = Math.max(from, Math.min(end, keys.size()));
		return new ArrayList<>(keys.subList(from, to));
	}

	@Override
	public int getFilterEntryRowCount(String entryKey) {
		return shownRowKeys(entryKey).size();
	}

	@Override
	public List<Integer> getFilterEntryRowKeys(String entryKey, int start, int end) {
		return slice(shownRowKeys(entryKey), start, end);
	}

	@Override
	public DynamicObject[] getFilterEntryRows(String entryKey, int start, int end) {
		DynamicObjectCollection rows = rows(entryKey, -1);
		List<DynamicObject> result = new ArrayList<>();
		for (int rowKey : slice(shownRowKeys(entryKey), start, end)) {
			DynamicObject row = rowAt(rows, rowKey);
			if (row != null) {
				result.add(row);
			}
		}
		return result.toArray(new DynamicObject[0]);
	}

	@Override
	public List<Integer> getFilterIndexByRowKeys(String entryKey, List<Integer> rowKeys) {
		List<Integer> shown = shownRowKeys(entryKey);
		List<Integer> result = new ArrayList<>();
		for (Integer rowKey : rowKeys) {
			int index = shown.indexOf(rowKey);
			if (index >= 0) {
				result.add(index);
			}
		}
		return result;
	}

	@Override
	public List<Object> searchEntryFieldData(String entryKey, EntryQueryParam param, int start, int end) {
		if (param == null || param.getSearchFieldItemInfo() == null) {
			return new ArrayList<>();
		}
		String field = StringUtils.isNotBlank(param.getSearchFieldItemInfo().getRealFieldName())
				? param.getSearchFieldItemInfo().getRealFieldName() : param.getSearchFieldItemInfo().getPropName();
		List<DynamicObject> passed = new ArrayList<>();
		for (DynamicObject row : rows(entryKey, -1)) {
			if (param.test(row)) {
				passed.add(row);
			}
		}
		passed.sort(param.getRowComparator());
		Set<Object> values = new LinkedHashSet<>();
		for (DynamicObject row : passed) {
			Object v = EntryQueryParam.displayValue(row, field, param.getSearchFieldItemInfo().getDisplayProps());
			if (v != null && StringUtils.isNotBlank(v.toString())) {
				values.add(v);
			}
		}
		List<Object> all = new ArrayList<>(values);
		int from = Math.max(0, Math.min(start, all.size()));
		return new ArrayList<>(all.subList(from, Math.max(from, Math.min(end, all.size()))));
	}

	/**
	 * Totals each field over the rows of its entry (the head value for a head field) and keeps the
	 * total as the context variable "entryTotal." + field key. The totals are counted again from
	 * the rows, so the changes given need no separate handling.
	 */
	@Override
	public void totalEntriesByCondition(String fieldKeys, List<Tuple<BigDecimal, BigDecimal>> changes) {
		for (String fieldKey : StringUtils.strip(StringUtils.defaultString(fieldKeys), "[]").split(",")) {
			fieldKey = fieldKey.trim();
			if (fieldKey.isEmpty()) {
				continue;
			}
			IDataEntityProperty prop = requireProperty(fieldKey);
			String entryKey = entryKeyOfType(prop.getParent());
			BigDecimal total = BigDecimal.ZERO;
			List<DynamicObject> owners = entryKey == null ? Collections.singletonList(requireData())
					: rows(entryKey, -1);
			for (DynamicObject owner : owners) {
				Object v = owner.get(prop.getName());
				if (v instanceof Number || (v instanceof String && StringUtils.isNotBlank((String) v))) {
					total = total.add(new BigDecimal(v.toString().trim()));
				}
			}
			contextVariables.put("entryTotal." + fieldKey, total);
		}
	}

	// ---------------------------------------------------------------- context and services

	@Override
	public void putContextVariable(String key, Object value) {
		contextVariables.put(key, value);
	}

	@Override
	public Object getContextVariable(String key) {
		return contextVariables.get(key);
	}

	@Override
	public void removeContextVariable(String key) {
		contextVariables.remove(key);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getService(Class<T> serviceClass) {
		return (T) services.get(serviceClass);
	}

	// ---------------------------------------------------------------- reference data

	private static String pkName(DynamicObjectType type) {
		return type.getPrimaryKey() == null ? "id" : type.getPrimaryKey().getName();
	}

	/** A copy of the stored record of the type with the primary key, or null. */
	@Override
	public DynamicObject loadReferenceData(DynamicObjectType type, Object pkValue) {
		if (pkValue == null) {
			return null;
		}
		List<DynamicObject> found = ORM.create().load(type.getName(),
				new QFilter[] { new QFilter(pkName(type), "=", pkValue) });
		return found.isEmpty() ? null : found.get(0);
	}

	/** The stored records of the type with the primary keys, by their stored key. */
	@Override
	public Map<Object, DynamicObject> loadReferenceDataBatch(DynamicObjectType type, Object[] pkValues) {
		Map<Object, DynamicObject> result = new LinkedHashMap<>();
		if (pkValues == null || pkValues.length == 0) {
			return result;
		}
		for (DynamicObject obj : ORM.create().load(type.getName(),
				new QFilter[] { new QFilter(pkName(type), "in", Arrays.asList(pkValues)) })) {
			result.put(obj.getPkValue(), obj);
		}
		return result;
	}

	@Override
	public Map<Object, DynamicObject> loadReferenceDataBatch(DynamicObjectType type, List<QFilter> filters) {
		Map<Object, DynamicObject> result = new LinkedHashMap<>();
		QFilter[] array = filters == null ? null : filters.toArray(new QFilter[0]);
		for (DynamicObject obj : ORM.create().load(type.getName(), array)) {
			result.put(obj.getPkValue(), obj);
		}
		return result;
	}

	// ---------------------------------------------------------------- state

	@Override
	public void beginInit() {
		initDepth++;
	}

	@Override
	public void endInit() {
		if (initDepth > 0) {
			initDepth--;
		}
	}

	/** True when there is data and no init block is open. */
	@Override
	public boolean isInitialized() {
		return dataEntity != null && initDepth == 0;
	}

	private void recordChange(String change) {
		if (initDepth == 0) {
			dataChanged = true;
			changes.add(change);
		}
	}

	@Override
	public boolean getDataChanged() {
		return dataChanged;
	}

	@Override
	public String getChangeDesc() {
		return String.join("\r\n", changes);
	}

	@Override
	public void updateCache() {
		if (dataEntity != null) {
			clearDirty(dataEntity);
		}
		if (keptIn != null) {
			keptIn.put(keptName, dataEntity);
		}
	}

	/**
	 * Makes updateCache keep the data in the store under the name, and release forget it (the
	 * page's flex models, see FormView.createFlexModel).
	 */
	public void keepDataIn(Map<String, DynamicObject> store, String name) {
		this.keptIn = store;
		this.keptName = name;
	}

	private static void clearDirty(DynamicObject obj) {
		obj.getLastDirty().clear();
		for (IDataEntityProperty p : obj.getDataEntityType().getProperties()) {
			if (isEntry(p)) {
				for (DynamicObject row : obj.getDynamicObjectCollection(p.getName())) {
					clearDirty(row);
				}
			}
		}
	}

	/** Writes one entry's rows: their dirty flags and those of the objects above them are cleared. */
	@Override
	public void updateEntryCache(DynamicObjectCollection rows) {
		for (DynamicObject row : rows) {
			clearDirty(row);
		}
		Object parent = rows.getParent();
		while (parent instanceof DynamicObject) {
			((DynamicObject) parent).getLastDirty().clear();
			parent = ((DynamicObject) parent).getParent();
		}
	}

	@Override
	public void release() {
		createNewData((DynamicObject) null);
		contextVariables.clear();
		if (keptIn != null) {
			keptIn.remove(keptName);
		}
	}

	/** Saves the user's setting in the user config store (read back through UserConfigQuery). */
	@Override
	public void setCurrUserSetting(long userId, String settingKey, String setting) {
		UserConfig config = new UserConfig();
		config.setKey(settingKey);
		config.setUserId(userId);
		config.setSetting(setting);
		StringBuilder error = new StringBuilder();
		if (!new UserConfigWriter().saveUserConfig(config, error)) {
			throw new IllegalArgumentException(error.toString());
		}
	}

	/** Looks the org up in the ORM store: entity bos_org, property yzjorgid. */
	@Override
	public Map<String, Object> getOrgbyYzjorgId(String yzjOrgId) {
		Map<String, Object> org = new LinkedHashMap<>();
		List<DynamicObject> found = ORM.create().find("bos_org",
				new QFilter[] { new QFilter("yzjorgid", "=", yzjOrgId) });
		if (!found.isEmpty()) {
			DynamicObject obj = found.get(0);
			org.put("id", obj.getPkValue());
			for (IDataEntityProperty p : obj.getDataEntityType().getProperties()) {
				Object v = obj.get(p.getName());
				org.put(p.getName(), v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
			}
		}
		return org;
	}

	// ---------------------------------------------------------------- text

	private static String caption(IDataEntityProperty prop) {
		ILocaleString name = prop.getDisplayName();
		return name == null || StringUtils.isBlank(name.toString()) ? prop.getName() : name.toString();
	}

	private static String text(Object v) {
		if (v == null) {
			return "";
		}
		if (v instanceof DynamicObject) {
			DynamicObject obj = (DynamicObject) v;
			Object name = obj.containsProperty("name") ? obj.get("name") : null;
			return name != null ? name.toString() : String.valueOf(obj.getPkValue());
		}
		return v.toString();
	}
}
