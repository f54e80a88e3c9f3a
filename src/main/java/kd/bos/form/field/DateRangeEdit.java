/*
 * Presents two model date fields, a start and an end, as one range control on the client. On the
 * way out, bindData or getBindingValue reads both values, getValue joins them into one string, and
 * setValue sends that string to an entry grid cell or to the field. On the way back, postBack
 * (called directly or from closedCallBack after the date picker opened by focus closes) splits a
 * "start,end" string, parses both parts, and writes start before end into the model. postBack
 * switches allowBindData off around the start write so bindData skips its refresh, and switches it
 * on again. Min/max limits and quick date options are sent either as control metadata or as column
 * editor properties of an entry grid.
 */
package kd.bos.form.field;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.enums.DateRangeOptionEnum;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.BindingContext;
import kd.bos.form.CoreShowFormHelper;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.util.daterange.inter.IDateRangeOptionAnalysis;
import kd.bos.form.field.util.factory.DateRangeOptionFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.InteTimeZone;
import kd.bos.service.KDDateFormatUtils;
import kd.bos.service.TimeService;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * 日期范围字段。<br/>
 * <table border="1">
 *  <tr>
 *      <th>必选属性</th><th>get方法</th><th>set方法</th>
 *  </tr>
 *  <tr>
 *      <td>{@link #setStartDateFieldKey(String)}</td>
 *      <td>{@link #getStartDateFieldKey()}</td>
 *      <td>{@link #setStartDateFieldKey(String)}</td>
 *  </tr>
 *   <tr>
 *      <td>{@link #setEndDateFieldKey(String)}</td>
 *      <td>{@link #getEndDateFieldKey()}</td>
 *      <td>{@link #setEndDateFieldKey(String)}</td>
 *  </tr>
 *  </table>
 * <br/>
 */
@KSObject
@SdkPublic
public class DateRangeEdit extends FieldEdit implements ICloseCallBack {
    /**
     * Pattern used when the start field's region type is 2, so the time of day is kept; postBack
     * and updatecontrolMetadata pick between this and YYYY_MM_DD in the same way.
     */
    private static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
    /** 标准格式 yyyy-MM-dd */
    private static final String YYYY_MM_DD = "yyyy-MM-dd";
    /**
     * Model keys of the two backing date fields; the setters trim them, so passing null throws
     * NullPointerException.
     */
    private String startDateFieldKey;
    private String endDateFieldKey;
    /**
     * Compare codes copied as-is into the default filters, aboveEqual for the start field and
     * belowEqual for the end field; this class does not interpret them.
     */
    private String aboveEqual = "39";
    private String belowEqual = "16";
    /**
     * Only postBack switches this off, and only for the start-date write; it is always set back to
     * true before the end date is written.
     */
    private boolean allowBindData = true;
    private String advFormatString;
    private Log log = LogFactory.getLog(DateRangeEdit.class);

    @Override
    public Set<String> getFilterKeys() {
        // Both keys go into a set, so if the start and end keys are equal the result holds one
        // entry.
        Set<String> set = new HashSet();
        set.add(getStartDateFieldKey());
        set.add(getEndDateFieldKey());
        return set;
    }
    /**
     * 返回开始日期字段的key
     */
    @KSMethod
    @SimplePropertyAttribute
    public String getStartDateFieldKey() {
        return startDateFieldKey;
    }

    /**
     * 设置开始日期字段的key
     */
    public void setStartDateFieldKey(String startDateFieldKey) {
        this.startDateFieldKey = startDateFieldKey.trim();
    }
    /**
     * 返回结束日期字段的key
     */
    @KSMethod
    @SimplePropertyAttribute
    public String getEndDateFieldKey() {
        return endDateFieldKey;
    }
    /**
     * 设置结束日期字段的key
     */
    public void setEndDateFieldKey(String endDateFieldKey) {
        this.endDateFieldKey = endDateFieldKey.trim();
    }

    /**
     * 获取日期选择界面使用的日期格式
     */
    @SimplePropertyAttribute
    public String getAdvFormatString() {
        return advFormatString;
    }
    /**
     * 设置日期格式
     */
    public void setAdvFormatString(String advFormatString) {
        this.advFormatString = advFormatString;
    }

    /**
     * 日期回发处理
     * @param value 日期范围字符串
     * @param rowIndex 分录字段所属分录行
     * @param parentRowIndex  父分录字段所属分录行
     */
    @Override
    public void postBack(Object value, int rowIndex,int parentRowIndex) {
        // Requires the start field to be a DateTimeProp; its region type alone decides the parse
        // pattern for both parts.
        IDataModel model = view.getService(IDataModel.class);
        IDataEntityProperty prop = model.getProperty(startDateFieldKey);
        SimpleDateFormat simpleDateFormat;
        if (((DateTimeProp) prop).getRegionType() == 2) {// 启用时区
            simpleDateFormat = new SimpleDateFormat(YYYY_MM_DD_HH_MM_SS);
        } else {
            simpleDateFormat = new SimpleDateFormat(YYYY_MM_DD);
        }

        Date startDate = null;
        Date endDate = null;
        IDataModel dataModel = view.getModel();
        IDataEntityProperty startDateProp = dataModel.getProperty(startDateFieldKey);
        IDataEntityProperty endDateProp = dataModel.getProperty(endDateFieldKey);
        // Only a value with exactly two comma parts is parsed; null, one part or three parts leave
        // both dates null, so both fields are cleared. A bare "," also clears both, as both parts
        // are blank.
        if (value != null && value.toString().split(",", -1).length == 2) {
        	// 按字段时区解析日期
            startDate = formatPostBackDateStr(startDateProp,value.toString().split(",", -1)[0],simpleDateFormat);
            endDate = formatPostBackDateStr(endDateProp,value.toString().split(",", -1)[1],simpleDateFormat);
        }
        Object oldStartDateValue = null;
        Object oldEndDateValue = null;

        // Old values come from local storage of the entry row at rowIndex, or of the header
        // entity; if the row does not exist nothing is written.
        if (StringUtils.isNotBlank(getEntryKey())) {
            DynamicObject rowDynamicObject = dataModel.getEntryRowEntity(getEntryKey(), rowIndex);
            if (rowDynamicObject == null) {
                return;
            }
            oldStartDateValue = rowDynamicObject.getDataStorage().getLocalValue(startDateProp);
            oldEndDateValue = rowDynamicObject.getDataStorage().getLocalValue(endDateProp);
        } else {
            oldStartDateValue = dataModel.getDataEntity().getDataStorage().getLocalValue(startDateProp);
            oldEndDateValue = dataModel.getDataEntity().getDataStorage().getLocalValue(endDateProp);
        }

        // True only when the start changed and the end did not. In that case binding stays
        // allowed, so the start write can refresh the control. In every other case bindData
        // returns early during the start write, and the end write that follows runs with binding
        // enabled again.
        boolean isOnlyStartDateChanged = !isValueEquals(oldStartDateValue, startDate)
                && isValueEquals(oldEndDateValue, endDate);
        if (!isOnlyStartDateChanged) {
            setAllowBindData(false);
        }
        // Start is written before end, and the binding flag is restored in between.
        dataModel.setValue(startDateFieldKey, startDate, rowIndex,parentRowIndex);
        setAllowBindData(true);
        dataModel.setValue(endDateFieldKey, endDate, rowIndex,parentRowIndex);
    }

    /**
     * Null-safe equality: two nulls are equal; null against a value is unequal in either order,
     * since equals(null) returns false.
     */
    private boolean isValueEquals(Object v1, Object v2) {
        if (v1 == null && v2 == null) {
            return true;
        }

        if (v1 == null) {
            return false;
        }

        return v1.equals(v2);
    }
    /**
     * Blank text gives null, which clears the field. A DateTimeProp parses through its own time
     * zone; any other property uses the plain format. A ParseException becomes a KDBizException
     * with a localized message.
     */
    private Date formatPostBackDateStr(IDataEntityProperty prop,String value,SimpleDateFormat df){
        try {
            if (StringUtils.isBlank(value)) {
                return null;
            } else if(prop instanceof DateTimeProp){
                return getTimeZone((DateTimeProp)prop).parse(value, df);
            } else {
                return df.parse(value);
            }
        } catch (ParseException e) {
            throw new KDBizException(e, BosErrorCode.conversionNotSupported, new Object[] { ResManager.loadKDString("日期转换失败。",
                    "DateRangeEdit_0", "bos-form-metadata", new Object[0]) });
        }
    }
    private  InteTimeZone getTimeZone(DateTimeProp prop) {
        // Always asks the property for its zone with the argument 0L.
        return prop.getTimeZone(0L);
    }
    /**
     * 设置是否允许绑定数据
     */
    protected void setAllowBindData(boolean allowBindData) {
        this.allowBindData = allowBindData;
    }
    protected boolean isAllowBindData() {
        return allowBindData;
    }
    @Override
    public Object getBindingValue(BindingContext bctx) {
        // Reads both raw values from the binding context's entity rather than from the model, then
        // formats them with getValue.
        Object startDate = getBindingValue(startDateFieldKey, bctx);
        Object endDate = getBindingValue(endDateFieldKey, bctx);
        return getValue(startDate, endDate);
    }

    @Override
    public void bindData(BindingContext bctx) {
        // Returns early while postBack is writing the start date with binding switched off.
        if (!isAllowBindData()) {
            return;
        }
        Object startDate = getBindingValue(startDateFieldKey, bctx);
        Object endDate = getBindingValue(endDateFieldKey, bctx);
        setValue(getValue(startDate, endDate), bctx.getRowIndex());
        // After the value is pushed, sends action "u" carrying the control key and a "today"
        // string. The string is formatted in the field's own zone when its region type is 2, and
        // with the user's zone format otherwise.
        Map<String, Object> meta=new HashMap<String, Object>();
        meta.put("k", getKey());
        TimeService svc = new TimeService();
        IDataModel model = getModel();
        IDataEntityProperty prop = model.getProperty(startDateFieldKey);
        if (prop instanceof DateTimeProp && ((DateTimeProp) prop).getRegionType() == 2) {
            meta.put("today",((DateTimeProp) prop).getTimeZone(0L).format(svc.now()));
        } else {
            meta.put("today", KDDateFormatUtils.getUserZoneDateFormat().format(svc.now()));
        }
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        proxy.addAction("u", meta);
        // 绑定数据时同时更新快速日期选项
        updateDateRangeOption();
    }
    @SdkInternal
    protected Object getValue(Object startDate, Object endDate) {
    	// For a DateTimeProp, Date values are formatted in the field's zone with its date format,
    	// and other values use toString. The parts are joined by ", " with a space. Other
    	// properties join with "," and no space, so two nulls give ", " in the first case and ","
    	// in the second.
    	IDataModel dataModel = view.getService(IDataModel.class);
        IDataEntityProperty prop = dataModel.getProperty(startDateFieldKey);
        if(prop instanceof DateTimeProp){
            StringBuilder sb=new StringBuilder();
            InteTimeZone timeZone = ((DateTimeProp)prop).getTimeZone(0L);
            DateFormat df = ((DateTimeProp)prop).getDateFormat();
            // 转换时区，再展示
            if(startDate!=null){
                sb.append(startDate instanceof Date ? timeZone.format((Date)startDate,df) : startDate.toString());
            }
            sb.append(", ");
            if(endDate!=null){
                sb.append(endDate instanceof Date ? timeZone.format((Date)endDate,df) : endDate.toString());
            } else {
                sb.append("");
            }
            return sb.toString();
        }
        return ((startDate == null ? "" : startDate.toString()) + "," + (endDate == null ? "" : endDate.toString()));
    }
    /**
     * Entry fields update the grid cell at row; header fields set the field's "v" property.
     */
    private void setValue(Object v, int row) {
        IDataModel dataModel = view.getService(IDataModel.class);
        IDataEntityProperty prop = dataModel.getProperty(startDateFieldKey);
        if (prop.getParent() instanceof EntryType) {
            EntryGrid grid = getEntryGrid();
            clientViewProxy.setEntryFieldValue(grid, getKey(), row, v);
        } else {
            clientViewProxy.setFieldProperty(getKey(), "v", v);
        }
    }
    public Object getBindingValue(String fieldkey, BindingContext bctx) {
        IDataModel dataModel = view.getService(IDataModel.class);
        IDataEntityProperty prop = dataModel.getProperty(fieldkey);
        // Returns the property's raw value on the binding context's data entity; the key must
        // resolve to a model property.
        return prop.getValue(bctx.getDataEntity());
    }

    public void focus() {
    	IDataModel model = view.getService(IDataModel.class);
    	IDataEntityProperty prop = model.getProperty(startDateFieldKey);
    	int regionType = ((DateTimeProp)prop).getRegionType();
    	
        // The picker receives toString forms of the model values, not zone-formatted text, joined
        // by ",".
        Object startDate = getModel().getValue(startDateFieldKey);
        Object endDate = getModel().getValue(endDateFieldKey);
        String dateString = (startDate == null ? "" : startDate.toString()) + "," + (endDate == null ? "" : endDate.toString());
        // 创建时间选择框，并把已有时间填充进去
        FormShowParameter formShowParameter = CoreShowFormHelper.createDateSelectShowForm(getKey(), dateString, "daterange", true, null, null);
        // 传入是否必录
        formShowParameter.setCustomParam("mustInput",((DateTimeProp) getProperty()).isMustInput());
        // 说明界面弹窗的时间框需要根据启用时区进行展示
        formShowParameter.setCustomParam("regionType",regionType);
        formShowParameter.setCustomParam("advFormatString",getAdvFormatString());
        getView().showForm(formShowParameter);
    }
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        // Header fields use row 0; entry fields use the entry's current row. The parent row passed
        // to postBack is always -1.
        int rowIndex = 0;
        IDataModel dataModel = view.getService(IDataModel.class);
        IDataEntityProperty prop = dataModel.getProperty(startDateFieldKey);
        if (prop.getParent() instanceof EntryType) {
            rowIndex = dataModel.getEntryCurrentRowIndex(prop.getParent().getName());
        }
        if (e.getReturnData() == null) {
            return;
        }
        postBack(e.getReturnData(), rowIndex,-1);
        Object value = e.getReturnData();
        // A bare "," means both dates were cleared, so it is sent to the client unchanged.
        if (",".equals(value.toString())) {
            setValue(value, rowIndex);
            return;
        }
        // Other replies are reformatted by getValue, which adds a space after the comma; because
        // these parts are Strings, each part's text is kept as-is.
        String startDate = value.toString().split(",")[0];
        String endDate = value.toString().split(",", -1)[1];
        setValue(getValue(startDate, endDate), rowIndex);
    }
    
    @Override
    public List<Map<String,List<Object>>> getDefaultFilters() {
        List<Map<String,List<Object>>> defaultFilterList = new ArrayList<>();
        IDataEntityProperty prop = getModel().getProperty(startDateFieldKey);
        // Fields inside an entry contribute no default filters, so an empty list is returned.
        if( prop.getParent() instanceof EntryType ) {
            return defaultFilterList;
        }
        //开始日期比较运算符为>=
        Map<String,List<Object>> startCommonFilter = new HashMap<String,List<Object>>();
        // Each filter map holds single-element lists under FieldName, Value and Compare; Value is
        // the field's current model value and may be null.
        List<Object> compareList = new ArrayList<Object>();
        compareList.add(aboveEqual);
        List<Object> nameList = new ArrayList<Object>();
        nameList.add(startDateFieldKey);
        List<Object> valueList = new ArrayList<Object>();
        valueList.add(getModel().getValue(startDateFieldKey));
        startCommonFilter.put("FieldName",nameList);
        startCommonFilter.put("Value",valueList);
        startCommonFilter.put("Compare",compareList);
        defaultFilterList.add(startCommonFilter);
        //结束日期比较运算符为<=
        Map<String,List<Object>> endCommonFilter  = new HashMap<String,List<Object>>();
        // The lists are recreated rather than cleared, because the start filter map still refers
        // to the earlier ones.
        compareList = new ArrayList<Object>();
        compareList.add(belowEqual);
        nameList = new ArrayList<Object>();
        nameList.add(endDateFieldKey);
        valueList = new ArrayList<Object>();
        valueList.add(getModel().getValue(endDateFieldKey));
        endCommonFilter.put("FieldName",nameList);
        endCommonFilter.put("Value",valueList);
        endCommonFilter.put("Compare",compareList);
        defaultFilterList.add(endCommonFilter);
        
        return defaultFilterList;
    }
    /*
     * 获取字段属性，用于获取自定义属性regionType，以便判断date格式。
     * @see kd.bos.form.field.FieldEdit#getProperty()
     */
    @Override
    public IDataEntityProperty getProperty()
    {
        // Resolves the start key's property, or the end key's if the start key is blank, and
        // caches it in prop. It stays null when both keys are blank and returns null when there is
        // no view.
        if (view == null)
          return null;
        if (prop == null) {
            if (StringUtils.isNotBlank(getStartDateFieldKey())) {
                prop = view.getService(IDataModel.class).getProperty(getStartDateFieldKey());
            } else if (StringUtils.isNotBlank(getEndDateFieldKey())) {
                prop = view.getService(IDataModel.class).getProperty(getEndDateFieldKey());
            }
        }
        return prop;
      }

    public void setMinDate(Date date) {
        // A null date is ignored and any existing limit is left unchanged.
        if(date == null)
        {
            return;
        }else{
            setDate(date, "min");
        }
    }

    public void setMaxDate(Date date) {
        if(date == null){
            return;
        }else{
            setDate(date, "max");
        }
    }

    /**
     * The parameter carries "min" or "max". Entry fields in a non-card grid go to the grid's
     * column editor for this key; card entries and header fields go through control metadata.
     */
    private void setDate(Date date, String limit) {
        if(StringUtils.isNotBlank(getEntryKey())){
            EntryGrid entryGrid = getEntryGrid();
            if(entryGrid instanceof CardEntry){
                updatecontrolMetadata(date, limit);
            }else{
                IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
                proxy.invokeControlMethod(getEntryKey(),"setColEditorProp", key, limit,date);
            }
        }else{
            updatecontrolMetadata(date, limit);
        }
    }

    private void updatecontrolMetadata(Date date, String limit) {
        Map<String,Object> editor = new HashMap<>();
        Map<String,Object> item = new HashMap<>();
        IDataModel model = view.getService(IDataModel.class);
        IDataEntityProperty prop = model.getProperty(startDateFieldKey);
        SimpleDateFormat sdf;
        // Picks the pattern by the start field's region type, as postBack does, so the limit text
        // matches what the picker posts back.
        if (((DateTimeProp) prop).getRegionType() == 2) {
            sdf = new SimpleDateFormat(YYYY_MM_DD_HH_MM_SS);
        } else {
            sdf = new SimpleDateFormat(YYYY_MM_DD);
        }
        // For example, setMaxDate produces {"item": {"max": formatted date}} for this control.
        editor.put(limit,sdf.format(date));
        item.put("item", editor);
        getView().updateControlMetadata(getKey(), item);
    }

    /**
     *  更新日期组件在快速日期选项
     */
    public void updateDateRangeOption() {
        // The cast is applied to a possibly null property; a null property or blank quick options
        // stops here.
        DateTimeProp property = (DateTimeProp) getProperty();
        if (property == null || StringUtils.isBlank(property.getQuickOptions()))
        {
            return;
        }
        String quickOptions = property.getQuickOptions();
        // Quick options are comma-separated ids. Unknown ids, and ids the factory returns no
        // analysis for, are skipped; if none remain, nothing is sent.
        List<String> quickOptionIdList = Arrays.asList(quickOptions.split(","));
        List<Map<String,Object>> itemMeta = new ArrayList(quickOptionIdList.size());
        for (String optionId : quickOptionIdList)
        {
            DateRangeOptionEnum optionEnum = DateRangeOptionEnum.getOptionById(optionId);
            if (optionEnum == null) {
                continue;
            }

            IDateRangeOptionAnalysis optionAnalysis = DateRangeOptionFactory.createDateRangeOptionAnalysis(optionEnum, property);
            if (optionAnalysis == null)
            {
                continue;
            }
            Map<String,Object> optionAnalyseResult = optionAnalysis.getDateRangeOption();
            itemMeta.add(optionAnalyseResult);
        }
        if (itemMeta.isEmpty())
        {
            return;
        }
        // 更新界面上的快速时间
        if (StringUtils.isNotBlank(getEntryKey())) {
            EntryGrid entryGrid = getEntryGrid();
            if (entryGrid instanceof CardEntry) {
                updateControlMetadata(itemMeta, "quickOptions");
            } else {
                IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
                proxy.invokeControlMethod(getEntryKey(), "setColEditorProp", getKey()
                        , "quickOptions", itemMeta);
            }
        } else {
            updateControlMetadata(itemMeta, "quickOptions");
        }
    }

    private void updateControlMetadata(Object itemMeta, String metaKey)
    {
        // Wraps the value under "item" the same way as updatecontrolMetadata, but stores any value
        // under the given key.
        Map<String,Object> item = new HashMap<>(1);
        Map<String,Object> editor = new HashMap<>(1);
        editor.put(metaKey,itemMeta);
        item.put("item", editor);
        getView().updateControlMetadata(getKey(), item);
    }
}
