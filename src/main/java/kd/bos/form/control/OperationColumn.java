package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.form.container.Container;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * A column of an entry grid that shows operation links (its operation items) in every row. The
 * grid binds it as one column, not through its child controls.
 */
@KSObject
@SdkPublic
public class OperationColumn extends Container {

	private List<OperationColItem> operationColItems = new ArrayList<>();

	@CollectionPropertyAttribute(collectionItemPropertyType = OperationColItem.class)
	public List<OperationColItem> getOperationColItems() {
		return operationColItems;
	}

	public void setOperationColItems(List<OperationColItem> operationColItems) {
		this.operationColItems = operationColItems;
	}

	/**
	 * The row's cell value: each of the row's operation items as the map the client draws the
	 * link from, in order.
	 */
	public List<Map<String, Object>> getBindingOperationColItems(List<OperationColItem> items) {
		List<Map<String, Object>> value = new ArrayList<>(items.size());
		for (OperationColItem item : items) {
			value.add(item.createControl());
		}
		return value;
	}
}
