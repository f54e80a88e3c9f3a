// Stand-in for the platform's IDataModel: the form's data, one DynamicObject with its entries, read and written by property name and row.
package kd.bos.entity.datamodel;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.EntryInfo;
import kd.bos.dataentity.entity.ISupportInitialize;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.DragRowGridToGridEventArgs;
import kd.bos.entity.property.entryfilter.EntryQueryParam;
import kd.bos.orm.query.QFilter;

/**
 * Rows are addressed by their absolute index in the entry (the row key). A sub-entry's rows are
 * those under the current row of its parent entry, unless a parent row is given. A negative row
 * means the entry's current row. Changes made between beginInit and endInit are not reported as
 * changes.
 */
public interface IDataModel extends ISupportInitialize {

	MainEntityType getDataEntityType();

	DynamicObject getDataEntity();

	/** The data; with includeEntryRows, every row of paged entries is loaded first. */
	DynamicObject getDataEntity(boolean includeEntryRows);

	/** New, empty data of the model's entity type. */
	DynamicObject createNewData();

	/** Makes the given object the model's data. */
	DynamicObject createNewData(DynamicObject dataEntity);

	/** A model over the basedata object (of the type), for editing its fields. */
	IDataModel getBasePropEditDataModel(MainEntityType type, DynamicObject basedataObject);

	/** The property with the name: a head field, an entry, or a field of an entry. */
	IDataEntityProperty getProperty(String name);

	Object getValue(String propName);

	Object getValue(String propName, int rowIndex);

	Object getValue(String propName, int rowIndex, int parentRowIndex);

	void setValue(String propName, Object value);

	void setValue(String propName, Object value, int rowIndex);

	void setValue(String propName, Object value, int rowIndex, int parentRowIndex);

	/** Sets the property on the given object (the head or one of its rows). */
	void setValue(IDataEntityProperty property, DynamicObject dataEntity, Object value);

	/** Sets a basedata field to the record with the primary key (null clears it). */
	void setItemValueByID(String propName, Object pkValue);

	void setItemValueByID(String propName, Object pkValue, int rowIndex);

	/** As setItemValueByID; a record the filters exclude is not set (the field is cleared). */
	void setItemValueByID(String propName, Object pkValue, int rowIndex, List<QFilter> filters);

	/** Sets a basedata field to the one record whose number is number and passes the filters. */
	void setItemValueByNumber(String propName, String number, int rowIndex, List<QFilter> filters);

	/** Writes a value posted through the web API; checkImportable rejects basedata keys with no record. */
	void setFieldValueForWebApi(IDataEntityProperty property, DynamicObject dataEntity, Object value,
			boolean checkImportable);

	int getEntryRowCount(String entryKey);

	DynamicObjectCollection getEntryEntity(String entryKey);

	/** The rows from start (inclusive) to end (exclusive). */
	DynamicObject[] getEntryEntity(String entryKey, int start, int end);

	/** The row, or null when there is none at rowIndex. */
	DynamicObject getEntryRowEntity(String entryKey, int rowIndex);

	/** The entry's focused row: the one set last, else 0 when the entry has rows, else -1. */
	int getEntryCurrentRowIndex(String entryKey);

	void setEntryCurrentRowIndex(String entryKey, int rowIndex);

	/** Adds a row at the end and returns its index. */
	int createNewEntryRow(String entryKey);

	int[] batchCreateNewEntryRow(String entryKey, int count);

	/** Inserts a row at rowIndex (before the row there) and returns its index. */
	int insertEntryRow(String entryKey, int rowIndex);

	/** Inserts count rows after rowIndex and returns their indexes. */
	int[] appendEntryRow(String entryKey, int rowIndex, int count);

	void deleteEntryRows(String entryKey, int[] rowIndexes);

	/** The row (when includeSelf) and the rows after it at the same tree level. */
	int[] getEntryNextRows(String entryKey, int rowIndex, boolean includeSelf);

	/** Moves the rows together after toIndex ("top": before it; "into": as its children). */
	boolean togetherMoveEntryRow(String entryKey, int[] rowIndexes, int toIndex, String direct);

	/** Moves rows from one entry to another ("top": before the target row, else after it). */
	void dragRowGridToGrid(DragRowGridToGridEventArgs.FromDragRowInfo fromInfo,
			DragRowGridToGridEventArgs.ToDragRowInfo toInfo, String direct);

	/** The primary keys of the rows deleted from the entry since the data was created. */
	List<Object> getAlreadyDelEntryRows(String entryKey);

	EntryInfo getEntryPageInfo(String entryKey);

	/** How many rows of a paged entry are loaded at a time. */
	int getEntryPageSize();

	boolean useTableCache();

	EntryQueryParam getEntryQueryParam(String entryKey);

	/** Shows the entry's rows filtered and sorted by the param. */
	void filterEntry(String entryKey, EntryQueryParam param);

	boolean isFilterAndSortModel(String entryKey);

	int getFilterEntryRowCount(String entryKey);

	/** The row keys of the shown rows at positions start (inclusive) to end (exclusive). */
	List<Integer> getFilterEntryRowKeys(String entryKey, int start, int end);

	DynamicObject[] getFilterEntryRows(String entryKey, int start, int end);

	/** The positions among the shown rows of the given row keys (keys not shown are left out). */
	List<Integer> getFilterIndexByRowKeys(String entryKey, List<Integer> rowKeys);

	/** The distinct values of the param's search field among the rows it passes, start to end. */
	List<Object> searchEntryFieldData(String entryKey, EntryQueryParam param, int start, int end);

	/** Totals the fields (a key, or "[a, b]") over their entries' rows. */
	void totalEntriesByCondition(String fieldKeys, List<Tuple<BigDecimal, BigDecimal>> changes);

	void putContextVariable(String key, Object value);

	Object getContextVariable(String key);

	void removeContextVariable(String key);

	<T> T getService(Class<T> serviceClass);

	DynamicObject loadReferenceData(DynamicObjectType type, Object pkValue);

	Map<Object, DynamicObject> loadReferenceDataBatch(DynamicObjectType type, Object[] pkValues);

	Map<Object, DynamicObject> loadReferenceDataBatch(DynamicObjectType type, List<QFilter> filters);

	/** True when the data changed (outside initialisation) since it was created. */
	boolean getDataChanged();

	/** The changes, one "field: old -> new" line each. */
	String getChangeDesc();

	/** Writes the data to the cache: its dirty flags are cleared. */
	void updateCache();

	void updateEntryCache(DynamicObjectCollection rows);

	/** Drops the data and everything kept for it. */
	void release();

	void setCurrUserSetting(long userId, String settingKey, String setting);

	/** The organisation bound to the Yunzhijia org id: its values by property, empty when none. */
	Map<String, Object> getOrgbyYzjorgId(String yzjOrgId);
}
