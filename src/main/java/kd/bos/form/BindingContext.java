/*
 * What a control binds to: the data entity (the bill's data or an entry row), the row index within
 * its entry (0 for a header, -1 when there is no row) and, for entry rows, the entry's entity type.
 * A sub-entry row's context also carries its parent row's context, and a grid's row contexts carry
 * the flex value formatter the grid prepared for the rows it binds.
 */
package kd.bos.form;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.form.field.format.FlexValueFormatter;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class BindingContext {

	private final IDataEntityType entityEntityType;

	private final Object dataEntity;

	private final int rowIndex;

	private final BindingContext parentContext;

	private final FlexValueFormatter flexValueFormatter;

	public BindingContext(Object dataEntity) {
		this(null, dataEntity, 0);
	}

	public BindingContext(Object dataEntity, int rowIndex) {
		this(null, dataEntity, rowIndex);
	}

	public BindingContext(IDataEntityType entityEntityType, Object dataEntity, int rowIndex) {
		this(entityEntityType, dataEntity, rowIndex, null, null);
	}

	/**
	 * A row's context under its parent row's context (null for none), with the flex value
	 * formatter of the rows being bound (null for none).
	 */
	public BindingContext(IDataEntityType entityEntityType, Object dataEntity, int rowIndex,
			BindingContext parentContext, FlexValueFormatter flexValueFormatter) {
		this.entityEntityType = entityEntityType;
		this.dataEntity = dataEntity;
		this.rowIndex = rowIndex;
		this.parentContext = parentContext;
		this.flexValueFormatter = flexValueFormatter;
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

	public BindingContext getParentContext() {
		return parentContext;
	}

	/** The parent row's index, or -1 when the context has no parent. */
	public int getParentRowIndex() {
		return parentContext == null ? -1 : parentContext.getRowIndex();
	}

	public FlexValueFormatter getFlexValueFormatter() {
		return flexValueFormatter;
	}
}
