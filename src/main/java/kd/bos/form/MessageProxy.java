package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;

/**
 * Sends the values picked in a lookup list back to the filter control row that opened it: the ids
 * and display values of the picked basedata or bills go to the client in one control method call.
 */
public final class MessageProxy {

	private MessageProxy() {
	}

	/**
	 * Calls the control's client method with the field, client control type, row, the display
	 * values ("value") and the ids ("baseDataIds"); empty lists clear the row's value.
	 */
	public static void sendBaseDataSetValueAction(String key, String fieldName, IFormView view, int clientType,
			int rowIndex, String methodName, List<?> ids, List<?> values) {
		Map<String, Object> clientMeta = new HashMap<>(8);
		clientMeta.put("fieldName", fieldName);
		clientMeta.put("clientType", clientType);
		clientMeta.put("rowIndex", rowIndex);
		clientMeta.put("value", new ArrayList<Object>(values));
		clientMeta.put("baseDataIds", new ArrayList<Object>(ids));
		IClientViewProxy proxy = view.getService(IClientViewProxy.class);
		proxy.invokeControlMethod(key, methodName, clientMeta);
	}

	/**
	 * Loads the picked bills and sends their ids with, as display values, the bill's fieldKey
	 * value (its bill number when the bill has no such property); null values are sent as empty text.
	 */
	public static void sendRefBillSetValueAction(String key, String fieldKey, String fieldName,
			BillEntityType billEntityType, ListSelectedRowCollection rows, IFormView view, int clientType,
			int rowIndex, String methodName) {
		List<Object> pkValues = new ArrayList<>(rows.size());
		for (ListSelectedRow row : rows) {
			pkValues.add(row.getPrimaryKeyValue());
		}
		Map<Object, DynamicObject> bills = view.getModel().loadReferenceDataBatch(billEntityType,
				pkValues.toArray(new Object[0]));
		IDataEntityProperty property = billEntityType.findProperty(fieldKey);
		if (property == null) {
			property = billEntityType.getProperty(billEntityType.getBillNo());
		}
		List<String> ids = new ArrayList<>(bills.size());
		List<Object> values = new ArrayList<>(bills.size());
		for (DynamicObject bill : bills.values()) {
			ids.add(String.valueOf(bill.getPkValue()));
			Object value = property == null ? null : property.getValue(bill);
			values.add(value == null ? "" : value.toString());
		}
		sendBaseDataSetValueAction(key, fieldName, view, clientType, rowIndex, methodName, ids, values);
	}
}
