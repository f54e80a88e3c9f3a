// Stand-in for the platform's FormDataModel: reads and writes one DynamicObject (the form's data) and the rows of its entries.
package kd.bos.mvc.form;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.IDataModel;

public class FormDataModel implements IDataModel {
	private DynamicObject dataEntity;

	/** Replaces the data with a new, empty object of the type. */
	public DynamicObject createNewData(DynamicObjectType type) {
		dataEntity = new DynamicObject(type);
		return dataEntity;
	}

	public void setDataEntity(DynamicObject dataEntity) {
		this.dataEntity = dataEntity;
	}

	@Override
	public DynamicObject getDataEntity() {
		return dataEntity;
	}

	@Override
	public Object getValue(String propName) {
		return getValue(propName, 0);
	}

	/** A head property ignores the row; an entry property is read from that row of its entry. */
	@Override
	public Object getValue(String propName, int rowIndex) {
		return owner(propName, rowIndex).get(propName);
	}

	@Override
	public void setValue(String propName, Object value) {
		setValue(propName, value, 0);
	}

	@Override
	public void setValue(String propName, Object value, int rowIndex) {
		owner(propName, rowIndex).set(propName, value);
	}

	@Override
	public int getEntryRowCount(String entryKey) {
		return dataEntity.getDynamicObjectCollection(entryKey).size();
	}

	/** The object holding the property: the data itself, or the row of the entry whose item type has it. */
	private DynamicObject owner(String propName, int rowIndex) {
		DynamicObjectType type = dataEntity.getDataEntityType();
		if (type == null || type.getProperties().containsKey(propName)) {
			return dataEntity;
		}
		for (IDataEntityProperty p : type.getProperties()) {
			if (p instanceof ICollectionProperty) {
				IDataEntityType itemType = ((ICollectionProperty) p).getItemType();
				if (itemType != null && itemType.getProperties().containsKey(propName)) {
					DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection(p.getName());
					return rows.get(rowIndex);
				}
			}
		}
		throw new IllegalArgumentException("no property " + propName + " in " + type.getName());
	}
}
