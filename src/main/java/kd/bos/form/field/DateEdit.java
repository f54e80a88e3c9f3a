/*
 * Date-only field control, with default pattern yyyy-MM-dd, that parses posted strings into Date
 * values and opens a date picker form. focus formats the current value, plus the related field's
 * value when one is configured, into a comma-joined string. It adds min and max limits taken first
 * from the page cache, then from the deprecated fields, and opens the picker. closedCallBack
 * splits the returned string and writes the parts back through setValue, which works out the entry
 * row indices. setMinDate(Date) and setMaxDate(Date) write the page cache entries that focus
 * reads.
 */
package kd.bos.form.field;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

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
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IPageCache;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class DateEdit extends DateTimeEdit implements ICloseCallBack {
	
	{
		// The instance initializer gives both constructors this pattern; the String constructor
		// then overwrites it.
		fmtString =  "yyyy-MM-dd";
	}
	public DateEdit() {		
	}
	
	public DateEdit(String fmtString) {
		this.fmtString = fmtString;
	}
	
	private String minDate;
	private String maxDate;
	/**
	 * Null is read as false wherever this is used, so the field acts as the end of a range unless
	 * set.
	 */
	private Boolean isStart;
	
	private static final String BOS_FORM_METADATA = "bos-form-metadata";

	@Override
	public void setIsStartDate(Boolean value) {
		this.isStart = value;
	}
	
	@Override
	@SimplePropertyAttribute
	public Boolean getIsStartDate() {
		return isStart;
	}
	
	/**
	 * Field key of the paired date field; when non-blank, focus and closedCallBack treat the two
	 * fields as a range.
	 */
	String relateddate;
	@Override
	public void setRelatedDate(String value) {
		this.relateddate = value;
		
	}

	@Override
	@SimplePropertyAttribute
	public String getRelatedDate() {
		return relateddate;
	}

	@Override
	@Deprecated
	@SimplePropertyAttribute
	public String getMinDate() {
		return minDate;
	}

	@Override
	@Deprecated
	public void setMinDate(String min) {
		minDate = min;
	}

	@Override
	@Deprecated
	@SimplePropertyAttribute
	public String getMaxDate() {
		return maxDate;
	}

	@Override
	@Deprecated
	public void setMaxDate(String max) {
		maxDate = max;
	}

	
	String fmtString;
	
	@Override
	@KSMethod
	@SimplePropertyAttribute
	public String getFormatString() {
		return fmtString;
	}

	@Override
	public void setFormatString(String format)
	{
		fmtString = format;
	}

	@Override		
	public void postBack(Object value, int rowIndex, int parentRowIndex) {
		// Strings are parsed first, so the parent postBack receives a Date or null.
		value = toDateTime(value);
		super.postBack(value, rowIndex, parentRowIndex);
	}
	
	@Override
	public void postBack(String key, Object value, int rowIndex, int parentRowIndex) {
		// Writes straight to the model, with no lock check or conversion; setValue uses this for
		// values returned from the picker.
		view.getModel().setValue(key, value, rowIndex, parentRowIndex);
	}

	@Override
	public void postBack(String key, Object value) {
		view.getModel().setValue(key, value);		
	}

	@Override
	Date toDateTime(Object value) {
		if(value == null) {
			return null;
		}
		if (value instanceof String) {
			try {
				// Parses with the field's pattern through the control's time zone object.
				Date date = getTimeZone().parse((String) value, new SimpleDateFormat(fmtString));
				// Boolean.getBoolean reads a JVM system property, so the noon branch runs only
				// when mvc.dst.offset.enable is set to "true".
				if (!Boolean.getBoolean("mvc.dst.offset.enable"))
				{
					return date;
				}
				else
				{
				    Calendar calendar = Calendar.getInstance();
				    calendar.setTimeZone(this.getTimeZone().getTimeZone());
				    calendar.setTime(date);
				    // Moves the time to 12:00 in the control's time zone, keeping the parsed
				    // calendar day.
				    calendar.set(Calendar.HOUR_OF_DAY, 12);
				    return calendar.getTime();
				}
			} catch (ParseException e) {
				throw new KDBizException(e, BosErrorCode.conversionNotSupported,
						ResManager.loadKDString("日期转换失败。", "DateEdit_0", BOS_FORM_METADATA, new Object[0]), e);
			}
		} else if (value instanceof Date) {
			// Date values pass through unchanged; any other type falls through to the exception
			// below.
			return (Date) value;
		}

		throw new KDBizException(BosErrorCode.conversionNotSupported, String.format(
				ResManager.loadKDString("不支持的日期类型 %s ", "DateEdit_1", BOS_FORM_METADATA, new Object[0]), ""));
	}
	@Override
	public void focus() {
		SimpleDateFormat dateFormat = new SimpleDateFormat(fmtString);
		
		String startDate = null;
		String endDate = null;
		
		if (getModel().getValue(getFieldKey()) != null) {
			startDate = getTimeZone().format((Date) getModel().getValue(getFieldKey()), dateFormat);			
		}
		String dateString = startDate == null ? "" : startDate;
		
		boolean isStart = this.isStart == null ? false : this.isStart;

		// With a related field, the picker string always puts the start date first. Example: this
		// field holds A and the related field holds B; a start field sends "A,B" and an end field
		// sends "B,A". A missing side becomes an empty string.
		if(StringUtils.isNotBlank(getRelatedDate()))	{
			if (getModel().getValue(getRelatedDate())!= null) {
		        endDate = getTimeZone().format((Date) getModel().getValue(getRelatedDate()), dateFormat);
			}
			if(isStart) {
				dateString += "," +  (endDate == null?"":endDate);
			}
			else {
				dateString =  (endDate == null?"":endDate) + "," + dateString;
			}
		}	
		
		
		// 优先使用页面缓存中设置的最大、最小日期
		IPageCache pageCache = getView().getPageCache();
		// Cache keys are "<key>.min" and "<key>.max", the keys setMinDate(Date) and
		// setMaxDate(Date) write; the deprecated string fields are the fallback.
		Date minDate = toDate(dateFormat, StringUtils.isNotBlank(pageCache.get(this.getKey() + ".min"))
				? pageCache.get(this.getKey() + ".min") : this.minDate);
		Date maxDate = toDate(dateFormat, StringUtils.isNotBlank(pageCache.get(this.getKey() + ".max"))
				? pageCache.get(this.getKey() + ".max") : this.maxDate);

		// Limits are reformatted with the field's pattern before being passed to the picker.
		String minDateString = minDate == null ? null : dateFormat.format(minDate);
		String maxDateString = maxDate == null ? null : dateFormat.format(maxDate);

		FormShowParameter formShowParameter =	CoreShowFormHelper.createDateSelectShowForm(this.getKey(), dateString, "date",isStart, minDateString, maxDateString);
        // 设置是否为必录项
        formShowParameter.setCustomParam("mustInput", ((DateTimeProp) this.getProperty()).isMustInput());
		getView().showForm(formShowParameter);
	}
	
	/**
	 * Finds the current row of the owning entry, and of its parent entry when nested (otherwise
	 * the parent row index is 0). It then posts through the key-based postBack overloads.
	 */
	private void setValue(String key, Object v) {
		IDataModel dataModel = view.getService(IDataModel.class);
		IDataEntityProperty prop = dataModel.getProperty(key);
		
		if(prop.getParent() instanceof EntryType) {
			int rowIndex = dataModel.getEntryCurrentRowIndex(prop.getParent().getName());
			int parentRowIndex = 0;
			if(prop.getParent().getParent() instanceof EntryType) {
				parentRowIndex = dataModel.getEntryCurrentRowIndex(prop.getParent().getParent().getName());
			}
			postBack(key,v,rowIndex,parentRowIndex);		
		}
		else {
			postBack(key,v);
		}
	}
	
	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		Object value =  e.getReturnData();
		if (value == null) {
			return;
		}
		// Range results arrive as "start,end". With a related field and two parts, the first part
		// goes to whichever field is the start and the second to the end.
		String[] dates = value.toString().split(",");
		if(StringUtils.isNotBlank(getRelatedDate()) && dates.length == 2)
		{
			String startDate = dates[0];
			String endDate = dates[1];		
			boolean isStart = this.isStart == null ? false : this.isStart;

			if(isStart) {
				setValue(this.getFieldKey(), startDate);
				setValue(getRelatedDate(), endDate);
			}
			else {
				setValue(this.getFieldKey(), endDate);
				setValue(getRelatedDate(), startDate);
			}
			
		}
		else if(dates.length == 0)
		{
			// A return value made only of commas splits into no parts and clears the field. Any
			// other shape, including a single date, is written as returned.
			setValue(this.getFieldKey(), null);
		}
		else {
			setValue(this.getFieldKey(), value);
		}		
	}

	@Override
	@KSMethod
	public void setMinDate(Date date) {
		if (date == null) {
			return;
		}

		SimpleDateFormat sdf = new SimpleDateFormat(getFormatString());
		// Stored in the field's pattern so focus can parse it back with the same format.
		getView().getPageCache().put(getKey() + ".min", sdf.format(date));

		//给日期控件设置不能被选中的最开始的日期
		this.setDate(date, "min");
	}

	@Override
	@KSMethod
	public void setMaxDate(Date date) {
		if (date == null) {
			return;
		}

		// Stored in the field's pattern so focus can parse it back with the same format.
		SimpleDateFormat sdf = new SimpleDateFormat(this.getFormatString());
		getView().getPageCache().put(this.getKey() + ".max", sdf.format(date));

		//给日期控件设置不能被选中的最末尾的日期
		this.setDate(date, "max");
	}
	
}
