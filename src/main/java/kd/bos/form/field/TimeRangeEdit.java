package kd.bos.form.field;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.TimeProp;
import kd.bos.form.BindingContext;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * Time range field: one control showing two time fields of the model, the start and the end,
 * as "start,end" (times of day as HH:mm:ss); a posted "start,end" text writes both fields.
 */
@KSObject
@SdkPublic
public class TimeRangeEdit extends FieldEdit {

    private String startTimeFieldKey;

    private String endTimeFieldKey;

    @SimplePropertyAttribute
    public String getStartTimeFieldKey() {
        return startTimeFieldKey;
    }

    public void setStartTimeFieldKey(String startTimeFieldKey) {
        this.startTimeFieldKey = startTimeFieldKey;
    }

    @SimplePropertyAttribute
    public String getEndTimeFieldKey() {
        return endTimeFieldKey;
    }

    public void setEndTimeFieldKey(String endTimeFieldKey) {
        this.endTimeFieldKey = endTimeFieldKey;
    }

    /**
     * "start,end", each part empty when its field holds nothing.
     */
    @Override
    public Object getBindingValue(BindingContext bctx) {
        Object start = readValue(startTimeFieldKey, bctx);
        Object end = readValue(endTimeFieldKey, bctx);
        return (start == null ? "" : start.toString()) + "," + (end == null ? "" : end.toString());
    }

    /**
     * Splits "start,end" and writes each part (blank as null) into its field.
     */
    @Override
    public void postBack(Object value, int rowIndex, int parentRowIndex) {
        String text = value == null ? "" : value.toString();
        String[] parts = text.split(",", -1);
        String start = parts.length > 0 ? parts[0].trim() : "";
        String end = parts.length > 1 ? parts[1].trim() : "";
        this.getModel().setValue(startTimeFieldKey, toModelValue(startTimeFieldKey, start), rowIndex, parentRowIndex);
        this.getModel().setValue(endTimeFieldKey, toModelValue(endTimeFieldKey, end), rowIndex, parentRowIndex);
    }

    /**
     * Blank text is null; a time field (seconds of the day) gets the text's seconds.
     */
    private Object toModelValue(String fieldKey, String text) {
        if (StringUtils.isBlank(text)) {
            return null;
        }
        IDataEntityProperty property = this.getModel().getProperty(fieldKey);
        if (property instanceof TimeProp) {
            return TimeProp.timeToSecond(text, fieldKey);
        }
        return text;
    }

    /**
     * A time field's seconds of the day show as "HH:mm:ss"; other values as they are.
     */
    private Object readValue(String fieldKey, BindingContext bctx) {
        if (StringUtils.isBlank(fieldKey) || this.getModel() == null) {
            return null;
        }
        IDataEntityProperty property = this.getModel().getProperty(fieldKey);
        if (property == null || bctx == null || bctx.getDataEntity() == null) {
            return null;
        }
        Object value = property.getValue(bctx.getDataEntity());
        if (property instanceof TimeProp && value instanceof Number) {
            int seconds = ((Number) value).intValue();
            return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
        }
        return value;
    }
}
