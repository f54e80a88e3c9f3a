package kd.bos.form.flex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.flex.FlexProperty;
import kd.bos.entity.property.FlexProp;

/**
 * Display helpers for flex values that are not tied to a row's basedata, used by reports.
 */
public final class FlexValueFormatUtils {

    private FlexValueFormatUtils() {
    }

    /**
     * Display value of a row's flex field when the row has no related basedata: the non-blank
     * values stored in the flex object's "value" JSON, first in the order of the flex type's
     * properties, then any stored field the type does not list. A row without a flex value gives
     * an empty string.
     */
    public static Object getReportDisplayValue(DynamicObject v, FlexProp flexProp) {
        Map<String, Object> stored = getStoredValues(v, flexProp);
        if (stored.isEmpty()) {
            return "";
        }
        Map<String, Object> rest = new LinkedHashMap<>(stored);
        List<Object> values = new ArrayList<>(stored.size());
        List<FlexProperty> flexProperties = FlexEntityMetaUtils.getFlexProperties(flexProp.getFlexTypeId());
        if (flexProperties != null) {
            for (FlexProperty flexProperty : flexProperties) {
                Object value = rest.remove(flexProperty.getFlexField());
                if (StringUtils.isNotBlank(value)) {
                    values.add(value);
                }
            }
        }
        for (Object value : rest.values()) {
            if (StringUtils.isNotBlank(value)) {
                values.add(value);
            }
        }
        return values;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> getStoredValues(DynamicObject v, FlexProp flexProp) {
        if (v == null || flexProp == null) {
            return new LinkedHashMap<>(0);
        }
        Object flexObject = flexProp.getValue(v);
        if (!(flexObject instanceof DynamicObject)) {
            return new LinkedHashMap<>(0);
        }
        IDataEntityProperty valueProp = flexProp.getDynamicComplexPropertyType().getProperty("value");
        Object flexValue = valueProp == null ? null : valueProp.getValue(flexObject);
        if (flexValue == null || StringUtils.isBlank(flexValue.toString())) {
            return new LinkedHashMap<>(0);
        }
        Map<String, Object> map = SerializationUtils.fromJsonString(flexValue.toString(), LinkedHashMap.class);
        return map == null ? new LinkedHashMap<>(0) : map;
    }
}
