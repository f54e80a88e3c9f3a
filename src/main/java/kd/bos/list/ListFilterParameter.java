/*
 * Filtering of a list: the filters its query applies, the order, the selected fields and the entity
 * they are selected from. The filter list is live, so callers add filters to getQFilters().
 */
package kd.bos.list;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class ListFilterParameter implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<QFilter> qFilters = new ArrayList<>();

	private String orderBy;

	private String selectFields;

	private String selectEntity;

	public ListFilterParameter() {
	}

	/**
	 * A null filter list leaves the list empty; the given list is copied.
	 */
	public ListFilterParameter(List<QFilter> qFilters, String orderBy) {
		if (qFilters != null) {
			this.qFilters.addAll(qFilters);
		}
		this.orderBy = orderBy;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = QFilter.class)
	@KSMethod
	public List<QFilter> getQFilters() {
		return qFilters;
	}

	@KSMethod
	public void setQFilters(List<QFilter> qFilters) {
		this.qFilters = qFilters;
	}

	@SimplePropertyAttribute
	@KSMethod
	public String getOrderBy() {
		return orderBy;
	}

	@KSMethod
	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	@SimplePropertyAttribute
	@KSMethod
	public String getSelectFields() {
		return selectFields;
	}

	@KSMethod
	public void setSelectFields(String selectFields) {
		this.selectFields = selectFields;
	}

	@SimplePropertyAttribute
	@KSMethod
	public String getSelectEntity() {
		return selectEntity;
	}

	@KSMethod
	public void setSelectEntity(String selectEntity) {
		this.selectEntity = selectEntity;
	}
}
