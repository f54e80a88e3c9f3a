// Stand-in for the platform's IDataModel: the form's data, one DynamicObject with its entries, read and written by property name and row.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public interface IDataModel {

	DynamicObject getDataEntity();

	Object getValue(String propName);

	Object getValue(String propName, int rowIndex);

	void setValue(String propName, Object value);

	void setValue(String propName, Object value, int rowIndex);

	int getEntryRowCount(String entryKey);
}
