/*
 * Adds a configured extra display value to the shown text of a flexible-field base data item.
 * getCusDisplayValue finds which property a flex field is set to show. It then loads the base data
 * record from cache, taking the versioned record when a data entity is given, and reads that
 * property as text. appendCusDisplayValue then adds this text after a comma to the slot of the
 * display array chosen by the property's display setting.
 */
package kd.bos.form;

import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.FlexEntityType;
import kd.bos.entity.flex.FlexProperty;
import kd.bos.entity.nameversion.NameVersionService;
import kd.bos.entity.property.BasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/* 弹性域显示属性 */
public class FlexCusDisplayService {
	private static Log log = LogFactory.getLog(FlexCusDisplayService.class);
	private static final String NUMBER = "number";
	private static final String LONG_NUMBER = "longNumber";
	private static final String FULL_NAME = "fullName";
	private static final String NUMBER_AND_FULLNAME = "number,fullName";
	private static final String SIMPLE_NAME = "simplename";
	private static final String NAME = "name";
	private static final String CUSDISPLAY_FORMAT = "%s,%s";

	/**
	 * arrValue must hold at least five slots; slots 0, 1, 3 and 4 are read, and slot 2 never is.
	 */
	public static void appendCusDisplayValue(Object[] arrValue, BasedataProp prop, String cusDisplayValue) {
		if (StringUtils.isEmpty(cusDisplayValue)) {
			return;
		}
		// Nothing is appended when all four text slots are null or blank, so an empty display
		// stays empty.
		if ((arrValue[0] == null || StringUtils.isBlank(arrValue[0].toString()))
				&& (arrValue[1] == null || StringUtils.isBlank(arrValue[1].toString()))
				&& (arrValue[3] == null || StringUtils.isBlank(arrValue[3].toString()))
				&& (arrValue[4] == null || StringUtils.isBlank(arrValue[4].toString()))) {
			return;
		}
		// The display property picks the slot. For example, displayProp "number" with slot 0 "A01"
		// and extra "Red" gives "A01,Red". "longNumber" uses slot 3, "fullName" and
		// "number,fullName" use slot 4, and any other value uses slot 1.
		switch (prop.getDisplayProp()) {
		case NUMBER:
			arrValue[0] = String.format(CUSDISPLAY_FORMAT, arrValue[0], cusDisplayValue);
			break;
		case LONG_NUMBER:
			arrValue[3] = String.format(CUSDISPLAY_FORMAT, arrValue[3], cusDisplayValue);
			break;
		case FULL_NAME:
		case NUMBER_AND_FULLNAME:
			arrValue[4] = String.format(CUSDISPLAY_FORMAT, arrValue[4], cusDisplayValue);
			break;
		// 默认取name
		default:
			arrValue[1] = String.format(CUSDISPLAY_FORMAT, arrValue[1], cusDisplayValue);
		}
	}

	public static String getCusDisplayValue(BasedataProp flexObjectProp, String fieldKey, Object value,
			DynamicObject dataEntity) {
		String cusDispValue = "";
		try {
			// Every failure path gives an empty string. A missing prop or parent returns early.
			// Any exception during the lookup, such as a parent that is not a FlexEntityType, is
			// logged and the empty default is returned.
			if ((flexObjectProp == null) || (flexObjectProp.getParent() == null)) {
				return "";
			}
			List<FlexProperty> flexProperties = ((FlexEntityType) flexObjectProp.getParent()).getFlexProperties();

			String cusDisp = "";
			// Only the first flex property whose flex field matches fieldKey is used. If none
			// matches, cusDisp stays empty and no loading happens.
			for (FlexProperty flexProperty : flexProperties) {
				if (flexProperty.getFlexField().equals(fieldKey)) {
					cusDisp = flexProperty.getDisplayStyle().getCusDisplayProperty();
					break;
				}
			}
			if ((StringUtils.isNotEmpty(cusDisp)) && (value != null)) {
				DynamicObject baseDataObjectValue = getBaseDataObjectValue(flexObjectProp, value, getBiFunction());
				if (dataEntity != null && baseDataObjectValue != null) { // 获取版本化数据
					baseDataObjectValue = NameVersionService.getInstance().getNameVersionData(baseDataObjectValue,
							dataEntity);
				}
				try {
					if (baseDataObjectValue != null) {
						cusDispValue = baseDataObjectValue.getString(cusDisp);
					}
				} catch (Exception e) {
					// A failed property read returns the value collected so far without logging,
					// unlike the outer handler.
					return cusDispValue;
				}
			}
		} catch (Exception ex) {
			log.error("kd.bos.form.FlexCusDisplayService.getCusDisplayValue out log error.", ex);
		}
		return cusDispValue;
	}

	private static BiFunction<DynamicObjectType, Object, DynamicObject> getBiFunction() {
		BiFunction<DynamicObjectType, Object, DynamicObject> apply = (basedataEntityType, baseValue) -> {
			Map<Object, DynamicObject> loadFromCache = BusinessDataReader
					.loadFromCache(new Object[] { baseValue }, basedataEntityType, false);
			return loadFromCache.get(baseValue);
		};
		return apply;
	}

	private static DynamicObject getBaseDataObjectValue(BasedataProp flexObjectProp, Object value,
			BiFunction<DynamicObjectType, Object, DynamicObject> loadReferenceData) {
		Object baseValue = null;
		if ((value instanceof Integer)) {
			// An Integer id is widened to a long, so 5 becomes 5L. The same boxed value is used
			// both as the id to load and as the key read back from the loaded map.
			baseValue = (long) ((Integer) value).intValue();
		} else {
			baseValue = value;
		}
		return loadReferenceData.apply(flexObjectProp.getComplexType(), baseValue);
	}
}
