package kd.bos.list.query.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BasedataEntityType;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * Reads basedata records as BaseData (primary key, number, name) from the ORM store.
 */
public final class BaseDataQuery {

	private BaseDataQuery() {
	}

	/**
	 * The records of the basedata type passing every filter, in stored order. For a tree
	 * basedata (isTree) the number is the long number (the path of numbers from the root) when
	 * the type has one.
	 */
	public static List<BaseData> queryBaseDataOrBizBaseData(BasedataEntityType type, QFilter[] filters, boolean isTree) {
		String numberProp = type.getNumberProperty();
		if (isTree && type.findProperty("longnumber") != null) {
			numberProp = "longnumber";
		}
		String nameProp = type.getNameProperty();
		List<BaseData> result = new ArrayList<>();
		for (DynamicObject obj : ORM.create().find(type.getName(), filters)) {
			result.add(new BaseData(obj.getPkValue(), text(obj, numberProp), text(obj, nameProp)));
		}
		return result;
	}

	private static String text(DynamicObject obj, String prop) {
		if (prop == null || !obj.containsProperty(prop)) {
			return null;
		}
		Object v = obj.get(prop);
		return v == null ? null : v.toString();
	}
}
