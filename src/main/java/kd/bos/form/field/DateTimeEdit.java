package kd.bos.form.field;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.CoreShowFormHelper;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IPageCache;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.InteTimeZone;
import kd.sdk.annotation.SdkPublic;

/**
 * Date-and-time field (pattern yyyy-MM-dd HH:mm:ss): posted texts are parsed in the field's time
 * zone, focus opens the date-time picker (with the related field's value for a range, and the
 * earliest and latest selectable dates), and the picker's result is written back. The earliest and
 * latest dates set by a plugin are kept in the page cache ("&lt;key&gt;.min", "&lt;key&gt;.max") and sent
 * again whenever the field's grid is bound.
 */
@KSObject
@SdkPublic
public class DateTimeEdit extends FieldEdit implements ICloseCallBack {

    private static final String BOS_FORM_METADATA = "bos-form-metadata";
    private static final String MIN = "min";
    private static final String MAX = "max";

    private String formatString = "yyyy-MM-dd HH:mm:ss";

    private Boolean isStartDate;

    private String relatedDate;

    private String minDate;

    private String maxDate;

    @KSMethod
    @SimplePropertyAttribute
    public String getFormatString() {
        return formatString;
    }

    public void setFormatString(String format) {
        this.formatString = format;
    }

    /**
     * Whether the field is the start of a range with its related field (null: the end).
     */
    @SimplePropertyAttribute
    public Boolean getIsStartDate() {
        return isStartDate;
    }

    public void setIsStartDate(Boolean value) {
        this.isStartDate = value;
    }

    /**
     * Field key of the paired field of a range; blank when the field stands alone.
     */
    @SimplePropertyAttribute
    public String getRelatedDate() {
        return relatedDate;
    }

    public void setRelatedDate(String value) {
        this.relatedDate = value;
    }

    @Deprecated
    @SimplePropertyAttribute
    public String getMinDate() {
        return minDate;
    }

    @Deprecated
    public void setMinDate(String min) {
        this.minDate = min;
    }

    @Deprecated
    @SimplePropertyAttribute
    public String getMaxDate() {
        return maxDate;
    }

    @Deprecated
    public void setMaxDate(String max) {
        this.maxDate = max;
    }

    /**
     * Earliest selectable date; kept in the page cache and sent to the client. Null is ignored.
     */
    @KSMethod
    public void setMinDate(Date date) {
        if (date == null) {
            return;
        }
        getView().getPageCache().put(getKey() + "." + MIN, new SimpleDateFormat(getFormatString()).format(date));
        setDate(date, MIN);
    }

    /**
     * Latest selectable date; kept in the page cache and sent to the client. Null is ignored.
     */
    @KSMethod
    public void setMaxDate(Date date) {
        if (date == null) {
            return;
        }
        getView().getPageCache().put(getKey() + "." + MAX, new SimpleDateFormat(getFormatString()).format(date));
        setDate(date, MAX);
    }

    /**
     * Sends the earliest and latest dates kept in the page cache (or the deprecated settings)
     * again, as a grid rebinds its column editors.
     */
    public void updateDateTimeRangeMeta() {
        if (getView() == null) {
            return;
        }
        IPageCache pageCache = getView().getPageCache();
        SimpleDateFormat format = new SimpleDateFormat(getFormatString());
        String min = pageCache.get(getKey() + "." + MIN);
        String max = pageCache.get(getKey() + "." + MAX);
        Date minValue = toDate(format, StringUtils.isNotBlank(min) ? min : this.minDate);
        Date maxValue = toDate(format, StringUtils.isNotBlank(max) ? max : this.maxDate);
        if (minValue != null) {
            setDate(minValue, MIN);
        }
        if (maxValue != null) {
            setDate(maxValue, MAX);
        }
    }

    /**
     * "min" or "max" limit: an entry field's grid column editor gets it (a card entry through the
     * control's metadata), a header field through the control's metadata.
     */
    protected void setDate(Date date, String limit) {
        String text = new SimpleDateFormat(getFormatString()).format(date);
        if (StringUtils.isNotBlank(getEntryKey())) {
            EntryGrid entryGrid = getEntryGrid();
            if (!(entryGrid instanceof CardEntry)) {
                IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
                proxy.invokeControlMethod(getEntryKey(), "setColEditorProp", getKey(), limit, text);
                return;
            }
        }
        Map<String, Object> editor = new HashMap<>(1);
        editor.put(limit, text);
        Map<String, Object> item = new HashMap<>(1);
        item.put("item", editor);
        getView().updateControlMetadata(getKey(), item);
    }

    /**
     * The field's time zone, for the organization its related-org field holds (none: 0).
     */
    protected InteTimeZone getTimeZone() {
        IDataEntityProperty property = getProperty();
        if (!(property instanceof DateTimeProp)) {
            return InteTimeZone.getSysTimeZone();
        }
        DateTimeProp dateTimeProp = (DateTimeProp) property;
        long orgId = 0L;
        String relateOrg = dateTimeProp.getRelateOrg();
        if (StringUtils.isNotBlank(relateOrg) && getModel() != null && getModel().getProperty(relateOrg) != null) {
            Object org = getModel().getValue(relateOrg);
            if (org instanceof DynamicObject) {
                org = ((DynamicObject) org).getPkValue();
            }
            if (org instanceof Number) {
                orgId = ((Number) org).longValue();
            }
        }
        return dateTimeProp.getTimeZone(orgId);
    }

