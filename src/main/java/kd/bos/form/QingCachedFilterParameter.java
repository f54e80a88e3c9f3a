/*
 * The list filter kept with a cached (Qing) list page: selected fields, selected entity, order and
 * filters.
 */
package kd.bos.form;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.sdk.annotation.SdkInternal;

@SdkInternal
public class QingCachedFilterParameter implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String selectFields;

	private final String selectEntity;

	private final String orderBy;

	private final List<QFilter> qFilters;

	/**
	 * The filter list is copied; the filters themselves are shared.
	 */
	public QingCachedFilterParameter(String selectFields, String selectEntity, String orderBy, List<QFilter> qFilters) {
		this.selectFields = selectFields;
		this.selectEntity = selectEntity;
		this.orderBy = orderBy;
		this.qFilters = qFilters == null ? new ArrayList<>() : new ArrayList<>(qFilters);
	}

	public String getSelectFields() {
		return selectFields;
	}

	public String getSelectEntity() {
		return selectEntity;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public List<QFilter> getQFilters() {
		return qFilters;
	}
}
