/*
 * What a control binds to: the data entity (the bill's data or an entry row), the row index within
 * its entry (0 for a header, -1 when there is no row) and, for entry rows, the entry's entity type.
 */
package kd.bos.form;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class BindingContext {

	private final IDataEntityType entityEntityType;

	private final Object dataEntity;

	private final int rowIndex;

	public BindingContext(Object dataEntity) {
		this(null, dataEntity, 0);
	}

	public BindingContext(Object dataEntity, int rowIndex) {
		this(null, dataEntity, rowIndex);
	}

	public BindingContext(IDataEntityType entityEntityType, Object dataEntity, int rowIndex) {
		this.entityEntityType = entityEntityType;
		this.dataEntity = dataEntity;
		this.rowIndex = rowIndex;
	}

	public IDataEntityType getEntityEntityType() {
		return entityEntityType;
	}

	public Object getDataEntity() {
		return dataEntity;
	}

	public int getRowIndex() {
		return rowIndex;
	}
}