    @Override
    public void postBack(Object value, int rowIndex, int parentRowIndex) {
        super.postBack(toDateTime(value), rowIndex, parentRowIndex);
    }

    /**
     * Writes a value to another field of the model (the related field of a range), converted.
     */
    public void postBack(String key, Object value, int rowIndex, int parentRowIndex) {
        view.getModel().setValue(key, toDateTime(value), rowIndex, parentRowIndex);
    }

    public void postBack(String key, Object value) {
        view.getModel().setValue(key, toDateTime(value));
    }

    /**
     * Null and blank text give null; text is parsed with the field's pattern in its time zone;
     * dates pass; anything else is rejected.
     */
    Date toDateTime(Object value) {
        if (value == null || (value instanceof String && StringUtils.isBlank((String) value))) {
            return null;
        }
        if (value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof String) {
            try {
                return getTimeZone().parse((String) value, new SimpleDateFormat(getFormatString()));
            } catch (ParseException e) {
                throw new KDBizException(e, BosErrorCode.conversionNotSupported,
                        ResManager.loadKDString("日期转换失败。", "DateTimeEdit_0", BOS_FORM_METADATA, new Object[0]));
            }
        }
        throw new KDBizException(BosErrorCode.conversionNotSupported, String.format(
                ResManager.loadKDString("不支持的日期类型 %s ", "DateTimeEdit_1", BOS_FORM_METADATA, new Object[0]),
                value.getClass().getName()));
    }

    /**
     * The date a limit text stands for, or null when it is blank or not in the pattern.
     */
    Date toDate(DateFormat format, String text) {
        if (StringUtils.isBlank(text)) {
            return null;
        }
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Opens the date-time picker on the field's value ("start,end" with a related field, the start
     * first) and its earliest and latest dates.
     */
    public void focus() {
        SimpleDateFormat format = new SimpleDateFormat(getFormatString());
        String value = formatValue(format, getFieldKey());
        boolean isStart = isStartDate != null && isStartDate;
        if (StringUtils.isNotBlank(relatedDate)) {
            String related = formatValue(format, relatedDate);
            value = isStart ? value + "," + related : related + "," + value;
        }
        IPageCache pageCache = getView().getPageCache();
        String min = pageCache.get(getKey() + "." + MIN);
        String max = pageCache.get(getKey() + "." + MAX);
        Date minValue = toDate(format, StringUtils.isNotBlank(min) ? min : this.minDate);
        Date maxValue = toDate(format, StringUtils.isNotBlank(max) ? max : this.maxDate);
        FormShowParameter parameter = CoreShowFormHelper.createDateSelectShowForm(getKey(), value, "datetime", isStart,
                minValue == null ? null : format.format(minValue), maxValue == null ? null : format.format(maxValue));
        IDataEntityProperty property = getProperty();
        if (property instanceof DateTimeProp) {
            parameter.setCustomParam("mustInput", ((DateTimeProp) property).isMustInput());
        }
        getView().showForm(parameter);
    }

    /**
     * Writes the picker's result: "start,end" into the field and its related field, a single
     * value into the field, nothing (only commas) clears the field.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        Object value = e.getReturnData();
        if (value == null) {
            return;
        }
        String[] parts = value.toString().split(",");
        if (StringUtils.isNotBlank(relatedDate) && parts.length == 2) {
            boolean isStart = isStartDate != null && isStartDate;
            writeValue(getFieldKey(), isStart ? parts[0] : parts[1]);
            writeValue(relatedDate, isStart ? parts[1] : parts[0]);
        } else if (parts.length == 0) {
            writeValue(getFieldKey(), null);
        } else {
            writeValue(getFieldKey(), value.toString());
        }
    }

    private String formatValue(SimpleDateFormat format, String fieldKey) {
        Object value = getModel().getValue(fieldKey);
        // in the field's time zone, as toDateTime parses the picker's text back in that zone
        return value instanceof Date ? getTimeZone().format((Date) value, format) : "";
    }

    /**
     * Writes to the current row of the field's entry (and parent entry), or to the header.
     */
    private void writeValue(String key, Object value) {
        IDataModel model = getModel();
        IDataEntityProperty property = model.getProperty(key);
        if (property != null && property.getParent() instanceof EntryType) {
            int rowIndex = model.getEntryCurrentRowIndex(property.getParent().getName());
            int parentRowIndex = 0;
            if (property.getParent().getParent() instanceof EntryType) {
                parentRowIndex = model.getEntryCurrentRowIndex(property.getParent().getParent().getName());
            }
            postBack(key, value, rowIndex, parentRowIndex);
        } else {
            postBack(key, value);
        }
    }
}
